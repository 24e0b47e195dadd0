/*
 * Checks the explorer's FTP server end to end. From This PC, Network > FTP shows the server panel,
 * and Start shows an ftp URL built from the phone's Wi-Fi address and the server port. A real
 * Apache Commons Net client on loopback then lists and downloads a file written to storage.
 * Pressing the same button again stops the server, after which a connection is refused.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;

import soldarix.computerlauncher.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkFtpServerTest extends NetworkTestBase {

    @Test
    public void startServesStorageOverFtpAndStopEndsIt() throws Exception {
        write(home, "notes.txt", "hello over ftp");
        open("This PC", null);
        // Child 1 of the Network group is FTP.
        network(1);
        assertTrue(shown(R.id.ftp_server_main_ll));
        click(R.id.startServer);
        String url = ((TextView) view(R.id.ftp_server_link)).getText().toString();
        assertEquals(main.ftpUrl, url);
        assertEquals("ftp://" + phoneAddress + ":" + MainActivity.ftpPort, url);
        assertEquals("Stop", ((Button) view(R.id.startServer)).getText().toString());

        // The server's root is the first folder of the storage path.
        String path = home.getAbsolutePath();
        // Drops the first path segment, since the server's root sits there: for a home of /r/x/y,
        // dir is /x/y.
        String dir = path.substring(path.indexOf('/', 1));
        FTPClient ftp = new FTPClient();
        ftp.connect(LOOPBACK, Integer.parseInt(MainActivity.ftpPort));
        // The server must accept an anonymous login.
        assertTrue(ftp.login("anonymous", "guest@"));
        // In passive mode the client opens each data connection itself, to the port the server
        // announces.
        ftp.enterLocalPassiveMode();
        // Binary type keeps the downloaded bytes unchanged.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        List<String> names = new ArrayList<>();
        for (FTPFile f : ftp.listFiles(dir)) {
            names.add(f.getName());
        }
        // The listed names are the failure message, so a miss shows what the server returned.
        assertTrue(names.toString(), names.contains("notes.txt"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile(dir + "/notes.txt", got));
        assertEquals("hello over ftp", got.toString("UTF-8"));
        ftp.logout();
        ftp.disconnect();

        // The second click stops the server and the button reads Start again; a fresh connect to
        // the port must then throw IOException.
        click(R.id.startServer);
        assertEquals("Start", ((Button) view(R.id.startServer)).getText().toString());
        try {
            new FTPClient().connect(LOOPBACK, Integer.parseInt(MainActivity.ftpPort));
            fail("the FTP server still answers after Stop");
        } catch (IOException expected) {
            // stopped
        }
    }
}
