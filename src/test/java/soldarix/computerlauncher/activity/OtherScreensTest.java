/*
 * Runs each secondary screen of the launcher on its own under Robolectric, without MainActivity.
 * The screens covered are the splash's delayed start and permission check, the app's database
 * setup, the app picker, the colour and wallpaper choosers, the hidden-app PIN screen, the theme
 * list, the default-launcher helper and the image viewer. Each test builds an activity with the
 * intent extras it reads and acts on its views. It then checks the result code, the started
 * intent, a toast, a dialog or the default preferences that screen writes. Delayed work is driven
 * by advancing the main looper's clock through idle.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quarivia.DesktopFolder;
import quarivia.DesktopShortcut;
import quarivia.FolderApp;
import quarivia.HiddenApp;
import quarivia.NoteEntry;
import quarivia.PinnedFile;
import quarivia.RecentApp;
import quarivia.SpecialItem;
import quarivia.StartMenuApp;
import quarivia.TaskbarApp;
import quarivia.ThemeEntry;
import quarivia.WallpaperEntry;
import soldarix.computerlauncher.FileExplorerApp;
import soldarix.computerlauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The splash, app setup, and the screens the launcher opens, each as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences store that the colour, theme and PIN screens are checked against.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The splash goes on only when all four are granted; the second test denies just CAMERA and
     * expects only that one to be requested.
     */
    private static final String[] SPLASH_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Advances the main looper's clock by millis and runs every post that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashOpensTheLauncherAfterTwoSecondsOnlyWithItsPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SPLASH_PERMISSIONS);
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // Nothing has started at 1.9 s; by 2.1 s MainActivity has started and the splash is
        // finishing, so the delay lies between the two.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With CAMERA denied, the splash asks only for it; the refusal is fed back as
        // PERMISSION_DENIED.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Splash_Screen refused = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(refused).getLastRequestedPermission().requestedPermissions));
        refused.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After 3 s the storage-permission toast has shown and the splash is finishing.
        idle(3000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions"));
        assertTrue(refused.isFinishing());
        shadowOf(refused).getNextStartedActivity(); // the permission request
        // Once the request is drained nothing else is queued, so a refused permission never opens
        // MainActivity.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void appSetupKeepsEveryModelAcrossARestart() {
        // Each of the twelve model tables must exist and start empty.
        List<Class<? extends Model>> models = Arrays.asList(TaskbarApp.class, DesktopShortcut.class, DesktopFolder.class,
                HiddenApp.class, StartMenuApp.class, WallpaperEntry.class, ThemeEntry.class, SpecialItem.class,
                RecentApp.class, FolderApp.class, PinnedFile.class, NoteEntry.class);
        for (Class<? extends Model> model : models) {
            assertTrue(new Select().from(model).execute().isEmpty());
        }
        // A saved HiddenApp row must still be there after the application's onCreate runs again,
        // so setup keeps existing rows.
        HiddenApp hidden = new HiddenApp();
        hidden.packageName = "com.example.mail";
        hidden.save();
        FileExplorerApp.getInstance().onCreate();
        assertEquals("com.example.mail", new Select().from(HiddenApp.class).<HiddenApp>executeSingle().packageName);
    }

    @Test
    public void appPickerListsNarrowsAndReturnsThePickWithItsCallersExtras() throws Exception {
        MainActivityTestBase.install("com.example.mail", "Mail");
        MainActivityTestBase.install("com.example.maps", "Maps");
        MainActivityTestBase.install("com.example.notes", "Notes");
        // position and section are caller extras the picker must return unchanged.
        Intent start = new Intent(app, AppsListActivity.class).putExtra("position", 3).putExtra("section", "Apps");
        AppsListActivity picker = Robolectric.buildActivity(AppsListActivity.class, start).setup().get();
        ListView list = picker.findViewById(R.id.apps_list);
        assertEquals(4, list.getAdapter().getCount()); // with this launcher's own entry
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_icon);
        // Icons load off the main thread, so this polls up to 100 times, sleeping 50 ms and
        // advancing the looper 100 ms each turn, about 5 s of wall time in all.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertNotNull("icon shown", icon.getDrawable());
        EditText search = picker.findViewById(R.id.search_field);
        // The list's parent carries a ColorDrawable, and both the search text and the row labels
        // must contrast with its colour.
        int background = ((ColorDrawable) ((View) list.getParent()).getBackground()).getColor();
        MainActivityTestBase.assertReadable(search.getCurrentTextColor(), background);
        MainActivityTestBase.assertReadable(((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getCurrentTextColor(), background);

        // "Ma" narrows the list to two entries; clearing the field brings back all four.
        search.setText("Ma");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("");
        assertEquals(4, list.getAdapter().getCount());
        // With "no" typed, position 0 is expected to be Notes.
        search.setText("no");
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Notes", result.getStringExtra("name"));
        assertEquals("com.example.notes", result.getStringExtra("pkg"));
        assertEquals("com.example.notes.Main", result.getStringExtra("activity_info"));
        // The -1 default makes a missing position extra fail the check.
        assertEquals(3, result.getIntExtra("position", -1));
        assertEquals("Apps", result.getStringExtra("section"));
    }

    @Test
    public void coloursSaveTheTappedColourOrTheDefaultsAndShowNoAd() {
        ColorsActivity colours = Robolectric.buildActivity(ColorsActivity.class).setup().get();
        idle(100);
        // After 100 ms the ad container still has no child views.
        assertEquals(0, ((LinearLayout) colours.findViewById(R.id.lladview)).getChildCount());
        GridView swatches = colours.findViewById(R.id.gv_colors);
        // Tapping swatch 5 stores its index under color_pos and finishes with RESULT_OK.
        swatches.getAdapter().getView(5, null, swatches).performClick();
        assertEquals(5, prefs.getInt("color_pos", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(colours).getResultCode());
        assertTrue(colours.isFinishing());

        ColorsActivity again = Robolectric.buildActivity(ColorsActivity.class).setup().get();
        swatches = again.findViewById(R.id.gv_colors);
        // A fresh screen reads color_pos back and marks swatch 5 as chosen.
        assertEquals(View.VISIBLE, swatches.getAdapter().getView(5, null, swatches).findViewById(R.id.iv_selected_color).getVisibility());
        // The default button sets color_pos to -1 and writes both default colour strings; the 0
        // and null fallbacks make a missing key fail.
        again.findViewById(R.id.tv_default_color).performClick();
        assertEquals(-1, prefs.getInt("color_pos", 0));
        assertEquals("#000206", prefs.getString("taskbar_color", null));
        assertEquals("#DD171717", prefs.getString("startmenu_color", null));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void wallpaperMarksTheTappedOneAndDoneReturnsIt() {
        // The static is cleared first, so the later non-null check proves that Done set it.
        MainActivity.wallpaper = null;
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        screen.findViewById(R.id.wall3).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.marker3).getVisibility());
        // Only one marker shows at a time: choosing wall5 hides marker3.
        screen.findViewById(R.id.wall5).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.marker3).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.marker5).getVisibility());
        screen.findViewById(R.id.iv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(MainActivity.wallpaper);

        WallpaperActivity back = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // Back finishes with RESULT_CANCELED and sets no wallpaper result.
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    /**
     * Opens the PIN screen in set or change mode through the isSetPin extra, fills the old, new
     * and confirm fields, and presses done; callers then check whether it is finishing and which
     * toast appeared.
     */
    private HideAppSetPin pinScreen(boolean set, String old, String pin, String confirm) {
        HideAppSetPin screen = Robolectric.buildActivity(HideAppSetPin.class,
                new Intent(app, HideAppSetPin.class).putExtra("isSetPin", set)).setup().get();
        ((EditText) screen.findViewById(R.id.et_enter_old_pin)).setText(old);
        ((EditText) screen.findViewById(R.id.et_enter_pin)).setText(pin);
        ((EditText) screen.findViewById(R.id.et_confirm_pin)).setText(confirm);
        screen.findViewById(R.id.tv_done).performClick();
        return screen;
    }

    @Test
    public void pinIsSetOnlyFromTwoMatchingEntriesAndChangedOnlyWithTheOldOne() {
        // In set mode an empty confirm does not match, so nothing is stored and the screen stays
        // open.
        assertFalse(pinScreen(true, "", "1234", "").isFinishing());
        assertEquals("Pin doesn't match", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("hideAppPin"));
        // Two matching entries store the PIN under hideAppPin and close the screen.
        assertTrue(pinScreen(true, "", "1234", "1234").isFinishing());
        assertEquals("1234", prefs.getString("hideAppPin", null));

        // Change mode shows the old-PIN field and refuses a wrong old PIN.
        HideAppSetPin change = pinScreen(false, "9999", "5678", "5678");
        assertEquals(View.VISIBLE, change.findViewById(R.id.et_enter_old_pin).getVisibility());
        assertFalse(change.isFinishing());
        assertEquals("Incorrect old Pin", ShadowToast.getTextOfLatestToast());
        // A correct old PIN with mismatched new entries is refused and 1234 stays stored.
        assertFalse(pinScreen(false, "1234", "5678", "8765").isFinishing());
        assertEquals("New Pin doesn't match", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString("hideAppPin", null));
        // Only the right old PIN together with two matching new entries replaces it.
        assertTrue(pinScreen(false, "1234", "5678", "5678").isFinishing());
        assertEquals("5678", prefs.getString("hideAppPin", null));
    }

    @Test
    public void themesShowTheKeptEntriesAndTheDefaultThemeResetsTheColours() {
        // Seeds a custom colour so that the default theme's reset can be seen.
        prefs.edit().putString("taskbar_color", "#FF0000").putInt("color_pos", 4).commit();
        Intent start = new Intent(app, ThemeOrLockScreenActivity.class).putExtra("activity_name", "theme_activity");
        ThemeOrLockScreenActivity themes = Robolectric.buildActivity(ThemeOrLockScreenActivity.class, start).setup().get();
        RecyclerView grid = themes.findViewById(R.id.recycler);
        // The grid shows one entry, the default theme.
        assertEquals(1, grid.getChildCount());
        assertEquals("Default theme", ((TextView) grid.getChildAt(0).findViewById(R.id.launcher_name)).getText().toString());
        grid.getChildAt(0).performClick();
        // Choosing it removes taskbar_color, sets color_pos to -1, and finishes with RESULT_OK.
        assertNull(prefs.getString("taskbar_color", null));
        assertEquals(-1, prefs.getInt("color_pos", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());

        // With no active network, the theme screen toasts that the Internet is unavailable.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        Robolectric.buildActivity(ThemeOrLockScreenActivity.class, start).setup();
        assertEquals("Internet is unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultLauncherOpensTheChooserWithoutADefaultAndElseTheHomeSettings() {
        // A plain Activity hosts the helper, so only the helper's own starts and dialogs get
        // recorded.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Another HOME activity is installed and the package manager is set to show a chooser, so
        // the helper returns true and starts a HOME-category intent.
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, home);
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
        assertTrue(new DefaultLauncherHelper(host).checkDefaultLauncher());
        assertTrue(shadowOf(host).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Without the chooser and with a HOME_SETTINGS activity present, the helper returns false
        // and shows the Launcher Settings dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(false);
        ComponentName settingsScreen = new ComponentName("com.android.settings", "com.android.settings.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settingsScreen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settingsScreen, new IntentFilter("android.settings.HOME_SETTINGS"));
        assertFalse(new DefaultLauncherHelper(host).checkDefaultLauncher());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Launcher Settings", shadowOf(dialog).getTitle().toString());
        // The positive button starts the home settings action.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals("android.settings.HOME_SETTINGS", settings.getAction());
    }

    @Test
    public void imageViewerOpensOnTheImageAmongItsFolderAndSharesAndDescribesIt() throws Exception {
        File folder = new File(app.getCacheDir(), "Pictures");
        folder.mkdirs();
        // Three 2x2 PNGs and one text file are written, all with PNG bytes; only names ending in
        // .png count as images.
        for (String name : new String[]{"a.png", "b.png", "c.png", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // listFiles gives no fixed order, so the expected page is derived from this listing rather
        // than assumed.
        File[] listed = folder.listFiles();
        File opened = new File(folder, "b.png");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(app, ImageViewerActivity.class).putExtra("image_path", opened.getAbsolutePath())).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Only the three PNGs become pages, and notes.txt is left out.
        assertEquals(3, pager.getAdapter().getCount());
        // Counts the PNGs listed before b.png: for a listing of a.png, notes.txt, b.png, c.png
        // that is 1.
        int expected = 0;
        for (File file : listed) {
            if (file.getName().equals("b.png")) {
                break;
            }
            expected += file.getName().endsWith(".png") ? 1 : 0;
        }
        assertEquals(expected, pager.getCurrentItem());

        // Moves to another page, wrapping from 2 to 0, so the share must follow the current page
        // and not the opened file.
        int next = (expected + 1) % 3;
        pager.setCurrentItem(next);
        viewer.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream must be a file
        // in the same folder.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File shared = new File(stream.getPath());
        assertFalse(shared.equals(opened));
        assertEquals(folder, shared.getParentFile());

        // The details dialog names the file now shown, which is the one just shared.
        viewer.findViewById(R.id.iv_detail).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Properties", shadowOf(details).getTitle().toString());
        assertTrue(shadowOf(details).getMessage().toString().contains("Name: " + shared.getName()));
    }
}
