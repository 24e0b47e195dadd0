package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app the user hid in the start menu's list.
 */
@Table(name = "HiddenApps")
public class HiddenApp extends Model {
    @Column(name = "PackageName")
    public String packageName;

    /**
     * Package and class together pick one activity, so a package can hide only some of its
     * activities.
     */
    @Column(name = "ClassName")
    public String className;
}
