package quarivia;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks each address's share port for its answer line ("name,path,path,..."). The callback gets one
 * result per address, in order, on the main thread; a host that fails gives
 * an IOException's text.
 */
public class HostProbeTask extends AsyncTask<Void, Void, List<String>> {
    /**
     * Used for both connect and read, so one silent host can take up to 6 s. Hosts are probed one
     * after another.
     */
    private static final int TIMEOUT_MS = 3000;

    private final List<String> addresses;
    private final HostProbeCallback callback;

    public HostProbeTask(List<String> addresses, HostProbeCallback callback) {
        this.addresses = addresses;
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> results = new ArrayList<>();
        for (String address : addresses) {
            results.add(probe(address));
        }
        return results;
    }

    private static String probe(String address) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, ShareServer.PORT), TIMEOUT_MS);
            // Without a read timeout, a host that accepts but never writes would block readLine
            // forever.
            socket.setSoTimeout(TIMEOUT_MS);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Only the first line counts.
            String line = in.readLine();
            // An end of stream before any line is reported like any other failure.
            if (line == null) {
                throw new IOException("no answer from " + address);
            }
            return line;
        } catch (IOException e) {
            // Always names IOException, which is how the explorer tells failed hosts apart.
            return e.getClass() == IOException.class ? e.toString() : new IOException(e).toString();
        }
    }

    @Override
    protected void onPostExecute(List<String> results) {
        // Runs on the main thread, once, after every address has been probed.
        callback.onProbed(results);
    }
}
