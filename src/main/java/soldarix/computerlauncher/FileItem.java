package soldarix.computerlauncher;

import quarivia.FileIcon;

import java.io.File;
import java.io.Serializable;

/**
 * An immutable record of one entry in a file listing. It is Serializable, so every field type must
 * be serializable too.
 */
public class FileItem implements Serializable {
    private final String name;
    private final String path;
    private final File file;

    private final boolean isDirectory;
    private final boolean hidden;
    private final boolean selected;
    private final FileIcon icon;
    private final int rank;
    private final int total;
    private final String rankText;
    private final String totalText;
    private final boolean locked;

    public FileItem(String name, String path, boolean isDirectory, int total, File file, boolean hidden, boolean selected, boolean locked, int rank, FileIcon icon) {
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
        this.rank = rank;
        this.total = total;
        // The text forms are built once here, so a view can show rank and total without converting
        // them again. For example, rank 3 gives "3".
        this.rankText = String.valueOf(rank);
        this.totalText = String.valueOf(total);
        this.file = file;
        this.hidden = hidden;
        this.selected = selected;
        this.locked = locked;
        this.icon = icon;
    }
}
