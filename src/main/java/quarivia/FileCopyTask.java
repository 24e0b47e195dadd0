package quarivia;

import android.os.AsyncTask;
import android.widget.Toast;

import soldarix.computerlauncher.activity.FileBrowserFragment;
import soldarix.computerlauncher.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies (mode 0) or moves (mode 1) the clipboard file, a file or a whole folder, into the folder
 * given to execute. A name already taken there gets " (1)", " (2)", ... before its extension; a
 * move into the folder the file already lies in leaves it as it is.
 * Then the fragment's folder is listed again and the callback hears of the result.
 */
public class FileCopyTask extends AsyncTask<File, Void, IOException> {
    private final FileBrowserFragment fragment;
    private final int mode;
    private final ResultCallback<Void> callback;
    private File source;

    public FileCopyTask(FileBrowserFragment fragment, int mode, ResultCallback<Void> callback) {
        this.fragment = fragment;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    protected IOException doInBackground(File... params) {
        // Read in the background on every run. A null or missing clipboard file ends the task with
        // an error.
        source = FileUtils.getClipboardFile();
        File folder = params[0];
        try {
            if (source == null || !source.exists()) {
                throw new IOException("Nothing to paste");
            }
            // A folder cannot go into itself or its own subfolders.
            if (FileBrowserFragment.isWithinDirectory(source, folder)) {
                throw new IOException("Cannot paste " + source + " into itself");
            }
            // Moving a file into its own folder would only rename it to "name (1)", so the task
            // returns success without doing anything.
            if (mode == 1 && folder.equals(source.getParentFile())) {
                return null;
            }
            // The result is not checked, because false also means the folder already exists.
            // Copying fails later if the folder really is missing.
            folder.mkdirs();
            File target = freeName(folder, source.getName());
            if (mode == 1) {
                // renameTo fails across file systems, so the move falls back to copy and delete.
                // If the copy throws, delete is never reached and the source stays.
                if (!source.renameTo(target)) {
                    copy(source, target);
                    delete(source);
                }
            } else {
                copy(source, target);
            }
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(IOException error) {
        finish(fragment, callback, error);
    }

    /** Lists the fragment's folder again and tells the callback how the task ended. */
    static void finish(FileBrowserFragment fragment, ResultCallback<Void> callback, IOException error) {
        // Runs on the main thread. The folder is reloaded after a failure too, because a partial
        // copy or delete may have left files behind.
        fragment.reloadFolder();
        if (error == null) {
            callback.onSuccess();
        } else {
            Toast.makeText(fragment.activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            callback.onError(error);
        }
    }

    /** name, or "name (n).ext" with the smallest n that is free in folder. */
    static File freeName(File folder, String name) {
        File target = new File(folder, name);
        // dot > 0 keeps a leading dot in the base: ".profile" becomes ".profile (1)". Only the
        // last extension moves: "a.tar.gz" becomes "a.tar (1).gz".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // The plain name is tried first. After that, n counts up from 1 until a free name turns
        // up.
        for (int n = 1; target.exists(); n++) {
            target = new File(folder, base + " (" + n + ")" + ext);
        }
        return target;
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // mkdirs fails when the target already exists, so copying a folder never merges into
            // an existing one.
            if (!to.mkdirs()) {
                throw new IOException("Cannot create " + to);
            }
            File[] children = from.listFiles();
            // listFiles gives null on an I/O error or when the folder cannot be read.
            if (children == null) {
                throw new IOException("Cannot read " + from);
            }
            for (File child : children) {
                copy(child, new File(to, child.getName()));
            }
            return;
        }
        // Both streams close even when read or write throws. A failed copy can leave a partial
        // target file.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Deletes a file or a folder with everything in it. */
    static void delete(File file) throws IOException {
        // listFiles is null for a plain file, so a file goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because File.delete only removes empty folders. The first failure
        // stops the walk, and whatever was deleted stays deleted.
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }
}
