package quarivia;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The files shared on the LAN, kept as PinnedFile rows by path.
 */
public class FileSharer {

    public List<PinnedFile> getSharedFiles() {
        return new Select().from(PinnedFile.class).execute();
    }

    /**
     * Takes the path out of sharing if it is shared. The explorer calls it before sharing a file
     * again (so it is not listed twice) and before a file is moved away.
     */
    public void toggleShare(String path) {
        // Removes every row with this path, so a path shared twice is fully removed.
        new Delete().from(PinnedFile.class).where("Path = ?", path).execute();
    }

    /**
     * Adds a row even when the path is already shared. Call toggleShare first to avoid a
     * duplicate.
     */
    public void shareFile(String name, String path) {
        PinnedFile file = new PinnedFile();
        file.name = name;
        file.path = path;
        file.save();
    }

    public void unshareAll() {
        new Delete().from(PinnedFile.class).execute();
    }
}
