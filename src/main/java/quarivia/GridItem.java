package quarivia;

/**
 * One cell of a launcher grid. A blank cell has an empty name and package; a folder has a name and
 * an empty package; a folder shortcut keeps the folder's path in packageName.
 */
public class GridItem {
    public String name;
    public String packageName;
    public String className;
    public String link;
    public String iconName;
    public int iconRes;
    public int notificationCount;
    public boolean isApp;
    public boolean hidden;

    public GridItem(String name, boolean isApp, String packageName, String className, boolean hidden) {
        this.name = name;
        this.isApp = isApp;
        this.packageName = packageName;
        this.className = className;
        this.hidden = hidden;
    }

    /**
     * A recent app, with the icon resource it was recorded with.
     */
    public GridItem(String name, int iconRes, String packageName, String className, boolean hidden) {
        // A recent app is always an app, so isApp is fixed to true here.
        this(name, true, packageName, className, hidden);
        this.iconRes = iconRes;
    }

    public GridItem(String name, boolean isApp, int iconRes, String packageName, boolean hidden) {
        // This form takes no class name, so className stays null.
        this(name, isApp, packageName, null, hidden);
        this.iconRes = iconRes;
    }

    public GridItem(String name, int iconRes, String packageName) {
        // Neither an app nor hidden: only a name, an icon resource and a package.
        this(name, false, iconRes, packageName, false);
    }
}
