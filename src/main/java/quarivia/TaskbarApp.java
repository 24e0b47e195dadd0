/*
 * Stores one app pinned to the taskbar as a row of the TaskbarApps table; loadTaskbarApps shows
 * the rows in Id order.
 */
package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app pinned to the taskbar.
 */
@Table(name = "TaskbarApps")
public class TaskbarApp extends Model {
    @Column(name = "Name")
    public String name;

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "ClassName")
    public String className;
}
