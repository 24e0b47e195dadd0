package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A recently opened app; newer rows have higher ids.
 */
@Table(name = "RecentApps")
public class RecentApp extends Model {
    /**
     * List newest first by sorting on id in descending order.
     */
    @Column(name = "Name")
    public String name;

    @Column(name = "Icon")
    public int icon;

    @Column(name = "PackageName")
    public String packageName;

    @Column(name = "ClassName")
    public String className;
}
