package quarivia;

import android.graphics.drawable.Drawable;

/**
 * A child row of the expandable lists: a label and its icon.
 */
public class GroupChildItem {
    public String label;
    public Drawable icon;

    /**
     * Both values are kept as given.
     */
    public GroupChildItem(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
