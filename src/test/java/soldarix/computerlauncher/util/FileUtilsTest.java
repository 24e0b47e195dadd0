package soldarix.computerlauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.activity.FileBrowserFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fileKindsComeFromTheExtensionOrItsMimeType() {
        for (String name : new String[]{"a.jpg", "b.JPEG", "c.png", "d.webp"}) {
            assertTrue(name, FileUtils.isImageFile(new File(name)));
        }
        for (String name : new String[]{"a.mp4", "b.MKV", "c.3gp"}) {
            assertTrue(name, FileUtils.isVideoFile(activity, new File(name)));
        }
        for (String name : new String[]{"a.txt", "png", "b.mp4.txt"}) {
            assertFalse(name, FileUtils.isImageFile(new File(name)) || FileUtils.isVideoFile(activity, new File(name)));
        }
        // not in the extension lists: known through their MIME types
        assertTrue(FileUtils.isImageFile(new File("scan.tiff")));
        assertTrue(FileUtils.isVideoFile(activity, new File("clip.mpg")));
    }

    @Test
    public void summariesCountAFoldersItemsAndGiveAFilesSizeAndDate() throws IOException {
        File folder = tmp.newFolder("f");
        assertEquals("0 items", FileUtils.getFileSummary(new FileItem(folder.getPath()), activity));
        new File(folder, "one").createNewFile();
        assertEquals("1 item", FileUtils.getFileSummary(new FileItem(folder.getPath()), activity));
        new File(folder, "two").mkdir();
        assertEquals("2 items", FileUtils.getFileSummary(new FileItem(folder.getPath()), activity));

        File file = tmp.newFile("g.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[700]);
        }
        Date date = new Date(1714571100000L);
        file.setLastModified(date.getTime());
        String when = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(date);
        assertEquals("700 B | " + when, FileUtils.getFileSummary(new FileItem(file.getPath()), activity));
        FileItem item = new FileItem(file.getPath());
        item.setSize(1536);
        item.setModifiedDate(new Date(0));
        assertEquals("1.5 KB | " + FileUtils.formatDate(new Date(0)), FileUtils.getFileSummary(item, activity));
        item.setSize(3L << 30);
        assertTrue(FileUtils.getFileSummary(item, activity).startsWith("3.0 GB | "));
    }

    @Test
    public void copyPutsModeZeroAndCutModeOneOnTheClipboard() {
        File file = new File("/x/a.txt");
        FileDialogs.copyFiles(false, file, activity);
        assertSame(file, FileUtils.getClipboardFile());
        assertEquals(0, FileUtils.getClipboardMode());
        FileDialogs.cutFiles(true, file, activity);
        assertEquals(1, FileUtils.getClipboardMode());
    }

    private File zipOf(String entry) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(7);
        }
        return zip;
    }

    @Test
    public void unzipKeepsEveryEntryInsideTheTargetFolder() throws IOException {
        File out = tmp.newFolder("out");
        FileBrowserFragment.unzipFile(zipOf("sub/ok.txt"), out);
        assertTrue(new File(out, "sub/ok.txt").exists());
        for (String entry : new String[]{"../evil.txt", "sub/../../evil.txt", "../out2/evil.txt", "/../evil.txt"}) {
            try {
                FileBrowserFragment.unzipFile(zipOf(entry), out);
                fail(entry);
            } catch (IOException expected) {
                assertFalse(entry, new File(tmp.getRoot(), "evil.txt").exists() || new File(tmp.getRoot(), "out2").exists());
            }
        }
    }
}
