/*
 * An ActiveAndroid table whose rows each place one app, named by package and class, inside a
 * desktop folder.
 */
package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app filed in a desktop folder.
 */
@Table(name = "FolderApps")
public class FolderApp extends Model {
    @Column(name = "FolderName")
    public String folderName;

    @Column(name = "Name")
    public String name;

    @Column(name = "PackageName")
    public String packageName;

    /**
     * With packageName, identifies the one activity this entry launches.
     */
    @Column(name = "ClassName")
    public String className;
}
