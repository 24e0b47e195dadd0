/*
 * Checks which files the share port announces: its first line is the device model followed by each
 * shared path, each ending in a comma. Sharing selected files through More adds them, a file
 * shared twice appears once and a folder is refused. The list survives an activity recreate, a
 * shared file moved to the bin drops out, and unshare leaves only the model.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import soldarix.computerlauncher.R;

import java.io.File;

public class NetworkShareTest extends NetworkTestBase {

    @Test
    public void selectedFilesAreSharedKeptOverRestartAndUnshared() throws Exception {
        File a = write(home, "a.txt", "A");
        File b = write(home, "b.txt", "B");
        write(new File(home, "Docs"), "c.txt", "C");
        String name = android.os.Build.MODEL;
        open("This PC", null);
        share("a.txt", "b.txt");
        assertEquals("Selected files shared on Network", toast());
        served("served", name + "," + a + "," + b + ",");

        share("a.txt"); // sharing again lists it once
        share("Docs");
        assertEquals("Folder cannot be shared on Network", toast());
        // Sharing a.txt again moves it after b.txt rather than adding a second entry.
        served("served once, no folder", name + "," + b + "," + a + ",");

        // recreate builds a new activity instance, so main must be reassigned to it.
        main = controller.recreate().get();
        open("This PC", null);
        served("served after restart", name + "," + b + "," + a + ",");

        listHome();
        select("a.txt");
        click(R.id.delete_btn);
        waitFor("moved to the bin", () -> !a.exists());
        served("no longer served", name + "," + b + ",");

        more(R.id.network_unshare);
        assertEquals("All files are unshared", toast());
        served("nothing served", name + ",");
    }

    /** Waits until the share port answers the expected line. */
    private void served(String what, String expected) throws InterruptedException {
        // The share server answers on its own thread, so the port is polled until the line matches
        // or waitFor times out.
        waitFor(what, () -> expected.equals(answer()));
    }

    /**
     * A failed connection yields the exception text, which cannot match an expected line starting
     * with the model, so polling simply goes on.
     */
    private static String answer() {
        try {
            return shareAnswer();
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
