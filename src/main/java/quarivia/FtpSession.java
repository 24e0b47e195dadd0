package quarivia;

import android.app.Activity;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An anonymous FTP session with a peer's server (the explorer's LAN and FTP client panes).
 */
public class FtpSession {
    private static final String TAG = "FtpSession";
    /** What the last connect attempt came to, shown to the user. */
    public static String connectionMessage;

    public FTPClient client = new FTPClient();

    public boolean connect(String host, int port) {
        try {
            client.connect(host, port);
            // A server that accepts the TCP connection can still refuse in its greeting. Only a
            // 2xx reply goes on.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                connectionMessage = "Server refused the connection: " + client.getReplyString();
                client.disconnect();
                return false;
            }
            // Anonymous login with the customary e-mail-style password.
            if (!client.login("anonymous", "anonymous@")) {
                connectionMessage = "Login refused: " + client.getReplyString();
                client.disconnect();
                return false;
            }
            // Passive mode makes the client open the data connections, which gets through NAT and
            // firewalls on the device side.
            client.enterLocalPassiveMode();
            // Binary type keeps file bytes unchanged. The default ASCII type can rewrite line
            // endings.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            connectionMessage = "Connected to " + host + ":" + port;
            return true;
        } catch (IOException e) {
            connectionMessage = "Could not connect to " + host + ":" + port + " (" + e + ")";
            Log.e(TAG, connectionMessage);
            return false;
        }
    }

    public void changeDirectory(String path) {
        try {
            // Both a refused reply and an I/O error leave the working directory as it was.
            // currentPath shows where the session really is.
            client.changeWorkingDirectory(path);
        } catch (IOException e) {
            Log.e(TAG, "CWD " + path + " failed", e);
        }
    }

    /** The server's working directory, or null when it cannot be read. */
    public String currentPath() {
        try {
            return client.printWorkingDirectory();
        } catch (IOException e) {
            Log.e(TAG, "PWD failed", e);
            return null;
        }
    }

    /** The entries of path as "file:<name>" or "directory:<name>"; none when it cannot be listed. */
    public String[] listNames(String path) {
        List<String> names = new ArrayList<>();
        try {
            for (FTPFile file : client.listFiles(path)) {
                // Lines the list parser cannot read come back as null entries and are skipped.
                if (file == null) {
                    continue;
                }
                names.add((file.isDirectory() ? "directory:" : "file:") + file.getName());
            }
        } catch (IOException e) {
            Log.e(TAG, "LIST " + path + " failed", e);
        }
        // Never null. An error gives an empty array.
        return names.toArray(new String[0]);
    }

    /** Stores the local file as name in remoteDir; true when the server took it. */
    public boolean upload(String localPath, String name, String remoteDir, Activity activity) throws IOException {
        // Joins with exactly one slash: "/pub" and "/pub/" with "a.txt" both give "/pub/a.txt".
        String target = remoteDir.endsWith("/") ? remoteDir + name : remoteDir + "/" + name;
        try (InputStream in = new FileInputStream(localPath)) {
            // The local stream closes once storeFile returns or throws.
            return client.storeFile(target, in);
        }
    }

    public void disconnect() {
        try {
            client.disconnect();
        } catch (IOException e) {
            Log.w(TAG, "Disconnect failed", e);
        }
    }
}
