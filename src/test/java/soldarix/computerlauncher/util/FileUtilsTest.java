/*
 * Checks under Robolectric that FileUtils tells images and videos apart by file extension, and
 * that getFileSummary counts a folder's entries on disk or shows a file item's size and modified
 * date. The activity gives the Context that the video check and the summaries take, and the
 * TemporaryFolder rule gives each test a fresh folder.
 */
package soldarix.computerlauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldarix.computerlauncher.FileItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fileKindsComeFromTheMimeTypeOfTheExtension() {
        // An upper-case extension must still be recognised.
        assertTrue(FileUtils.isImageFile(new File("a.JPG")));
        assertTrue(FileUtils.isVideoFile(activity, new File("b.mkv")));
        // A bare name "png" has no dot, so it must not count as an image.
        assertFalse(FileUtils.isImageFile(new File("png")) || FileUtils.isVideoFile(activity, new File("c.txt")));
    }

    @Test
    public void summariesCountAFoldersItemsAndGiveAFilesSizeAndDate() throws IOException {
        File folder = tmp.newFolder("f");
        assertEquals("0 items", FileUtils.getFileSummary(new FileItem(folder.getPath()), activity));
        File file = new File(folder, "g.bin");
        file.createNewFile();
        // After one file is created, the count reads "1 item", in the singular.
        assertEquals("1 item", FileUtils.getFileSummary(new FileItem(folder.getPath()), activity));

        // as the folder listing gives them
        FileItem item = new FileItem(file.getPath());
        Date date = new Date(1714571100000L);
        item.setModifiedDate(date);
        // The expected text is formatted in the default time zone, so it matches wherever the test
        // runs, but its pattern and US locale must match those that FileUtils uses.
        String when = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(date);
        // The file on disk is empty, so a summary of "700 B" shows that the item's own size is
        // used and not the file's length.
        item.setSize(700);
        assertEquals("700 B | " + when, FileUtils.getFileSummary(item, activity));
        item.setSize(1536);
        // 1536 / 1024 = 1.5, while 700 stays below 1024 and is shown in bytes.
        assertEquals("1.5 KB | " + when, FileUtils.getFileSummary(item, activity));
    }
}
