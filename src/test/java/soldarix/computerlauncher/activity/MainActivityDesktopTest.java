/*
 * Tests the desktop grid in three parts. On first start it checks the system items and how the
 * explorer panel opens, minimises and closes over the desktop. It then checks long-press arranging
 * and removal, and that positions persist across a restart. Last, a user folder must accept an app
 * but refuse a system item. Cells are addressed by index, so positions such as 5 for the first
 * free cell and 9 for a drag target are part of what is checked.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quarivia.DesktopShortcut;
import soldarix.computerlauncher.R;

import java.util.Arrays;
import java.util.List;

/** The desktop, arranging it, and its folders. */
public class MainActivityDesktopTest extends MainActivityTestBase {

    @Test
    public void firstStartShowsSystemItemsThatOpenTheExplorerAndReturn() {
        assertEquals(Arrays.asList("This PC", "Recycle Bin", "User", "Network", "File Explorer", ""),
                desktop().subList(0, 6));
        // Cell 0 is This PC; tapping it shows the explorer panel in place of the desktop layout.
        tapCell(0);
        assertEquals("This PC", explorerName());
        assertEquals(View.VISIBLE, main.expandedPanel.getVisibility());
        assertEquals(View.GONE, main.mainLayout.getVisibility());

        FileBrowserFragment explorer = (FileBrowserFragment) main.getFragmentManager().findFragmentById(R.id.expandedPanel);
        explorer.getView().findViewById(R.id.min_btn).performClick();
        assertEquals(View.VISIBLE, main.mainLayout.getVisibility());
        assertEquals(View.GONE, main.expandedPanel.getVisibility());
        // Minimising leaves the taskbar folder button showing the minimised drawable, and tapping
        // the button brings the same panel back.
        assertEquals(R.drawable.folder_minimize, shadowOf(main.folderButton.getBackground()).getCreatedFromResId());
        main.folderButton.performClick();
        assertEquals(View.VISIBLE, main.expandedPanel.getVisibility());
        explorer.getView().findViewById(R.id.cross_btn).performClick();
        assertEquals(View.VISIBLE, main.mainLayout.getVisibility());
        assertEquals(View.GONE, main.expandedPanel.getVisibility());
        // After the cross closes the panel, the folder button opens an explorer named File
        // Explorer rather than reopening This PC.
        main.folderButton.performClick();
        assertEquals("File Explorer", explorerName());

        // Clears started intents so the null check below sees only what the tap on cell 7 starts.
        shadowOf(main).clearNextStartedActivities();
        main.getFragmentManager().findFragmentById(R.id.expandedPanel).getView().findViewById(R.id.cross_btn).performClick();
        // Clearing the UI flags first proves that the tap itself hides the navigation bar.
        main.getWindow().getDecorView().setSystemUiVisibility(0);
        tapCell(7);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, main.expandedPanel.getVisibility());
    }

    @Test
    public void arrangedDesktopComesBackAfterRestart() throws Exception {
        // performLongClick returns true only when the long press is consumed.
        assertTrue("long press consumed, nothing opens", cell(0).performLongClick());
        settle();
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.iv_menu).getVisibility());
        // Dragging This PC from cell 0 to cell 9 leaves cell 0 blank.
        drag(0, 9);
        assertEquals("This PC", label(9));
        assertEquals("", label(0));
        // The saved row is polled for, because the database write has not necessarily finished
        // when the drag returns.
        waitFor("saved", () -> {
            DesktopShortcut row = new Select().from(DesktopShortcut.class).where("Position = ?", 9).executeSingle();
            return row != null && row.label.equals("This PC");
        });

        cell(1).performLongClick();
        settle();
        cell(1).findViewById(R.id.iv_menu).performClick();
        menu("Remove");
        assertEquals("", label(1));
        List<String> arranged = desktop();

        // After a restart the whole arrangement, including the blank left by the removal, must
        // come back unchanged.
        restart();
        assertEquals(arranged, desktop());
        cell(2).performLongClick();
        settle();
        cell(2).findViewById(R.id.iv_menu).performClick();
        menu("Open");
        // Cell 2 is User, and Open from its menu opens the explorer there.
        assertEquals("User", explorerName());
    }

    @Test
    public void newFolderHoldsAppsThatLaunch() {
        installNow("com.example.notes", "Notes");
        pin("Notes");
        assertEquals("Notes", label(5));

        // Long-pressing blank cell 6 offers New folder, and the dialog's view is the name field
        // itself.
        cell(6).performLongClick();
        menu("New folder");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Games");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Games", label(6));

        cell(5).performLongClick();
        settle();
        // Dropping Notes onto Games moves it into the folder and frees cell 5.
        drag(5, 6);
        assertEquals("", label(5));
        cell(0).performLongClick();
        settle();
        drag(0, 6);
        // A system item dropped on the folder is refused with a toast naming both.
        assertEquals("This PC cannot be added to Games", ShadowToast.getTextOfLatestToast());

        tapCell(6);
        AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
        GridView apps = (GridView) shadowOf(folder).getView();
        assertEquals(1, apps.getAdapter().getCount());
        View notes = apps.getAdapter().getView(0, null, apps);
        TextView name = notes.findViewById(R.id.tv_name);
        assertEquals("Notes", name.getText().toString());
        // The app label's text colour must be readable against the folder dialog's background.
        assertReadable(name.getCurrentTextColor(), background(folder));
        apps.performItemClick(notes, 0, 0);
        assertEquals("com.example.notes.Main", nextStarted().getComponent().getClassName());
        // Launching an app from the folder also dismisses the folder dialog.
        assertFalse(folder.isShowing());
    }
}
