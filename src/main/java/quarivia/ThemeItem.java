package quarivia;

/**
 * An entry the app keeps for the theme screen, named by its key: "appThems" for the themes list,
 * "AppsCSApps" for the apps list.
 */
public class ThemeItem extends LauncherInfo {
    public String key;

    /**
     * The name field comes from LauncherInfo; key picks the list the entry belongs to.
     */
    public ThemeItem(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
