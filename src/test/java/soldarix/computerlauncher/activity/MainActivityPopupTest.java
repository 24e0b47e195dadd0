package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import soldarix.computerlauncher.R;

/** Issue 6, job 4: the desktop's background popup and the results of the screens it opens. */
public class MainActivityPopupTest extends MainActivityTestBase {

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

        cell(9).performLongClick();
        menu("Colours");
        ShadowActivity.IntentForResult colours = shadowOf(main).getNextStartedActivityForResult();
        ColorsActivity colourScreen = Robolectric.buildActivity(ColorsActivity.class, colours.intent).setup().get();
        GridView swatches = colourScreen.findViewById(R.id.gv_colors);
        swatches.getAdapter().getView(2, null, swatches).performClick();
        shadowOf(main).receiveResult(colours.intent, shadowOf(colourScreen).getResultCode(), null);
        int chosen = Color.parseColor(main.getResources().getStringArray(R.array.colors)[2]);
        assertEquals(chosen, ((ColorDrawable) find(R.id.ll_taskbar).getBackground()).getColor());
        assertEquals(chosen, ((ColorDrawable) find(R.id.ll_start_menu).getBackground()).getColor());

        cell(9).performLongClick();
        menu("Wallpaper");
        ShadowActivity.IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
        WallpaperActivity wallScreen = Robolectric.buildActivity(WallpaperActivity.class, wall.intent).setup().get();
        wallScreen.findViewById(R.id.wall2).performClick();
        wallScreen.findViewById(R.id.iv_done).performClick();
        shadowOf(main).receiveResult(wall.intent, shadowOf(wallScreen).getResultCode(), null);
        assertNotNull(((ImageView) find(R.id.iv_wallpaper)).getDrawable());

        cell(9).performLongClick();
        menu("Themes");
        assertEquals("theme_activity", nextStarted().getStringExtra("activity_name"));
        cell(9).performLongClick();
        menu("Hidden apps PIN");
        Intent pin = nextStarted();
        assertEquals(HideAppSetPin.class.getName(), pin.getComponent().getClassName());
        assertTrue(pin.getBooleanExtra("isSetPin", false));
        cell(9).performLongClick();
        menu("Default launcher");
        assertEquals("Launcher Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        MainActivity.wallpaper = null;
        restart();
        assertNotNull(((ImageView) find(R.id.iv_wallpaper)).getDrawable());
        assertEquals("Notes", label(8));
        assertEquals(chosen, ((ColorDrawable) find(R.id.ll_taskbar).getBackground()).getColor());
    }
}
