package quarivia;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import soldarix.computerlauncher.activity.FileBrowserFragment;

/**
 * Searches an IPv4 range for devices whose share port answers. Each one found goes to
 * fragment.addHost on the main thread, in address order; at the end fragment.stopDiscovering()
 * runs there too.
 */
public class LanScanTask extends AsyncTask<Void, String, Void> {
    /**
     * With 32 threads, the 253 other hosts of a /24 take 8 rounds of 300 ms, about 2.4 s when none
     * answer.
     */
    private static final int CONNECT_TIMEOUT_MS = 300;
    private static final int THREADS = 32;

    private final FileBrowserFragment fragment;
    /**
     * 0 means there is no Wi-Fi address, and then doInBackground returns at once.
     */
    private long own;
    private long first;
    private long last;

    public LanScanTask(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    /** Addresses as unsigned 32-bit numbers (a.b.c.d is a<<24|b<<16|c<<8|d); own is left out. */
    public void setRange(long own, long first, long last) {
        this.own = own;
        this.first = first;
        this.last = last;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a Wi-Fi address there is no network to search.
        if (own == 0) {
            return null;
        }
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        try {
            List<String> addresses = new ArrayList<>();
            List<Future<Boolean>> answers = new ArrayList<>();
            // Every address is submitted first, so all probes run in parallel. The loop stops
            // submitting once the task is cancelled.
            for (long ip = first; ip <= last && !isCancelled(); ip++) {
                if (ip == own) {
                    continue;
                }
                final String address = toAddress(ip);
                addresses.add(address);
                answers.add(pool.submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return answers(address);
                    }
                }));
            }
            // Results are read in submission order, so hosts appear in address order. A slow early
            // address holds back the later ones.
            for (int i = 0; i < answers.size() && !isCancelled(); i++) {
                if (answers.get(i).get()) {
                    publishProgress(addresses.get(i));
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            // Cancelled: the hosts found so far stay.
        } finally {
            // Interrupts probes that are still queued or running after a cancel. After a normal
            // end, none are left.
            pool.shutdownNow();
        }
        return null;
    }

    private static boolean answers(String address) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, ShareServer.PORT), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The number as a dotted address, a.b.c.d. */
    public static String toAddress(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }

    @Override
    protected void onProgressUpdate(String... found) {
        for (String address : found) {
            fragment.addHost(new HostEntry(address));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Not called after a cancel, because AsyncTask then runs onCancelled instead.
        fragment.stopDiscovering();
    }
}
