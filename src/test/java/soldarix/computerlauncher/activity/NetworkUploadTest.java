/*
 * Checks uploading to a LAN peer. After sharing a file and connecting to this machine's own peer,
 * Upload starts a chooser, and two picks are fed back as results to that chooser intent. A content
 * URI with no file path is refused with a toast. A file URI is sent to the peer's FTP root, after
 * which the remote listing is refreshed.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import soldarix.computerlauncher.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class NetworkUploadTest extends NetworkTestBase {

    @Test
    public void uploadSendsAFilePickedAtAHumanPaceToPeerRoot() throws Exception {
        write(home, "shared.txt", "s");
        // The nanoTime in the name keeps the target from matching a file left behind by an earlier
        // run.
        File picked = write(new File(home, "Documents"), "up-" + System.nanoTime() + ".txt", "uploaded");
        // The peer's FTP root is the first folder of its storage path.
        String path = home.getAbsolutePath();
        // The peer's root is the first folder of the storage path: for /r/x/y the file should land
        // at /r/ plus its name.
        File landed = new File(path.substring(0, path.indexOf('/', 1)), picked.getName());
        open("This PC", null);
        share("shared.txt");
        scanLan();
        tapRow(R.id.lv_lan, 0);
        waitFor("connected", () -> shown(R.id.ftp_client_display_ll));

        // Empties the queue of started-for-result intents so the next one read is the chooser.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drop what was started before
        }
        click(R.id.upload);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Advances the looper clock 6 s, past the 5 s LAN connection timer, so the connection must
        // survive a slow pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the pick takes a while
        ShadowToast.reset();
        try {
            // A provider that gives no file path: nothing to upload, and the explorer stays up.
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.docs/document/1")));
            assertEquals("This file cannot be uploaded", toast());
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // 8 is the byte length of "uploaded".
            waitFor("uploaded", () -> landed.exists() && landed.length() == 8);
            assertEquals("uploaded", new String(Files.readAllBytes(landed.toPath()), "UTF-8"));
            waitFor("listing refreshed", () -> "Updated".equals(toast()));
            // After the refresh, the remote listing's first row is still shared.txt.
            assertEquals("shared.txt", row(R.id.contentList, 0, R.id.item_txtName));
        } finally {
            // The landed file sits outside the test's home folder, so it is deleted here even when
            // an assertion fails.
            landed.delete();
        }
    }
}
