/*
 * Shared setup for explorer tests. Before each test it places the public folders under the
 * external storage root and makes AsyncTask work run inline. open() launches the explorer through
 * the desktop's openItem and keeps the fragment found in the expanded panel. open() must run
 * before view, click, tap or names can be used. Each user action ends with settle, which runs the
 * work posted to the looper.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import quarivia.GridItem;
import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launcher started as a user starts it, with the explorer opened from a desktop cell. */
public abstract class FileExplorerBaseTest extends MainActivityTestBase {
    /**
     * This stays null until open() is called.
     */
    FileBrowserFragment fragment;
    File home;

    @Before
    public void useStorage() {
        home = Environment.getExternalStorageDirectory();
        // As on a device, Documents, Download, ... lie in the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(home.toPath());
        runTasksAtOnce();
    }

    /** Explorer tasks run at once on the calling thread; their results still go through the looper. */
    void runTasksAtOnce() {
        // doInBackground runs synchronously on the calling thread, but onPostExecute is still
        // posted, so a settle is needed before results appear.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the explorer as a desktop cell does: a system cell (path null) or a folder shortcut. */
    void open(String name, String path) {
        // With a null path the package name is passed in place of a path.
        main.openItem(new GridItem(name, false, 0, path == null ? main.getPackageName() : path, false), null);
        fragment = (FileBrowserFragment) main.getFragmentManager().findFragmentById(R.id.expandedPanel);
        settle();
    }

    /** Lets posted work run, including the explorer's 500 ms steps. */
    @Override
    void settle() {
        // Three seconds of looper time covers a chain of posted steps, for example six successive
        // 500 ms delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        settle();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // This reads the adapter's data rather than the drawn rows, so rows scrolled off the
        // screen are counted too.
        for (FileItem item : fragment.fileListAdapter.items) {
            names.add(item.getName());
        }
        return names;
    }

    private int row(String name) {
        int position = names().indexOf(name);
        if (position < 0) {
            // The failure message includes the whole listing, so a missing name is easy to
            // diagnose.
            throw new AssertionError(name + " not listed in " + names());
        }
        return position;
    }

    void tap(String name) {
        ListView list = view(R.id.listView);
        int p = row(name);
        // The click is sent with a freshly built row view, and the position is also passed as the
        // id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        settle();
    }

    void select(String... names) {
        ListView list = view(R.id.listView);
        for (String name : names) {
            int p = row(name);
            // The long-click listener is called directly for each name, with no settle afterwards,
            // so posted effects wait for the caller's next settle.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p);
        }
    }

    /** Each button, its row scrolled to it as a user scrolls, shows whole and on one line. */
    void assertReachable(int... ids) {
        settle();
        for (int id : ids) {
            TextView button = view(id);
            // Passing true makes the scrolling parents bring the button into view at once, before
            // its visible area is measured.
            button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
            Rect shown = new Rect();
            // A visible rectangle as wide as the button shows it is not clipped horizontally, and
            // one line of text shows it does not wrap.
            assertTrue(button.getText() + " hidden", button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());
            assertEquals(button.getText() + " wraps", 1, button.getLineCount());
        }
    }

    void more(int item) {
        click(R.id.more);
        // The latest popup window is the one that the More click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        settle();
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent started() {
        // Each call consumes one started intent and returns null once none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is written as UTF-8 and replaces any earlier content of the file.
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }
}
