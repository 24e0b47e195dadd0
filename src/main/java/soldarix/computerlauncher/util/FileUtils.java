package soldarix.computerlauncher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import quarivia.Action;
import quarivia.WeatherInfo;
import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.FileBrowserFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the file explorer (file kinds, folders, clipboard, dialogs) and of the launcher
 * screens (icons, settings, weather).
 */
public final class FileUtils {

    /** Request code of the SD-card tree picker started by requestTreeAccess. */
    public static final int REQUEST_TREE_ACCESS = 42;

    // The file waiting to be pasted and how: 0 copy, 1 move.
    private static File clipboardFile;
    /**
     * Static, so one clipboard is shared by every explorer in the process. A null file means
     * nothing is waiting, and mode starts at 0 (copy) until setClipboard is called.
     */
    private static int clipboardMode;

    /**
     * Only static members; never instantiated.
     */
    private FileUtils() {
    }

////////////////////////////////////////////////////////
// File kinds, icons, summaries
////////////////////////////////////////////////////////

    private static String extension(File file) {
        String name = file.getName();
        // lastIndexOf takes the last part, so "a.tar.gz" gives "gz". A name without a dot, or
        // ending in one, gives "", and ".nomedia" gives "nomedia".
        int dot = name.lastIndexOf('.');
        // Locale.US keeps lowercasing independent of the device language, so "IMG.PNG" still
        // matches "png".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** A file whose extension maps to a MIME type of that kind ("image/"). */
    private static boolean isOfKind(File file, String mimePrefix) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
        // Unknown extensions have no MIME type and so belong to no kind.
        return mime != null && mime.startsWith(mimePrefix);
    }

    public static boolean isImageFile(File file) {
        return isOfKind(file, "image/");
    }

    public static boolean isVideoFile(Context context, File file) {
        return isOfKind(file, "video/");
    }

    /** The list icon of a file: folder, image, video, apk or generic. */
    public static Drawable getFileIcon(Activity activity, File file) {
        int res;
        // Folders are checked first, so a folder named "x.png" still gets the folder icon.
        if (file.isDirectory()) {
            res = R.drawable.filetype_dir;
        } else if (isImageFile(file)) {
            res = R.drawable.filetype_image;
        } else if (isVideoFile(activity, file)) {
            res = R.drawable.filetype_video;
        } else if ("apk".equals(extension(file))) {
            res = R.drawable.filetype_apk;
        } else {
            res = R.drawable.filetype_generic;
        }
        return activity.getDrawable(res);
    }

    /**
     * The second line of a list row: a folder's item count ("3 items"), or a file's size and
     * modified date ("1.5 KB | 01 May 2024 13:45"), as the folder listing filled them in.
     */
    public static String getFileSummary(FileItem item, Activity activity) {
        File file = item.getFile();
        if (file.isDirectory()) {
            // The count is read from disk on every call, not taken from the listing. list() gives
            // null for an unreadable folder, which shows as "0 items".
            String[] children = file.list();
            int count = children == null ? 0 : children.length;
            // Only exactly one child is singular; 0 gives "0 items".
            return count == 1 ? "1 item" : count + " items";
        }
        return formatSize(item.getSize()) + " | " + formatDate(item.getModifiedDate());
    }

    /** Bytes as "512 B", "1.5 KB", "2.0 MB" or "1.2 GB" (units of 1024). */
    static String formatSize(long bytes) {
        // Whole bytes with no decimal below 1 KB, e.g. 512 gives "512 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        // unit starts at -1 and the loop runs at least once, since bytes is at least 1024 here. It
        // stops at TB, so larger sizes stay in TB, e.g. 2^50 bytes gives "1024.0 TB". Another
        // example: 1536 gives 1.5 and "1.5 KB".
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A date as "01 May 2024 13:45". */
    static String formatDate(Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US gives
        // English month names; the device time zone applies.
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(date);
    }

////////////////////////////////////////////////////////
// Folders and storage
////////////////////////////////////////////////////////

    public static File getDocumentsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    public static File getDownloadsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getPicturesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static File getDcimDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /** The folder deleted files are moved to; created when missing. */
    public static File getRecycleBinDirectory() {
        File bin = new File(Environment.getExternalStorageDirectory(), "Recycle Bin");
        // The result of mkdirs is not checked, so the returned folder may not exist if it could
        // not be made.
        bin.mkdirs();
        return bin;
    }

    /**
     * Roots of the secondary (removable) storages, e.g. "/storage/1234-5678"; empty when there is
     * none. Each is the part of an app-specific external folder before "/Android/".
     */
    public static String[] getExternalStoragePaths(Activity activity) {
        List<String> paths = new ArrayList<>();
        File[] dirs = activity.getExternalFilesDirs(null);
        // Index 0 is the primary storage, so it is skipped. Later entries are null while their
        // storage is unavailable.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int cut = path.indexOf("/Android/");
            // E.g. "/storage/1234-5678/Android/data/<package>/files" gives "/storage/1234-5678". A
            // path without "/Android/" is kept whole.
            paths.add(cut < 0 ? path : path.substring(0, cut));
        }
        return paths.toArray(new String[0]);
    }

    public static boolean hasSecondaryStorage(Activity activity) {
        return getExternalStoragePaths(activity).length > 0;
    }

    /** Whether the file lies on the primary external storage. */
    public static boolean isInternalStorageFile(Activity activity, File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        // The separator check keeps "/storage/emulated/01" from counting as inside
        // "/storage/emulated/0". Paths are compared as absolute, not canonical, strings.
        return path.equals(root) || path.startsWith(root + File.separator);
    }

    /**
     * The document of a folder on the secondary storage, reached through the tree granted with
     * requestTreeAccess (setting "sd_card_tree_uri"); null without a grant or outside the storage.
     */
    public static DocumentFile findDocumentFile(File file, Activity activity) {
        String granted = PreferenceManager.getDefaultSharedPreferences(activity).getString("sd_card_tree_uri", null);
        if (granted == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        for (String root : getExternalStoragePaths(activity)) {
            // Same prefix rule as isInternalStorageFile; the first matching root wins.
            if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                continue;
            }
            Uri treeUri = Uri.parse(granted);
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            String relative = path.substring(root.length());
            if (relative.startsWith(File.separator)) {
                relative = relative.substring(1);
            }
            if (!relative.isEmpty()) {
                // The relative path is appended to the granted tree's own id, so the grant must be
                // the storage root. E.g. tree id "1234-5678:" with relative "DCIM/a" gives
                // "1234-5678:DCIM/a"; an id not ending in ":" gets a "/" in between.
                docId = docId.endsWith(":") ? docId + relative : docId + "/" + relative;
            }
            return new DocumentFile(activity, DocumentsContract.buildDocumentUriUsingTree(treeUri, docId));
        }
        return null;
    }

    /** Asks the user to pick the SD-card root; the result comes back with REQUEST_TREE_ACCESS. */
    public static void requestTreeAccess(Activity activity) {
        // The chosen tree arrives in the activity's onActivityResult under this request code.
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE_ACCESS);
    }

    /** Makes the folder name inside parent; false for an empty name or when it cannot be made. */
    public static boolean createDirectory(Activity activity, String parent, CharSequence name) {
        // Trimmed, so " New " makes "New". mkdir does not create parents and is false when the
        // folder already exists.
        return new File(parent, name.toString().trim()).mkdir();
    }

    /** Tells the media store about the file. */
    public static void scanMediaFile(Activity activity, File file) {
        // Fire and forget: no MIME type and no completion callback.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** A file the app may not read. */
    public static boolean isSystemFile(File file) {
        return !file.canRead();
    }

    /** The filesystem root or the root of the primary external storage: there is no going up. */
    public static boolean isRootDirectory(File dir) {
        // getParentFile is null only at "/". The primary storage root also counts, so the explorer
        // never goes above drive C:.
        return dir.getParentFile() == null
                || dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

////////////////////////////////////////////////////////
// Clipboard
////////////////////////////////////////////////////////

    /** Puts the file on the clipboard; mode 0 copies, 1 moves. */
    public static void setClipboard(File file, int mode) {
        // Replaces any earlier entry. The mode is stored as given, without checking it.
        clipboardFile = file;
        clipboardMode = mode;
    }

    public static File getClipboardFile() {
        return clipboardFile;
    }

    public static int getClipboardMode() {
        return clipboardMode;
    }

////////////////////////////////////////////////////////
// Go to path
////////////////////////////////////////////////////////

    /**
     * A dialog with the path in an edit field; OK lists the folder typed there in the fragment
     * (or says it does not exist) and then runs the action.
     */
    public static void showGoToPathDialog(String path, final FileBrowserFragment fragment, final Action action) {
        final Activity activity = fragment.getActivity();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(path);
        // The themed wrapper gives the dialog the app's AlertDialogCustom style.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle("Go to")
                .setView(input)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so stray spaces around a pasted path do not make the folder
                        // "not found".
                        File folder = new File(input.getText().toString().trim());
                        if (folder.isDirectory()) {
                            View root = fragment.getView();
                            // This PC is hidden and the list shown first; otherwise the folder
                            // would load behind the drive tiles.
                            root.findViewById(R.id.this_pc).setVisibility(View.GONE);
                            root.findViewById(R.id.listView_linear_layout).setVisibility(View.VISIBLE);
                            fragment.addressBar.setText(folder.getAbsolutePath());
                            fragment.loadFolder(folder);
                        } else {
                            Toast.makeText(activity, "Folder not found", Toast.LENGTH_SHORT).show();
                        }
                        // Runs whether or not the folder existed.
                        action.execute();
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

////////////////////////////////////////////////////////
// Launcher helpers
////////////////////////////////////////////////////////

    /** The activity pkg/cls, or null when it is not installed. */
    public static ActivityInfo resolveLauncherActivity(Context context, String packageName, String className) {
        try {
            // Flags 0: only the basic info, no meta-data.
            return context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The icon drawn into a square bitmap: 48 dp for grid and tiles (large), 36 dp for lists. */
    public static Bitmap createIconBitmap(Activity activity, Drawable icon, boolean large) {
        // Truncated to whole pixels, e.g. density 2.0 gives 96 px (large) or 72 px.
        int size = (int) dpToPx(large ? 48 : 36, activity);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The given drawable keeps these bounds after the call.
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }

    /** createIconBitmap as a drawable. */
    public static Drawable createScaledDrawable(Activity activity, Drawable icon, boolean large) {
        return new BitmapDrawable(activity.getResources(), createIconBitmap(activity, icon, large));
    }

    public static float dpToPx(int dp, Context context) {
        // E.g. 48 dp at density 1.5 is 72.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The chosen icon pack's package (setting "icon_pack_package"), "" when none. */
    public static String getSavedPackageName(Activity activity) {
        // "" rather than null, so callers can compare without a null check.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("icon_pack_package", "");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no active network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Minutes from the date ("2024-05-01 13:45:00") until now; -1 when the text is no such date. */
    public static long minutesSince(String date) {
        try {
            Date then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            // The device time zone applies. Division truncates toward zero, e.g. 90 s gives 1, and
            // a date in the future gives a negative count.
            return (System.currentTimeMillis() - then.getTime()) / 60000;
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * The OpenWeather current-weather response stored in setting "weather_response": main.temp
     * (Kelvin), weather[0].icon, weather[0].main and name; null when absent or unparseable.
     */
    public static WeatherInfo loadWeatherResponse(Activity activity) {
        String json = PreferenceManager.getDefaultSharedPreferences(activity).getString("weather_response", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(json);
            // Only the first weather entry is read. A missing key throws JSONException, which ends
            // in null.
            JSONObject weather = response.getJSONArray("weather").getJSONObject(0);
            // The temperature is passed on unconverted as text, e.g. "293.15".
            return new WeatherInfo(String.valueOf(response.getJSONObject("main").getDouble("temp")),
                    weather.getString("icon"), weather.getString("main"), response.getString("name"));
        } catch (JSONException e) {
            return null;
        }
    }
}
