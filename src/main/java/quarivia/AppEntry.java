package quarivia;

import android.content.pm.ActivityInfo;

/**
 * An installed launcher app as the app lists show it; hidden marks an app the user hid.
 */
public class AppEntry implements AppListElement {
    /**
     * The fields are public and have no constructor, so whoever builds the list sets them one by
     * one.
     */
    public String label;
    public String packageName;
    public ActivityInfo activityInfo;
    public boolean hidden;

    @Override
    public boolean isHeader() {
        // Apps are never headers, so every entry is bound as an app row.
        return false;
    }
}
