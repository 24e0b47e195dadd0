/*
 * Checks that deleting in the explorer moves a file into the Recycle Bin folder, that the bin
 * itself refuses to be deleted, and that deleting from inside the bin removes the file for good
 * after a confirmation. The desktop's bin icon is read back at each stage. This shows the launcher
 * switching between the empty and filled drawables as the bin gains and loses files.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import java.io.File;
import java.util.Collections;

public class FileExplorerDeleteTest extends FileExplorerBaseTest {

    /** The drawable resource the desktop's Recycle Bin cell shows. */
    private int binIcon() {
        // Builds each desktop cell fresh from the grid adapter and matches it by its label. The
        // drawable's source resource id is then read through Robolectric's shadow.
        for (int i = 0; i < main.gridAdapter.getCount(); i++) {
            View cell = main.gridAdapter.getView(i, null, new FrameLayout(main));
            if ("Recycle Bin".contentEquals(((TextView) cell.findViewById(R.id.tv_name)).getText())) {
                return shadowOf(((ImageView) cell.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
            }
        }
        // Failing here, rather than returning a default, keeps a missing bin cell from passing as
        // an empty bin.
        throw new AssertionError("no Recycle Bin cell");
    }

    @Test
    public void deleteMovesToTheBinWhichDeletesForGoodAndCannotBeDeleted() throws Exception {
        write(home, "d.txt", "dd");
        File bin = FileUtils.getRecycleBinDirectory();
        open("This PC", null);
        click(R.id.c_drive);
        // Before anything is deleted, the bin shows its empty icon.
        assertEquals(R.drawable.recycle_bin, binIcon());

        select("d.txt");
        click(R.id.delete_btn);
        assertEquals("File(s) moved to Recycle Bin", toast());
        assertFalse(new File(home, "d.txt").exists());
        assertTrue(new File(bin, "d.txt").exists());
        assertEquals(R.drawable.recycle_bin_filled, binIcon());

        select("Recycle Bin");
        click(R.id.delete_btn);
        assertEquals("Recycle Bin cannot be deleted", toast());
        assertTrue(bin.isDirectory());

        tap("Recycle Bin");
        select("d.txt");
        click(R.id.delete_btn);
        // The first delete acted at once, but inside the bin delete asks first, and the message
        // must mention permanent removal.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("permanently"));
        ok(dialog());
        assertEquals("File(s) deleted", toast());
        assertFalse(new File(bin, "d.txt").exists());
        // The listing is now the bin's own contents, which are empty, and the icon returns to the
        // empty drawable.
        assertEquals(Collections.emptyList(), names());
        assertEquals(R.drawable.recycle_bin, binIcon());
    }
}
