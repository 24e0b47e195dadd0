package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One saved desktop cell, by grid position. A blank cell has an empty label; removed marks a cell
 * whose item the user removed.
 */
@Table(name = "DesktopShortcuts")
public class DesktopShortcut extends Model {
    /**
     * The grid index of the cell. The saved row for a cell is found by it.
     */
    @Column(name = "Position")
    public int position;

    @Column(name = "Label")
    public String label;

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "ClassName")
    public String className;

    @Column(name = "IconRes")
    public int iconRes;

    @Column(name = "IsApp")
    public boolean isApp;

    @Column(name = "Link")
    public String link;

    @Column(name = "IconName")
    public String iconName;

    /**
     * Set when the user removed the item, so the row stays and marks the cell instead.
     */
    @Column(name = "Removed")
    public boolean removed;
}
