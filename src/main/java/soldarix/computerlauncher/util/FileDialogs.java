package soldarix.computerlauncher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import quarivia.FileDeleteTask;
import quarivia.ResultCallback;
import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.FileBrowserFragment;

import java.io.File;
import java.io.IOException;

/**
 * The explorer's dialogs: properties, rename, delete confirmation, and the copy/cut notices.
 */
public final class FileDialogs {

    private FileDialogs() {
    }

    private static AlertDialog.Builder builder(Activity activity) {
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
    }

    /** Name, path, size and modified date of the item (a folder's size is that of its contents). */
    public static void showProperties(FileItem item, Activity activity) {
        // A null item only shows a toast, and no dialog opens.
        if (item == null) {
            Toast.makeText(activity, "Please select a file/folder", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = item.getFile();
        // A directory's size is the summed length of everything beneath it, walked on the calling
        // thread. A plain file uses the item's stored size.
        long size = file.isDirectory() ? folderSize(file) : item.getSize();
        String message = "Name: " + item.getName()
                + "\nPath: " + file.getAbsolutePath()
                + "\nSize: " + FileUtils.formatSize(size)
                + "\nModified: " + FileUtils.formatDate(item.getModifiedDate());
        builder(activity)
                .setTitle("Properties")
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, null)
                .show();
    }

    /**
     * This recursion sums file lengths through every subfolder. listFiles returns null for
     * unreadable folders or on I/O errors, and such folders count as zero.
     */
    private static long folderSize(File folder) {
        long total = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                total += child.isDirectory() ? folderSize(child) : child.length();
            }
        }
        return total;
    }

    /**
     * Asks for a new name; OK renames the file on disk, reloads the folder and reports to the
     * callback. The dialog stays open while the name is empty.
     */
    public static void showRenameDialog(final File file, final FileBrowserFragment fragment, final ResultCallback<Void> callback) {
        final Activity activity = fragment.getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
        final EditText nameField = view.findViewById(R.id.et_userName);
        nameField.setText(file.getName());
        final AlertDialog dialog = builder(activity)
                .setTitle("Rename")
                .setView(view)
                .setPositiveButton(R.string.label_ok, null)
                .setNegativeButton(R.string.label_cancel, null)
                .show();
        // The positive handler is replaced after show(), because getButton only works on a shown
        // dialog. The builder's own handler always dismisses, so replacing it lets an empty name
        // keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString().trim();
                if (name.isEmpty()) {
                    return;
                }
                // The dialog is dismissed before the name comparison, so an unchanged name closes
                // it silently and calls neither callback method.
                dialog.dismiss();
                if (name.equals(file.getName())) {
                    return;
                }
                File target = new File(file.getParentFile(), name);
                // An existing target is refused before renameTo, so a rename never overwrites. Any
                // failure shows a toast and passes an IOException to the callback.
                if (!target.exists() && file.renameTo(target)) {
                    fragment.reloadFolder();
                    callback.onSuccess();
                } else {
                    Toast.makeText(activity, "Could not rename " + file.getName(), Toast.LENGTH_SHORT).show();
                    callback.onError(new IOException("Could not rename " + file + " to " + name));
                }
            }
        });
    }

    /** Puts the file on the clipboard to be copied (mode 0); more = other selected files follow. */
    public static void copyFiles(boolean more, File file, Activity activity) {
        FileUtils.setClipboard(file, 0);
        Toast.makeText(activity, (more ? "Selected items" : file.getName()) + " copied, paste where you want them",
                Toast.LENGTH_SHORT).show();
    }

    /** Puts the file on the clipboard to be moved (mode 1); more = other selected files follow. */
    public static void cutFiles(boolean more, File file, Activity activity) {
        FileUtils.setClipboard(file, 1);
        Toast.makeText(activity, (more ? "Selected items" : file.getName()) + " cut, paste where you want them",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks before deleting for good; Yes deletes the file (more = the other selected files follow
     * through the callback).
     */
    public static void deleteFiles(boolean more, final File file, final FileBrowserFragment fragment, final ResultCallback<Void> callback) {
        String what = more ? "the selected items" : "\"" + file.getName() + "\"";
        builder(fragment.getActivity())
                .setTitle(R.string.confirm)
                .setMessage("Delete " + what + " permanently?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is left to FileDeleteTask, which gets the callback. Choosing No
                        // only closes the dialog.
                        new FileDeleteTask(fragment, callback).execute(file);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
