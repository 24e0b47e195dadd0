package quarivia;

import android.os.AsyncTask;

import soldarix.computerlauncher.activity.FileBrowserFragment;

import java.io.File;
import java.io.IOException;

/**
 * Deletes the file or folder given to execute, with everything in it; then the fragment's folder
 * is listed again and the callback hears of the result.
 */
public class FileDeleteTask extends AsyncTask<File, Void, IOException> {
    private final FileBrowserFragment fragment;
    private final ResultCallback<Void> callback;

    public FileDeleteTask(FileBrowserFragment fragment, ResultCallback<Void> callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    protected IOException doInBackground(File... params) {
        try {
            // Deletes depth-first and stops at the first entry that cannot be removed. Everything
            // deleted before that stays deleted.
            FileCopyTask.delete(params[0]);
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(IOException error) {
        // Ends the same way as a paste: reload the folder, then either a toast and onError, or
        // onSuccess.
        FileCopyTask.finish(fragment, callback, error);
    }
}
