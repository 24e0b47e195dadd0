/*
 * Renames a file through the rename dialog, then checks the disk, the explorer listing and the
 * text of the properties dialog for the renamed file.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

import soldarix.computerlauncher.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileExplorerRenameTest extends FileExplorerBaseTest {

    @Test
    public void renameChangesDiskAndListAndPropertiesDescribeTheFile() throws Exception {
        File file = write(home, "r.txt", "hello");
        // A fixed modification time makes the Modified line predictable. The expected date is
        // still read back from the renamed file, so any rounding by the file system is matched.
        file.setLastModified(1714571100000L);
        open("This PC", null);
        click(R.id.c_drive);

        select("r.txt");
        click(R.id.rename_btn);
        ((EditText) shadowOf(dialog()).getView().findViewById(R.id.et_userName)).setText("renamed.txt");
        ok(dialog());
        File renamed = new File(home, "renamed.txt");
        // The rename happens on disk: the new name exists and the old one is gone.
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertTrue(names().contains("renamed.txt"));
        assertFalse(names().contains("r.txt"));

        select("renamed.txt");
        click(R.id.property_btn);
        String date = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date(renamed.lastModified()));
        // Size is five bytes, the length of hello, and the date uses the US locale pattern the
        // dialog is expected to show.
        assertEquals("Name: renamed.txt\nPath: " + renamed.getAbsolutePath() + "\nSize: 5 B\nModified: " + date,
                shadowOf(dialog()).getMessage().toString());
    }
}
