package quarivia;

import android.app.Activity;
import android.os.AsyncTask;

import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.activity.FileBrowserFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists a folder off the main thread: folders first, then files, each group by name (ignoring
 * case), with size and modified date filled; the fragment gets the listing in onFolderLoaded.
 * A folder that cannot be read gives an empty, flagged listing.
 */
public class FolderLoadTask extends AsyncTask<File, Void, FolderListing> {
    private final FileBrowserFragment fragment;
    /**
     * Kept from doInBackground so that onPostExecute can tell the fragment which folder was
     * listed.
     */
    private File folder;

    public FolderLoadTask(FileBrowserFragment fragment, Activity activity) {
        this.fragment = fragment;
    }

    @Override
    protected FolderListing doInBackground(File... params) {
        folder = params[0];
        File[] files = folder.listFiles();
        List<FileItem> items = new ArrayList<>();
        // listFiles gives null when the path is not a readable folder. The flag tells this case
        // apart from an empty folder.
        if (files == null) {
            return new FolderListing(items, true);
        }
        for (File file : files) {
            FileItem item = new FileItem(file.getAbsolutePath());
            // Folders keep the FileItem's default size.
            if (file.isFile()) {
                item.setSize(file.length());
            }
            item.setModifiedDate(new Date(file.lastModified()));
            items.add(item);
        }
        // Folders sort before files. Within each group, names compare ignoring case, so "A.txt"
        // comes before "b.txt".
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // isDirectory checks the file system on every comparison. An entry removed in the
                // meantime counts as a file.
                boolean aDir = a.getFile().isDirectory();
                boolean bDir = b.getFile().isDirectory();
                if (aDir != bDir) {
                    return aDir ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return new FolderListing(items, false);
    }

    @Override
    protected void onPostExecute(FolderListing listing) {
        fragment.onFolderLoaded(folder, listing);
    }
}
