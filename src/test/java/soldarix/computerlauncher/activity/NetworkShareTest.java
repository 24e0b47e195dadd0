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
        openThisPc();
        share("a.txt", "b.txt");
        assertEquals("Selected files shared on Network", toast());
        String both = name + "," + a + "," + b + ",";
        waitFor("served", () -> both.equals(answer()));

        share("a.txt"); // sharing again lists it once
        share("Docs");
        assertEquals("Folder cannot be shared on Network", toast());
        waitFor("served once, no folder", () -> (name + "," + b + "," + a + ",").equals(answer()));

        main = controller.recreate().get();
        openThisPc();
        waitFor("served after restart", () -> (name + "," + b + "," + a + ",").equals(answer()));

        click(R.id.c_drive);
        waitFor("listed", () -> count(R.id.listView) > 0);
        select("a.txt");
        click(R.id.delete_btn);
        waitFor("moved to the bin", () -> !a.exists());
        waitFor("no longer served", () -> (name + "," + b + ",").equals(answer()));

        more(R.id.network_unshare);
        assertEquals("All files are unshared", toast());
        waitFor("nothing served", () -> (name + ",").equals(answer()));
    }

    private static String answer() {
        try {
            return shareAnswer();
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
