package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import soldarix.computerlauncher.R;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The launcher started as the HOME screen, with helpers that act as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityTestBase {
    /**
     * The loopback address as text, for example 127.0.0.1. The weather URL and the local servers
     * use it.
     */
    static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void startLauncher() {
        // The launcher's storage features need these permissions. They are granted before it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No weather server unless a test starts one: the fetch fails at once on loopback.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weather_url", "http://" + LOOPBACK + ":1/").commit();
        launch();
    }

    @After
    public void stopServers() {
        // The share server is held in a static field, so it outlives the activity. It is stopped
        // here so the next test can serve on the same port again.
        if (FileBrowserFragment.shareServer != null) {
            FileBrowserFragment.shareServer.stop();
        }
        // The FTP server is stopped the same way, since every test uses the fixed
        // MainActivity.ftpPort.
        main.stopFtpServer();
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
    }

    /** The launcher is closed and started again (its rows stay in the database). */
    void restart() {
        // A full teardown, so the next launch reads its state again from the database.
        controller.pause().stop().destroy();
        launch();
    }

    void settle() {
        // Moves the main looper's clock 500 ms ahead and runs every posted or delayed task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A launcher app pkg/pkg.Main labelled label. */
    static ComponentName install(String pkg, String label) {
        // The activity name is always pkg + ".Main". uninstall() and the tests' assertions rely on
        // this.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The MAIN/LAUNCHER filter is what makes the app appear in launcher queries.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    static void uninstall(String pkg) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Removes both the filter and the package, so neither a launcher query nor a package
        // lookup still finds the app.
        packages.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
        packages.removePackage(pkg);
    }

    /** Installs the app while the launcher runs, and announces it as the system does. */
    static ComponentName installNow(String pkg, String label) {
        ComponentName component = install(pkg, label);
        announce(Intent.ACTION_PACKAGE_ADDED, pkg);
        return component;
    }

    /**
     * The system's package broadcast reaches the manifest's AppInstallReceiver. (Robolectric
     * registers manifest receivers without their data scheme, so sendBroadcast of a "package:" intent
     * would not reach it; the delivery is done here.)
     */
    static void announce(String action, String pkg) {
        new AppInstallReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** Pins the app to the desktop from the start menu's list. */
    void pin(String label) {
        // Settles first, so the list reflects any earlier changes before the row is looked up.
        settle();
        appRow(label).performLongClick();
        menu("Pin to desktop");
    }

    /**
     * Runs the main looper until the condition holds; background threads are real. The looper's
     * clock moves 20 ms per turn, so the explorer's short delays pass while its 5 s LAN
     * connection timer does not run out.
     */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s wall-clock limit, because the background threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Gives the real background threads time to make progress between looper turns.
            Thread.sleep(50);
        }
    }

    /** A finger put on the middle of the view where the screen shows it, and lifted. */
    void tap(View view) {
        // Window coordinates are used because the events are sent to the root view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events go to the root view, so the touch is hit-tested like a real one rather than
        // delivered straight to the view.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Types the PIN into the launcher's PIN prompt and confirms it. */
    void enterPin(String pin) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(pin);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Text of that colour reads on that background. */
    static void assertReadable(int text, int background) {
        // Luminance runs from 0 to 1, so the two colours must differ by more than half the range.
        // White (1.0) on near-black passes, grey on grey fails.
        assertTrue(Math.abs(Color.luminance(text) - Color.luminance(background)) > 0.5f);
    }

    static int background(AlertDialog dialog) {
        TypedValue value = new TypedValue();
        // Passing true follows resource references, so value.data holds the final background
        // colour.
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    String explorerName() {
        // The explorer fragment shown in expandedPanel carries its name in its arguments.
        return main.getFragmentManager().findFragmentById(R.id.expandedPanel).getArguments().getString("name");
    }

    String label(int position) {
        return ((TextView) cell(position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Touches the cell (in edit mode this starts its drag) and drops it on the target cell. */
    void drag(int from, int to) {
        GridView grid = find(R.id.gv_desktop);
        // The touch marks which cell is dragged. The drag events themselves are dispatched to the
        // grid by hand.
        cell(from).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(cell(to).getX() + 1).setY(cell(to).getY() + 1).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        settle();
    }

    <T extends View> T find(int id) {
        return main.findViewById(id);
    }

    View cell(int position) {
        GridView grid = find(R.id.gv_desktop);
        // Grid children exist only for visible positions, so the position is offset by the first
        // visible one. A position off screen gives null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    List<String> desktop() {
        GridView grid = find(R.id.gv_desktop);
        List<String> names = new ArrayList<>();
        // Only the visible cells are read.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    void tapCell(int position) {
        cell(position).performClick();
        settle();
    }

    /** Clicks the item of the latest popup menu titled title. */
    void menu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().toString().equals(title)) {
                // Calls the popup's listener directly instead of going through a shown popup.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
                settle();
                return;
            }
        }
        fail("No menu item " + title);
    }

    /** The start menu's app list row with this label (the start menu is opened if it is closed). */
    View appRow(String label) {
        // The start button toggles the menu, so it is clicked only when the menu is closed.
        if (find(R.id.ll_start_menu).getVisibility() != View.VISIBLE) {
            find(R.id.tv_start).performClick();
        }
        settle();
        ListView list = find(R.id.lv_apps);
        // Only laid-out rows are searched. Rows without tv_app_name, such as section headers, are
        // skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name != null && name.getText().toString().equals(label)) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError, so a test can assert that an app is absent with assertThrows.
        throw new AssertionError(label + " not in the app list");
    }

    Intent nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Runs the app picker the launcher started, picks label, and hands its result back. */
    void pick(String label) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the exact intent the launcher started, so the caller's extras
        // reach it.
        AppsListActivity picker = Robolectric.buildActivity(AppsListActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.apps_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_app_name);
            if (name.getText().toString().equals(label)) {
                list.performItemClick(null, i, i);
                // The result is handed back against the started intent, so it matches the
                // launcher's request.
                shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
                settle();
                return;
            }
        }
        fail(label + " not in the picker");
    }
}
