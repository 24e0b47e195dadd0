package quarivia;

import android.graphics.drawable.Drawable;

/**
 * A group header of ExpandableCategoryAdapter; its title is the key of its children.
 */
public class CategoryGroup {
    /**
     * This title is the key of the children, so each group needs a different title.
     */
    public String title;
    public Drawable icon;

    public CategoryGroup(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
}
