/*
 * Creates a folder through the new-folder dialog, and checks that an empty name leaves the dialog
 * open and the disk unchanged.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

import soldarix.computerlauncher.R;

import java.io.File;

public class FileExplorerNewFolderTest extends FileExplorerBaseTest {

    /**
     * Opens the dialog, types the name into its text field and presses OK. The dialog is returned
     * so callers can see whether it closed.
     */
    private AlertDialog newFolder(String name) {
        click(R.id.newfolder);
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.et_userName)).setText(name);
        ok(dialog);
        return dialog;
    }

    @Test
    public void createsTheNamedFolderAndNothingForAnEmptyName() {
        open("This PC", null);
        click(R.id.c_drive);
        assertFalse(newFolder("Projects").isShowing());
        assertTrue(new File(home, "Projects").isDirectory());
        assertTrue(names().contains("Projects"));

        // Counting the entries in home before and after shows that no folder was made under any
        // name.
        int before = home.list().length;
        assertTrue("stays open", newFolder("").isShowing());
        assertEquals(before, home.list().length);
    }
}
