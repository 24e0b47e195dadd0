/*
 * Stores one pinned app tile as a row of the StartMenuApps table, found by its section name and
 * slot position.
 */
package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app tile of a start-menu section, at its position.
 */
@Table(name = "StartMenuApps")
public class StartMenuApp extends Model {
    @Column(name = "Section")
    public String section;

    /**
     * Slot within its section; loadSection places only rows from 0 to 5.
     */
    @Column(name = "Position")
    public int position;

    @Column(name = "Name")
    public String name;

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "ClassName")
    public String className;
}
