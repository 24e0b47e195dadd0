package quarivia;

/**
 * One tile of a start-menu section. An iconRes of -1 takes the icon from the installed package.
 */
public class HomeItem {
    public String category;
    public String type;
    public String packageName;
    public String activityName;
    /**
     * -1 takes the icon from the installed package. Any other value is used as the icon resource.
     */
    public int iconRes;
    public String color;
    public String imageUrl;

    public HomeItem(String category, String type, String packageName, String activityName, int iconRes, String color) {
        this.category = category;
        this.type = type;
        this.packageName = packageName;
        this.activityName = activityName;
        this.iconRes = iconRes;
        this.color = color;
    }
}
