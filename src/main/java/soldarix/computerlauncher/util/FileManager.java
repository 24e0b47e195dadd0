package soldarix.computerlauncher.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Where the explorer starts and how it treats its listing when its view is made.
 */
public class FileManager {
    /**
     * Keeps nothing of the activity; every answer below is fixed.
     */
    public FileManager(Activity activity) {
    }

    /** The primary external storage (drive C:). */
    public File getHomeDirectory() {
        // The same root that FileUtils.isRootDirectory treats as the top, so going up stops here.
        return Environment.getExternalStorageDirectory();
    }

    /** After going up, the folder just left is selected again. */
    public boolean shouldRestoreSelection() {
        return true;
    }

    /**
     * Whether the view lists the home folder when made. It does not: the explorer lists what its
     * arguments name (a later listing of home would replace that), and This PC needs no listing.
     */
    public boolean shouldReload() {
        return false;
    }
}
