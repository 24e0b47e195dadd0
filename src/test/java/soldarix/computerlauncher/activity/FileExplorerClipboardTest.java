/*
 * Drives the file explorer through copy, cut and paste on the C drive, checking the disk, the
 * listing and the toasts after each step. A copy pasted inside Dest duplicates a file and a folder
 * tree while the sources stay. A cut pasted the same way moves the file. A cut pasted back into
 * the file's own folder leaves it where it is. One more paste after that gets a toast asking for a
 * selection instead of a confirmation dialog.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import soldarix.computerlauncher.R;

import java.io.File;
import java.util.Arrays;

public class FileExplorerClipboardTest extends FileExplorerBaseTest {

    @Test
    public void copyAndCutLandInTheCurrentFolderAndAnEmptyPasteSaysSo() throws Exception {
        write(home, "a.txt", "aa");
        write(home, "b.txt", "bb");
        write(new File(home, "Box"), "c.txt", "cc");
        File dest = new File(home, "Dest");
        dest.mkdirs();
        open("This PC", null);
        click(R.id.c_drive);

        select("a.txt", "Box");
        click(R.id.copy_btn);
        tap("Dest");
        click(R.id.paste_btn);
        assertEquals("Paste all selected items here?", shadowOf(dialog()).getMessage().toString());
        ok(dialog());
        assertEquals("Copy complete", toast());
        // The listing is Dest's, so only the two pasted items appear in it.
        assertEquals(Arrays.asList("Box", "a.txt"), names());
        // The folder is copied with its contents, not just as an empty directory.
        assertEquals("cc", read(new File(dest, "Box/c.txt")));
        assertTrue(new File(home, "a.txt").exists() && new File(home, "Box/c.txt").exists());

        click(R.id.back_btn);
        select("b.txt");
        click(R.id.cut_btn);
        tap("Dest");
        click(R.id.paste_btn);
        ok(dialog());
        assertEquals("Move complete", toast());
        assertEquals("bb", read(new File(dest, "b.txt")));
        assertFalse(new File(home, "b.txt").exists());
        select("b.txt"); // moved into the folder it lies in, it stays as it is
        click(R.id.cut_btn);
        click(R.id.paste_btn);
        ok(dialog());
        // Dest now holds a.txt from the copy and b.txt from the move, beside Box, and the
        // self-paste added nothing.
        assertEquals(Arrays.asList("Box", "a.txt", "b.txt"), names());

        click(R.id.paste_btn);
        assertEquals("Please select a file/folder to paste", toast());
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 text so pasted contents can be compared with what was
        // written.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
