/*
 * Exercises the explorer's More menu. It covers zipping a file and a folder tree, leaving no
 * archive when a member cannot be read, and unzipping into the current folder. It checks that an
 * entry whose path climbs out of the target is not written, that a file is shared through a
 * chooser, and that a desktop shortcut is created only once. The setup builds every fixture on
 * disk before opening the C drive: a dangling symbolic link makes Broken unreadable, and bad.zip
 * is written by hand with one plain entry and one entry starting with ../.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import soldarix.computerlauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileExplorerMoreTest extends FileExplorerBaseTest {

    /**
     * Collects every entry name of an archive and sorts them, so comparisons don't depend on the
     * order entries were written.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void zipUnzipShareAndDesktopShortcut() throws Exception {
        write(home, "n.txt", "note");
        File pics = new File(home, "Pics");
        write(pics, "a.txt", "a");
        write(new File(pics, "Sub"), "b.txt", "b");
        File broken = new File(home, "Broken");
        write(broken, "a.txt", "a");
        // The link points at a file that is never created, so reading through it fails when Broken
        // is zipped.
        Files.createSymbolicLink(new File(broken, "gone.txt").toPath(), new File(home, "gone.txt").toPath());
        File out = new File(home, "Out");
        out.mkdirs();
        File bad = new File(home, "bad.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
            // Each entry holds a single byte; the second name reaches one level above whatever
            // folder it is extracted into.
            for (String name : new String[]{"good.txt", "../outside.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
            }
        }
        open("This PC", null);
        click(R.id.c_drive);

        select("n.txt");
        // With one item selected, every toolbar action and the More button must be reachable
        // before the menu is used.
        assertReachable(R.id.copy_btn, R.id.cut_btn, R.id.paste_btn, R.id.delete_btn, R.id.rename_btn, R.id.property_btn, R.id.more);
        more(R.id.zip);
        // Zipping a single file gives an archive named after it, holding just that one entry.
        assertEquals(Collections.singletonList("n.txt"), entries(new File(home, "n.zip")));
        select("Pics");
        more(R.id.zip);
        assertTrue(names().containsAll(List.of("n.zip", "Pics.zip")));
        select("Broken");
        more(R.id.zip);
        assertFalse("a file that cannot be read leaves no partial archive", new File(home, "Broken.zip").exists());
        // Unzipped in another folder, the archive gives the folder's tree back.
        Files.copy(new File(home, "Pics.zip").toPath(), new File(out, "Pics.zip").toPath());
        // Unzipping happens in the folder being viewed, so Out is opened first.
        tap("Out");
        select("Pics.zip");
        more(R.id.unzip);
        assertEquals(List.of("Sub", "a.txt", "Pics.zip"), names());
        assertEquals("b", new String(Files.readAllBytes(new File(out, "Sub/b.txt").toPath()), "UTF-8"));
        // Returns to the C drive, where bad.zip lies, so its good entry is extracted into home.
        click(R.id.c_drive);

        select("bad.zip");
        more(R.id.unzip);
        assertTrue(new File(home, "good.txt").exists());
        // The parent of home is where ../outside.txt would land if the entry were honoured.
        assertFalse("refused", new File(home.getParentFile(), "outside.txt").exists());
        assertTrue(names().contains("good.txt"));

        // Drains earlier started intents so the next one read is the share chooser.
        while (started() != null) {
            // drop what the launcher started before
        }
        select("n.txt");
        more(R.id.share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the file URI of n.txt itself, carried by a send intent wrapped in
        // the chooser.
        assertEquals(Uri.fromFile(new File(home, "n.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        select("Pics");
        more(R.id.rl_createShortcut);
        assertEquals("Shortcut created.!", toast());
        // A second shortcut for the same folder is refused rather than added again.
        select("Pics");
        more(R.id.rl_createShortcut);
        assertEquals("Shortcut is already present.!", toast());
    }
}
