/*
 * Drives the long-press popup on desktop cell 9 and plays each opened screen's result back into
 * the launcher. The popup is used to add an app to the desktop, pin one to the taskbar, pick a
 * colour, choose a wallpaper and start the hidden-apps PIN screen. A restart then proves that the
 * shortcut, colour and wallpaper persist, after which the first theme is applied, twice. The open
 * and back helpers share request, so each back call answers the screen opened most recently.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import soldarix.computerlauncher.R;

/** The desktop's background popup and the results of the screens it opens. */
public class MainActivityPopupTest extends MainActivityTestBase {
    /**
     * The latest start-for-result request, kept so back can return the screen's result against the
     * same intent.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the screen from the background popup. */
    private <T extends Activity> T open(String item, Class<T> screen) {
        cell(9).performLongClick();
        menu(item);
        // The popup item starts the screen for a result, and the screen is then built by
        // Robolectric from that very intent so it receives the launcher's extras.
        request = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** The screen's result goes back to the launcher. */
    private void back(Activity screen) {
        // Only the screen's result code is passed back, with no data intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
    }

    private void pickColour() {
        ColorsActivity colours = open("Colours", ColorsActivity.class);
        GridView swatches = colours.findViewById(R.id.gv_colors);
        // Clicks swatch 2, the same index whose colour string the assertions parse from the colors
        // array.
        swatches.getAdapter().getView(2, null, swatches).performClick();
        back(colours);
    }

    private void applyDefaultTheme() {
        ThemeOrLockScreenActivity themes = open("Themes", ThemeOrLockScreenActivity.class);
        ((RecyclerView) themes.findViewById(R.id.recycler)).getChildAt(0).performClick();
        back(themes);
    }

    private int taskbarColour() {
        return ((ColorDrawable) find(R.id.ll_taskbar).getBackground()).getColor();
    }

    @Test
    public void backgroundPopupOpensScreensAndTakesTheirResults() {
        installNow("com.example.notes", "Notes");
        cell(8).performLongClick();
        menu("Add app to desktop");
        pick("Notes");
        assertEquals("Notes", label(8));
        tapCell(8);
        assertEquals("com.example.notes.Main", nextStarted().getComponent().getClassName());

        cell(9).performLongClick();
        menu("Pin app to taskbar");
        pick("Notes");
        LinearLayout pinned = find(R.id.ll_taskbar_apps);
        assertEquals("Notes", pinned.getChildAt(0).getContentDescription());

        pickColour();
        // The expected colour comes from the resource entry the swatch shows, and both the taskbar
        // and the start menu must take it.
        int chosen = Color.parseColor(main.getResources().getStringArray(R.array.colors)[2]);
        assertEquals(chosen, taskbarColour());
        assertEquals(chosen, ((ColorDrawable) find(R.id.ll_start_menu).getBackground()).getColor());

        WallpaperActivity wallScreen = open("Wallpaper", WallpaperActivity.class);
        wallScreen.findViewById(R.id.wall2).performClick();
        wallScreen.findViewById(R.id.iv_done).performClick();
        back(wallScreen);
        // Choosing a wallpaper and confirming with done leaves an image on the desktop's wallpaper
        // view.
        assertNotNull(((ImageView) find(R.id.iv_wallpaper)).getDrawable());

        cell(9).performLongClick();
        menu("Hidden apps PIN");
        Intent pin = nextStarted();
        assertEquals(HideAppSetPin.class.getName(), pin.getComponent().getClassName());
        // The PIN screen is started as a plain activity with isSetPin true.
        assertTrue(pin.getBooleanExtra("isSetPin", false));

        // Clearing the static wallpaper makes the restart load it from what was saved rather than
        // reuse the one held in memory.
        MainActivity.wallpaper = null;
        restart();
        assertNotNull(((ImageView) find(R.id.iv_wallpaper)).getDrawable());
        assertEquals("Notes", label(8));
        assertEquals(chosen, taskbarColour());

        // the default theme applies at once, and at the first tap again after a colour is picked
        applyDefaultTheme();
        assertEquals(Color.parseColor("#000206"), taskbarColour());
        pickColour();
        applyDefaultTheme();
        // The theme colour wins again even though a colour was picked in between.
        assertEquals(Color.parseColor("#000206"), taskbarColour());
    }
}
