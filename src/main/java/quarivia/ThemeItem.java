package quarivia;

/**
 * A catalogue entry of the theme screen, named by its key ("appThems" or "AppsCSApps").
 */
public class ThemeItem {
    public String key;

    public ThemeItem(String key) {
        this.key = key;
    }
}
