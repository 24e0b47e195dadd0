/*
 * Checks three launcher rules end to end. A folder shortcut placed through placeInGrid goes to the
 * first blank cell and still opens the explorer at its path after a restart. A hidden app launches
 * freely until a PIN preference exists; after that, a wrong or empty PIN blocks both launching and
 * unhiding. An SD-card tree grant is stored in preferences and resumes a paste the explorer had
 * left waiting.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quarivia.GridItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/** Rules the launcher keeps: folder shortcuts, the hidden-apps PIN, and the SD-card grant's result. */
public class MainActivityRulesTest extends MainActivityTestBase {

    @Test
    public void folderShortcutTakesFirstBlankCellAndOpensItsFolderAfterRestart() {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // Asking for cell 0, which This PC holds, still lands the shortcut in cell 5, the first
        // blank cell.
        main.placeInGrid(new GridItem("Music", false, R.drawable.dir_icon, music.getAbsolutePath(), false), 0);
        restart();
        assertEquals("Music", label(5));
        tapCell(5);
        assertEquals("Music", explorerName());
        // The explorer fragment receives the folder's absolute path as its path argument.
        assertEquals(music.getAbsolutePath(),
                main.getFragmentManager().findFragmentById(R.id.expandedPanel).getArguments().getString("path"));
    }

    @Test
    public void hiddenAppOpensWithoutAPromptUntilAPinIsSetThenOnlyWithThatPin() {
        installNow("com.example.bank", "Bank");
        appRow("Bank").performLongClick();
        menu("Hide");
        appRow("Bank").performClick();
        // With no PIN saved, the hidden app starts without a prompt.
        assertEquals("com.example.bank.Main", nextStarted().getComponent().getClassName());
        // Saving a PIN preference directly turns the prompt on for the next tap.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("hideAppPin", "1234").commit();
        appRow("Bank").performClick();
        enterPin("");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // Resetting toasts ensures the next Wrong PIN toast comes from the Show attempt.
        ShadowToast.reset();
        appRow("Bank").performLongClick();
        menu("Show");
        enterPin("4321");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // Neither wrong PIN started anything, and the app stays hidden.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, appRow("Bank").findViewById(R.id.iv_hidden_icon).getVisibility());
    }

    @Test
    public void sdCardGrantIsSavedAndResumesThePostponedPaste() throws Exception {
        tapCell(0);
        FileBrowserFragment explorer = (FileBrowserFragment) main.getFragmentManager().findFragmentById(R.id.expandedPanel);
        File copied = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        copied.createNewFile();
        FileUtils.setClipboard(copied, 0);
        explorer.selectedItems = new ArrayList<>();
        // A clipboard file, an empty selection and a pending paste action set up a paste waiting
        // for access.
        explorer.pendingAction = "paste";

        FileUtils.requestTreeAccess(main);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // The tree URI is handed back as a successful result, the way the system picker returns
        // one.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
        settle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(prefs.getBoolean("isSDCardPermGranted", false));
        assertEquals(tree.toString(), prefs.getString("sd_card_tree_uri", null));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The resumed paste asks for confirmation using the clipboard file's name.
        assertEquals("Paste song.mp3 here?", shadowOf(confirm).getMessage().toString());
    }
}
