package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An icon-pack entry: the icon and tile background for a package, with an optional tag (rec_fill,
 * rec_empty, contacts, phone).
 */
@Table(name = "ThemeEntries")
public class ThemeEntry extends Model {
    @Column(name = "PackageName")
    public String packageName;

    /**
     * Null when the entry applies to a package and has no tag.
     */
    @Column(name = "Tag")
    public String tag;

    /**
     * Android resource ids, which can change between builds of the app.
     */
    @Column(name = "IconRes")
    public int iconRes;

    @Column(name = "BackgroundRes")
    public int backgroundRes;
}
