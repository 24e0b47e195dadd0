package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A file shared on the LAN, by its path.
 */
@Table(name = "PinnedFiles")
public class PinnedFile extends Model {
    @Column(name = "Name")
    public String name;

    /**
     * FileSharer finds and deletes rows by this path.
     */
    @Column(name = "Path")
    public String path;
}
