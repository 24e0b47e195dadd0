package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An item of the start menu's special grid: This PC, Recycle Bin, User, Network or an added app.
 */
@Table(name = "SpecialItems")
public class SpecialItem extends Model {
    @Column(name = "Name")
    public String name;

    @Column(name = "PackageName")
    public String packageName;

    /**
     * A null class name marks a system item, so MainActivity opens the explorer under its name.
     */
    @Column(name = "ClassName")
    public String className;
}
