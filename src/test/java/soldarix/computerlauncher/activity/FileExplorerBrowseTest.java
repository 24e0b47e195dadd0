/*
 * Drives the explorer through the screens a user visits. The first test goes from the This PC
 * tiles and Quick Access to drive C, then into folders, back and up, through the go-to-path
 * dialog, into the file viewers, and ends with a reused row. The second test opens the explorer at
 * a folder given in its arguments, then at the Recycle Bin and at the User system cell. Files are
 * written before the explorer opens so that its listings include them.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

public class FileExplorerBrowseTest extends FileExplorerBaseTest {

    @Test
    public void thisPcTilesDrivesFoldersBackAndFiles() throws Exception {
        // Documents and Download lie under home because of the base setup, so drive C lists them
        // too.
        write(FileUtils.getDocumentsDirectory(), "cv.txt", "cv");
        write(FileUtils.getDownloadsDirectory(), "setup.bin", "x");
        File music = new File(home, "Music");
        write(music, "song.txt", "la");
        write(home, "photo.png", "png");
        write(home, "notes.txt", "n");
        open("This PC", null);
        assertEquals(View.VISIBLE, view(R.id.drivesLayout).getVisibility());
        GridView grid = view(R.id.gridView);
        String[] tiles = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < tiles.length; i++) {
            // Each label is read from a freshly built tile view.
            tiles[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1)).getText().toString();
        }
        assertEquals(Arrays.asList("Documents", "Downloads", "Pictures", "Videos"), Arrays.asList(tiles));

        // The click goes to a view built by the adapter rather than one in the grid, so only that
        // view's own click listener can react.
        grid.getAdapter().getView(0, null, grid).performClick();
        settle();
        assertEquals(Collections.singletonList("cv.txt"), names());
        assertEquals(View.VISIBLE, view(R.id.listView_linear_layout).getVisibility());

        ExpandableListView quick = view(R.id.quick_link_listview);
        quick.expandGroup(0);
        // Flat position 2 counts the group header: 0 is Quick Access, 1 is its first child and 2
        // is its second.
        quick.performItemClick(null, 2, 2); // Quick Access > Downloads
        settle();
        assertEquals(Collections.singletonList("setup.bin"), names());

        click(R.id.c_drive);
        // At the storage root the address bar shows the drive name instead of a path.
        assertEquals("Local Drive (C:)", ((TextView) view(R.id.address)).getText().toString());
        assertTrue(names().containsAll(Arrays.asList("Documents", "Music", "notes.txt")));
        assertTrue("folders first", names().indexOf("Music") < names().indexOf("notes.txt"));

        tap("Music");
        assertEquals(Collections.singletonList("song.txt"), names());
        assertEquals(music.getAbsolutePath(), ((TextView) view(R.id.address)).getText().toString());
        // Back returns to the drive C listing, and Up from the storage root shows This PC.
        click(R.id.back_btn);
        assertTrue(names().contains("Music"));
        click(R.id.up_btn);
        assertEquals(View.VISIBLE, view(R.id.this_pc).getVisibility());

        click(R.id.address);
        // Clicking the address opens the go-to dialog, whose view is the path field. After OK, the
        // typed folder is listed.
        EditText path = (EditText) shadowOf(dialog()).getView();
        path.setText(music.getAbsolutePath());
        ok(dialog());
        assertEquals(Collections.singletonList("song.txt"), names());

        click(R.id.c_drive);
        // Each call consumes one queued intent, so the loop empties the queue before the viewer
        // intents are checked.
        while (started() != null) {
            // drop what the launcher started before
        }
        tap("photo.png");
        Intent viewer = started();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(home, "photo.png").getAbsolutePath(), viewer.getStringExtra("image_path"));
        tap("notes.txt");
        Intent chooser = started();
        // A text file opens through a chooser that wraps an ACTION_VIEW intent for the file.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertTrue(target.getData().getPath().endsWith("/notes.txt"));

        // A row that began a thumbnail and is reused for a plain file keeps the file's icon.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(home, "photo.png"));
        ListView list = view(R.id.listView);
        int photo = names().indexOf("photo.png");
        ImageView thumbnail = list.getAdapter().getView(photo, null, list).findViewById(R.id.explorer_resIcon);
        // This second photo row starts another thumbnail and is then reused for notes.txt.
        View reused = list.getAdapter().getView(photo, null, list);
        ImageView icon = list.getAdapter().getView(names().indexOf("notes.txt"), reused, list).findViewById(R.id.explorer_resIcon);
        // The icon is captured before the thumbnail finishes loading. The assertion then checks
        // that the late thumbnail did not replace it in the reused row.
        Drawable fileIcon = icon.getDrawable();
        waitFor("thumbnail", () -> thumbnail.getDrawable() != null);
        assertSame(fileIcon, icon.getDrawable());
    }

    @Test
    public void opensWhereItsArgumentsSay() throws Exception {
        File work = new File(home, "Work");
        write(work, "plan.txt", "p");
        // A folder path in the arguments lists that folder, and the cell's name becomes the title.
        open("Work", work.getAbsolutePath());
        assertEquals(Collections.singletonList("plan.txt"), names());
        assertEquals("Work", ((TextView) view(R.id.Titlebar_name)).getText().toString());

        write(FileUtils.getRecycleBinDirectory(), "old.txt", "o");
        // The Recycle Bin cell has no path, yet the explorer lists the bin folder and shows its
        // full path in the address bar.
        open("Recycle Bin", null);
        assertEquals(Collections.singletonList("old.txt"), names());
        assertEquals(FileUtils.getRecycleBinDirectory().getAbsolutePath(), ((TextView) view(R.id.address)).getText().toString());

        // The User cell hides the drives layout and shows "User" as the title.
        open("User", null);
        assertEquals(View.GONE, view(R.id.drivesLayout).getVisibility());
        assertEquals("User", ((TextView) view(R.id.Titlebar_name)).getText().toString());
    }
}
