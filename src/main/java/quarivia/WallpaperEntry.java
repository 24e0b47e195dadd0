package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The file that holds the chosen wallpaper.
 */
@Table(name = "Wallpapers")
public class WallpaperEntry extends Model {
    /**
     * Absolute path; only the row with the highest Id is read.
     */
    @Column(name = "Path")
    public String path;
}
