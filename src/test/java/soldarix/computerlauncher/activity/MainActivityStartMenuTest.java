/*
 * Exercises the start menu end to end. It covers the app list with letter headers, launching,
 * recent-app records, hiding behind a PIN and pinning to the desktop. It checks the tiles for the
 * date, for weather fetched from a local HTTP server and for photos from the pictures folder.
 * Play-section app tiles must launch, offer the store once their app is gone and unpin. The
 * special-items grid's layout is checked as well. Tiles are found by their index among the
 * RecyclerView's laid-out children, using the constants below, and several checks restart the
 * activity to show that settings and pins survive.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import quarivia.RecentApp;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The start menu's app list, tiles, special items and the picker's placements. */
public class MainActivityStartMenuTest extends MainActivityTestBase {
    /** Tile rows: header, calendar, weather, photos; header, 6 Apps slots; header, 6 Play slots. */
    private static final int CALENDAR = 1, WEATHER = 2, PHOTOS = 3, PLAY = 12;

    /**
     * getChildAt only returns views the RecyclerView has laid out, so a tile must be on screen to
     * be found.
     */
    private View tile(int index) {
        return ((RecyclerView) find(R.id.rv_tiles)).getChildAt(index);
    }

    /**
     * Returns the text of the view with the given id inside the tile at that index.
     */
    private String tileText(int index, int id) {
        return ((TextView) tile(index).findViewById(id)).getText().toString();
    }

    @Test
    public void appListShowsLettersLaunchesHidesAndPins() {
        installNow("com.example.beta", "Beta");
        installNow("com.example.apple", "apple");
        appRow("Beta");
        ListView list = find(R.id.lv_apps);
        List<String> rows = new ArrayList<>();
        // Each row is either an app row or a letter header. App rows are told apart by their
        // tv_app_name view, and any other row falls back to its section text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_app_name);
            rows.add((text != null ? text : (TextView) list.getChildAt(i).findViewById(R.id.list_item_section_text)).getText().toString());
        }
        // Sorting ignores case, so apple comes before Beta, and each first letter gets its own
        // header row ahead of its apps.
        assertEquals(Arrays.asList("A", "apple", "B", "Beta", "C", "Computer Launcher"), rows);

        appRow("Beta").performClick();
        assertEquals("com.example.beta.Main", nextStarted().getComponent().getClassName());
        // Launching an app hides the start menu and records a RecentApp row for its package.
        assertEquals(View.GONE, find(R.id.ll_start_menu).getVisibility());
        assertNotNull(new Select().from(RecentApp.class).where("PackageName = ?", "com.example.beta").executeSingle());
        // With recent apps switched off, the next launch records no RecentApp row.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("isRecentAppsEnabled", false).commit();
        appRow("apple").performClick();
        assertEquals("com.example.apple.Main", nextStarted().getComponent().getClassName());
        assertNull(new Select().from(RecentApp.class).where("PackageName = ?", "com.example.apple").executeSingle());

        assertTrue(appRow("Beta").performLongClick());
        menu("Hide");
        assertEquals(View.VISIBLE, appRow("Beta").findViewById(R.id.iv_hidden_icon).getVisibility());
        // The hidden flag survives a restart.
        restart();
        assertEquals(View.VISIBLE, appRow("Beta").findViewById(R.id.iv_hidden_icon).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("hideAppPin", "1234").commit();
        appRow("Beta").performClick();
        // With a PIN set, the correct PIN launches the hidden app, and below it also unhides the
        // app.
        enterPin("1234");
        assertEquals("com.example.beta.Main", nextStarted().getComponent().getClassName());
        appRow("Beta").performLongClick();
        menu("Show");
        enterPin("1234");
        assertEquals(View.GONE, appRow("Beta").findViewById(R.id.iv_hidden_icon).getVisibility());

        pin("apple");
        // Pinning puts the app in cell 5, the first blank desktop cell.
        assertEquals("apple", label(5));
    }

    @Test
    public void lifeAtGlanceTilesShowDateWeatherAndPhotos() throws Exception {
        File pictures = FileUtils.getPicturesDirectory();
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "beach.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A local server answers every request with the same fixed weather reply, so the tile's
        // parsing is checked without the real network.
        NanoHTTPD server = new NanoHTTPD(LOOPBACK, 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"weather\":[{\"main\":\"Clear\",\"icon\":\"01d\"}],\"main\":{\"temp\":300.15},\"name\":\"Lisbon\"}");
            }
        };
        // The second argument starts the server on a daemon thread, so it cannot keep the test JVM
        // alive.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                    .putString("weather_url", "http://" + LOOPBACK + ":" + server.getListeningPort() + "/weather").commit();
            restart();
            // Waiting ends once a temperature is shown, and the server is stopped in finally even
            // if one never is.
            waitFor("weather", () -> !tileText(WEATHER, R.id.tv_temp).isEmpty());
        } finally {
            server.stop();
        }
        // A temp of 300.15 in the reply, less 273.15, gives 27 °C.
        assertEquals("27\u00B0C", tileText(WEATHER, R.id.tv_temp));
        assertEquals("Lisbon", tileText(WEATHER, R.id.tv_weather_loc));
        assertEquals("Clear", tileText(WEATHER, R.id.tv_weather_cond));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("isFahrenheitUnit", true).commit();
        restart();
        // With the Fahrenheit preference, 27 × 9/5 + 32 = 80.6, shown rounded as 81 °F.
        assertEquals("81\u00B0F", tileText(WEATHER, R.id.tv_temp));

        // The day name and the day of the month come from today's date in the default locale.
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), tileText(CALENDAR, R.id.tv_day));
        assertEquals(new SimpleDateFormat("dd").format(new Date()), tileText(CALENDAR, R.id.tv_date));
        tile(CALENDAR).performClick();
        // Tapping the calendar tile opens the calendar provider's time URI.
        assertEquals("content://com.android.calendar/time", nextStarted().getDataString());

        find(R.id.tv_start).performClick();
        // Opening the start menu lets the photos tile load beach.png from the pictures folder, and
        // waitFor allows the image to arrive later.
        waitFor("photo", () -> ((ImageView) tile(PHOTOS).findViewById(R.id.imgItem)).getDrawable() != null);
    }

    @Test
    public void appTileLaunchesOffersInstallWhenMissingAndUnpins() {
        installNow("com.example.maps", "Maps");
        // PLAY + 3 is child 15, the fourth Play slot; tapping it while empty opens the app picker.
        tile(PLAY + 3).performClick();
        pick("Maps");
        restart();
        // the column scrolls down to the last section, where empty slots show as slots
        find(R.id.tv_start).performClick();
        settle();
        ((View) find(R.id.rv_tiles).getParent()).scrollTo(0, tile(PLAY + 3).getTop());
        settle();
        // A still-empty neighbouring slot shows its slot background.
        assertNotNull(tile(PLAY + 2).findViewById(R.id.imgItem).getBackground());
        // Clears earlier starts so nextStarted returns the tile's own launch.
        shadowOf(main).clearNextStartedActivities();
        tap(tile(PLAY + 3));
        assertEquals("com.example.maps.Main", nextStarted().getComponent().getClassName());

        uninstall("com.example.maps");
        // With the app uninstalled, the same tile prompts instead. Accepting opens the store page
        // for the package.
        tile(PLAY + 3).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App not installed", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=com.example.maps", nextStarted().getDataString());

        assertTrue(tile(PLAY + 3).performLongClick());
        menu("Unpin");
        tile(PLAY + 3).performClick();
        // Once unpinned, the slot is empty again, so a tap starts the app list for a result.
        assertEquals(AppsListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void specialItemsShowTheirNamesUnderTheIconAndOpenTheExplorerThere() {
        find(R.id.tv_start).performClick();
        settle();
        // The second special item is the Recycle Bin.
        View bin = ((GridView) find(R.id.gv_special_items)).getChildAt(1);
        TextView name = bin.findViewById(R.id.tv_name);
        assertEquals("Recycle Bin", name.getText().toString());
        // The name must sit below the icon, and its measured width must fit the view, so the text
        // is not cut off.
        assertTrue(name.getTop() >= bin.findViewById(R.id.iv_icon).getBottom());
        assertTrue(name.getPaint().measureText("Recycle Bin") <= name.getWidth());
        tap(bin);
        // Tapping the bin opens the explorer at the Recycle Bin.
        assertEquals("Recycle Bin", explorerName());
    }
}
