/*
 * Follows a LAN session from scan to download. A file is shared, the scan finds this machine's
 * share server on loopback and names it by device model, and tapping the device connects and lists
 * the file. Confirming the download writes the file into the app-named downloads folder under
 * home. A second peer whose listing holds the name .. gets nothing written, and disconnecting with
 * no peer left ends in an empty scan.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;

import quarivia.ShareServer;
import soldarix.computerlauncher.R;

import java.io.File;
import java.nio.file.Files;

public class NetworkLanTest extends NetworkTestBase {

    @Test
    public void lanListsDevicesTheirFilesAndDownloadsIntoTheDownloadsFolder() throws Exception {
        write(home, "song.txt", "la la");
        open("This PC", null);
        share("song.txt");

        scanLan();
        assertEquals(1, count(R.id.lv_lan));
        // The device row reads the model with the loopback address in brackets.
        assertEquals(Build.MODEL + " (" + LOOPBACK + ")", row(R.id.lv_lan, 0, R.id.list));

        tapRow(R.id.lv_lan, 0);
        // Connecting runs on its own thread, so the test polls until the FTP client panel shows;
        // the LAN panel must be hidden by then.
        waitFor("connected", () -> shown(R.id.ftp_client_display_ll));
        assertFalse(shown(R.id.lan_ll));
        assertReachable(R.id.getContent, R.id.upload, R.id.disconnect);
        assertEquals(1, count(R.id.contentList));
        assertEquals("song.txt", row(R.id.contentList, 0, R.id.item_txtName));

        tapRow(R.id.contentList, 0);
        ok(dialog());
        File downloads = new File(home, main.getString(R.string.app_name) + "-downloads");
        File got = new File(downloads, "song.txt");
        // 5 is the byte length of "la la", so the wait ends only once the whole file is written.
        waitFor("downloaded", () -> got.exists() && got.length() == 5);
        assertEquals("la la", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
        waitFor("download told", () -> main.getString(R.string.Download_success).equals(toast()));

        // A peer that offers a name leading out of the downloads folder gets nothing written.
        ShareServer peer = new ShareServer(main, new File(home, "..").getPath() + ",");
        // Scanning again reaches the new peer, whose listing shows only the name ".." in its first
        // row.
        scanLan();
        tapRow(R.id.lv_lan, 0);
        waitFor("connected again", () -> shown(R.id.ftp_client_display_ll));
        assertEquals("..", row(R.id.contentList, 0, R.id.item_txtName));
        tapRow(R.id.contentList, 0);
        ok(dialog());
        // The download is reported as failed, and the downloads folder still holds just song.txt.
        waitFor("refused", () -> main.getString(R.string.Download_failed).equals(toast()));
        assertEquals(1, downloads.list().length);

        // With the peer stopped, disconnect returns to the LAN panel and scans again; finding no
        // device, it toasts that and leaves the list empty.
        peer.stop();
        click(R.id.disconnect);
        waitFor("LAN scan", () -> shown(R.id.lan_ll) && !fragment.progressDialog.isShowing());
        assertEquals("No network devices found", toast());
        assertEquals(0, count(R.id.lv_lan));
    }
}
