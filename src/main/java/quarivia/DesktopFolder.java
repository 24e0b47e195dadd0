package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A folder on the desktop, by its name.
 */
@Table(name = "DesktopFolders")
public class DesktopFolder extends Model {
    /**
     * This is the only column, so folders are told apart by name.
     */
    @Column(name = "Name")
    public String name;
}
