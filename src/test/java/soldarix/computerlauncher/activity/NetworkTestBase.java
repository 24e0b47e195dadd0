package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import quarivia.GridItem;
import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import quarivia.ShareServer;

/**
 * The launcher started as a user starts it, on a Wi-Fi network that is this machine's loopback:
 * the phone has the loopback address + 1 in a 4-address network, so the LAN scan finds the
 * launcher's own servers at the loopback address.
 */
public abstract class NetworkTestBase extends MainActivityTestBase {
    FileBrowserFragment fragment;
    File home;

    @Override
    void launch() {
        home = Environment.getExternalStorageDirectory();
        try {
            byte[] ip = InetAddress.getLoopbackAddress().getAddress();
            ip[3]++;
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByAddress(ip));
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = littleEndian(ip);
            dhcp.netmask = littleEndian(new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 252});
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setConnectionInfo(info);
            shadowOf(wifi).setDhcpInfo(dhcp);
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        super.launch();
    }

    private static int littleEndian(byte[] b) {
        return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[0] & 0xff);
    }

    void openThisPc() {
        main.openItem(new GridItem("This PC", false, 0, main.getPackageName(), false), null);
        fragment = (FileBrowserFragment) main.getFragmentManager().findFragmentById(R.id.expandedPanel);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; background threads are real. The looper's
     * clock moves 20 ms per turn, so the explorer's short delays pass while its 5 s LAN
     * connection timer does not run out.
     */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Network > FTP (1) or LAN (2) in the side list. */
    void network(int child) {
        ExpandableListView list = view(R.id.network_listview);
        list.expandGroup(0);
        list.performItemClick(null, child, child);
        idle();
    }

    /** Long-presses the named rows of the file list. */
    void select(String... names) {
        ListView list = view(R.id.listView);
        for (String name : names) {
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (((FileItem) list.getAdapter().getItem(p)).getName().equals(name)) {
                    list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p);
                }
            }
        }
    }

    void more(int item) {
        click(R.id.more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        idle();
    }

    /** Local Drive (C:), then the named files shared through More. */
    void share(String... names) throws InterruptedException {
        listHome();
        select(names);
        more(R.id.network_share);
    }

    /** What the share port of this machine answers, as a peer's probe reads it. */
    static String shareAnswer() throws IOException {
        try (Socket s = new Socket(LOOPBACK, ShareServer.PORT)) {
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    /** Local Drive (C:), waiting for its fresh listing (new items, not the ones shown before). */
    void listHome() throws InterruptedException {
        ListView list = view(R.id.listView);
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Network > LAN, and the scan and probe finished. */
    void scanLan() throws InterruptedException {
        ShadowToast.reset();
        network(2);
        waitFor("LAN scan", () -> shown(R.id.lan_ll) && !fragment.progressDialog.isShowing());
    }

    void okLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
