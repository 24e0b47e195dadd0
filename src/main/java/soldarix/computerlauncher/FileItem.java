/*
 * Models one file-system entry for a listing. The full constructor takes every attribute as given
 * and also keeps rank and total together with their decimal text. The path-only constructor
 * derives the name, the directory flag and the hidden flag by querying the file on disk at
 * construction time. It leaves rank, total, locked and selected at zero or false, and the icon
 * null.
 */
package soldarix.computerlauncher;

import quarivia.FileIcon;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A record of one entry in a file listing; only its selection, size and date change after creation.
 * It is Serializable, so every field type must be serializable too. Two items are equal when their
 * paths are.
 */
public class FileItem implements Serializable {
    private final String name;
    private final String path;
    private final File file;

    private final boolean isDirectory;
    private final boolean hidden;
    private boolean selected;
    private final FileIcon icon;
    private final int rank;
    private final int total;
    private final String rankText;
    private final String totalText;
    private final boolean locked;
    private long size;
    private Date modifiedDate;

    public FileItem(String name, String path, boolean isDirectory, int total, File file, boolean hidden, boolean selected, boolean locked, int rank, FileIcon icon) {
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
        this.rank = rank;
        this.total = total;
        // The text forms are computed once here; for example, rank 3 and total 12 store "3" and
        // "12".
        this.rankText = String.valueOf(rank);
        this.totalText = String.valueOf(total);
        this.file = file;
        this.hidden = hidden;
        this.selected = selected;
        this.locked = locked;
        this.icon = icon;
    }

    public FileItem(String path) {
        // Each new File(path) checks the disk at this moment. Size and modified date stay 0 and
        // null until the setters are called, as ImageViewerActivity does before it shows
        // properties.
        this(new File(path).getName(), path, new File(path).isDirectory(), 0, new File(path), new File(path).isHidden(), false, false, 0, null);
    }

    public String getName() {
        return name;
    }

    public String name() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public File file() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path string is compared, so "/a/b" and "/a/b/" are different items, and name,
        // selection and icon are ignored.
        return o instanceof FileItem && path.equals(((FileItem) o).path);
    }

    @Override
    public int hashCode() {
        // The hash is taken from the same path string as equals, so items behave correctly as keys
        // in hash-based sets and maps.
        return path.hashCode();
    }
}
