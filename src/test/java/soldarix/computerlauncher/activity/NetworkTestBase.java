package soldarix.computerlauncher.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import soldarix.computerlauncher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import quarivia.ShareServer;

/**
 * The launcher started as a user starts it, then (as at boot) joined to a Wi-Fi network that is
 * this machine's loopback: the phone has the loopback address + 1 in a 4-address network, so the
 * LAN scan finds the launcher's own servers at the loopback address.
 */
public abstract class NetworkTestBase extends FileExplorerBaseTest {
    /**
     * The phone's Wi-Fi address: loopback + 1, for example 127.0.0.2.
     */
    String phoneAddress;

    @Override
    void launch() {
        super.launch();
        try {
            byte[] ip = InetAddress.getLoopbackAddress().getAddress();
            ip[3]++;
            phoneAddress = InetAddress.getByAddress(ip).getHostAddress();
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByAddress(ip));
            DhcpInfo dhcp = new DhcpInfo();
            // DhcpInfo keeps addresses as ints with the first octet in the low byte.
            dhcp.ipAddress = littleEndian(ip);
            dhcp.netmask = littleEndian(new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 252});
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setConnectionInfo(info);
            shadowOf(wifi).setDhcpInfo(dhcp);
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    private static int littleEndian(byte[] b) {
        return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[0] & 0xff);
    }

    /** Network tasks run on their own threads, as on a device. */
    @Override
    void runTasksAtOnce() {
    }

    /** Lets what is due now run; the looper's clock stands still. */
    @Override
    void settle() {
        // Runs only what is due now, without moving time, so timers such as the 5 s LAN connection
        // timer never fire during a settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Network > FTP (1) or LAN (2) in the side list. */
    void network(int child) {
        ExpandableListView list = view(R.id.network_listview);
        // Group 0 is Network. It must be expanded before its children can be clicked.
        list.expandGroup(0);
        list.performItemClick(null, child, child);
        settle();
    }

    /** Local Drive (C:), then the named files shared through More. */
    void share(String... names) throws InterruptedException {
        listHome();
        select(names);
        more(R.id.network_share);
    }

    /** What the share port of this machine answers, as a peer's probe reads it. */
    static String shareAnswer() throws IOException {
        // Reads the first line the share port sends. A closed port throws IOException.
        try (Socket s = new Socket(LOOPBACK, ShareServer.PORT)) {
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    /** Local Drive (C:), waiting for its fresh listing (new items, not the ones shown before). */
    void listHome() throws InterruptedException {
        ListView list = view(R.id.listView);
        // The first item is remembered by identity, so the wait ends only when the adapter holds a
        // new listing.
        Object shown = list.getAdapter().getCount() > 0 ? list.getAdapter().getItem(0) : null;
        click(R.id.c_drive);
        waitFor("home listed", () -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != shown);
    }

    int count(int listId) {
        return ((ListView) view(listId)).getAdapter().getCount();
    }

    String row(int listId, int position, int textId) {
        ListView list = view(listId);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    void tapRow(int listId, int position) {
        ListView list = view(listId);
        // Passes a real row view, since the list's click handling reads the tapped row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Network > LAN, and the scan and probe finished. */
    void scanLan() throws InterruptedException {
        // Cleared so toast() after the scan reads only the scan's own toast.
        ShadowToast.reset();
        network(2);
        waitFor("LAN scan", () -> shown(R.id.lan_ll) && !fragment.progressDialog.isShowing());
    }

}
