package quarivia;

/**
 * A theme or app offered on the theme screen: its name, image and package.
 */
public class LauncherInfo {
    public String name;
    public String image;
    public String packageName;
}
