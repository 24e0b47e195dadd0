/*
 * Runs the launcher's home screen. onCreate reads the desktop cells, start-menu app list, special
 * items, tiles and taskbar pins from ActiveAndroid tables and the package manager, then binds each
 * list to its adapter and wires the taskbar buttons. The listeners set here, and the public
 * methods, launch apps, open the explorer fragment in the panel, or edit the stored rows and
 * redraw. Screens started for a result come back through onActivityResult, which picks the action
 * by request code. A static reference to the live instance lets sendShortcutChangeBroadcast reload
 * the app list, and the FTP server handle is static as well.
 */
package soldarix.computerlauncher.activity;

import quarivia.AppEntry;
import quarivia.AppListElement;
import quarivia.AppsListAdapter2;
import quarivia.DesktopFolder;
import quarivia.DesktopShortcut;
import quarivia.FolderApp;
import quarivia.GridItem;
import quarivia.HiddenApp;
import quarivia.HomeItem;
import quarivia.HomeSectionAdapter;
import quarivia.IconGridAdapter;
import quarivia.LanScanTask;
import quarivia.NotificationAdapter;
import quarivia.NotificationItem;
import quarivia.RecentApp;
import quarivia.RecentAppsAdapter;
import quarivia.SectionHeader;
import quarivia.SectionedAdapter;
import quarivia.SectionedRecyclerAdapter;
import quarivia.SpecialItem;
import quarivia.SpecialItemsAdapter;
import quarivia.StartMenuApp;
import quarivia.TaskbarApp;
import quarivia.ThemeEntry;
import quarivia.WallpaperEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import soldarix.computerlauncher.FileExplorerApp;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.background.NotificationListener;
import soldarix.computerlauncher.util.FileUtils;
import soldarix.computerlauncher.util.SelectionHolder;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The HOME screen: desktop grid over the wallpaper, taskbar, start menu (app list, special items,
 * tiles), action centre, and the explorer panel holding FileBrowserFragment.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /** Request codes of the screens started for a result (FileUtils.requestTreeAccess uses FileUtils.REQUEST_TREE_ACCESS). */
    private static final int REQUEST_PICK_APP = 1;
    /**
     * Returning with RESULT_OK re-applies the taskbar and start-menu colours.
     */
    private static final int REQUEST_COLORS = 2;
    /**
     * Returning with RESULT_OK saves the static wallpaper bitmap.
     */
    private static final int REQUEST_WALLPAPER = 3;
    /**
     * Shares its result handling with REQUEST_COLORS.
     */
    private static final int REQUEST_THEME = 4;
    /**
     * Number of desktop cells. loadDesktop always builds exactly this many and skips saved rows
     * outside 0 to 19.
     */
    private static final int DESKTOP_CELLS = 20;
    /**
     * Tile slots per app section. loadSection fills slots 0 to 5 with empty tiles before placing
     * rows.
     */
    private static final int SECTION_SLOTS = 6;
    /**
     * ARGB colour string given to every tile.
     */
    private static final String TILE_COLOR = "#FF1E88E5";
    /** Type of an empty app tile: "empty:<position>:<section>". */
    private static final String EMPTY_TILE = "empty:";
    /**
     * openItem matches these names to open the explorer instead of launching an app. The first
     * four also seed the special grid.
     */
    private static final List<String> SYSTEM_ITEMS =
            Arrays.asList("This PC", "Recycle Bin", "User", "Network", "File Explorer");
    /**
     * Parallel to SYSTEM_ITEMS: loadDesktop takes name and icon with the same index, so both lists
     * must keep the same length and order.
     */
    private static final int[] SYSTEM_ICONS = {R.drawable.this_pc, R.drawable.recycle_bin,
            R.drawable.user, R.drawable.network_icon, R.drawable.file_explorer_small};

    /** Set by WallpaperActivity; applied and saved when it returns RESULT_OK. */
    public static Bitmap wallpaper;
    /** The port the FTP screen offers. */
    public static String ftpPort = "2121";
    /**
     * Set in onCreate. Cleared in onDestroy only while it still points at that instance, so a
     * newer activity created before the old one is destroyed keeps its reference.
     */
    private static MainActivity running;
    /**
     * Static, so one handle is shared by every instance. startFtpServer stops the old server
     * before storing a new one.
     */
    private static FtpServer ftpServer;

    public SharedPreferences.Editor prefsEditor;
    /**
     * Draws gridItems. refreshSystemItems resets its recycleBinEmpty flag after the explorer
     * closes.
     */
    public IconGridAdapter gridAdapter;
    /** The saved desktop cells, one per position. */
    public List<DesktopShortcut> dockItems;
    /**
     * Hidden by showExplorer while the explorer panel is shown.
     */
    public View mainLayout;
    public View expandedPanel;
    public View folderButton;
    public String ftpUrl;
    /** The LAN scan's own address, first and last address, as unsigned 32-bit numbers. */
    public long ownAddress, firstAddress, lastAddress;

    private SharedPreferences prefs;
    /**
     * One entry per desktop cell, and the index is the position. A free cell has an empty name and
     * an empty packageName.
     */
    private final ArrayList<GridItem> gridItems = new ArrayList<>();
    /**
     * Holds SectionHeader and AppEntry rows mixed together. launchApp(int) casts its row to
     * AppEntry, so it must be given an app row.
     */
    private final ArrayList<AppListElement> appListItems = new ArrayList<>();
    private final ArrayList<SpecialItem> specialItems = new ArrayList<>();
    private final ArrayList<HomeItem> lifeTiles = new ArrayList<>();
    private final ArrayList<HomeItem> appTiles = new ArrayList<>();
    private final ArrayList<HomeItem> playTiles = new ArrayList<>();
    private final ArrayList<NotificationItem> notificationItems = new ArrayList<>();
    /**
     * Replaced on every showRecentApps, so the removal loop in showRecentAppMenu edits the same
     * list the open dialog's adapter holds.
     */
    private ArrayList<RecentApp> recentItems = new ArrayList<>();
    private AppsListAdapter2 appsAdapter;
    /**
     * Null while loadTiles first runs in onCreate, which is why loadTiles checks it before
     * notifying.
     */
    private SectionedRecyclerAdapter tilesAdapter;
    private NotificationAdapter notificationAdapter;
    private RecentAppsAdapter recentAdapter;
    private View taskbar, startMenu, actionCentre;
    private LinearLayout taskbarApps;
    private ImageView wallpaperView;
    /** The blank cell the background popup was opened on; a desktop pick lands there. */
    private int pendingDesktopPosition;

    /** A closed dialog hides the system bars again. */
    private final DialogInterface.OnDismissListener restoreWindow = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dialogs can bring the system bars back, so each one's dismissal reapplies the
            // immersive flags.
            applyWindowFlags();
        }
    };

    /**
     * Handles each notification broadcast from NotificationListener. It adds the notification to
     * the action centre and raises the badge count of the matching desktop app cells.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("packageName");
            // Index 0 puts the newest notification at the top of the action centre.
            notificationItems.add(0, new NotificationItem((Bitmap) intent.getParcelableExtra("icon"),
                    intent.getStringExtra("title"), intent.getStringExtra("text")));
            notificationAdapter.notifyDataSetChanged();
            // Each app cell of that package gets one more count. A package on two cells raises
            // both, and non-app cells are skipped before their package is compared.
            for (GridItem item : gridItems) {
                if (item.isApp && item.packageName.equals(packageName)) {
                    item.notificationCount++;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From here on, sendShortcutChangeBroadcast may call loadAppList. That method checks for a
        // null appsAdapter, which is still null at this point.
        running = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        mainLayout = findViewById(R.id.mainLayout);
        expandedPanel = findViewById(R.id.expandedPanel);
        folderButton = findViewById(R.id.iv_folder);
        taskbar = findViewById(R.id.ll_taskbar);
        startMenu = findViewById(R.id.ll_start_menu);
        actionCentre = findViewById(R.id.ll_action_centre);
        taskbarApps = (LinearLayout) findViewById(R.id.ll_taskbar_apps);
        wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);

        // loadWallpaper and applyColors use wallpaperView, taskbar, startMenu and actionCentre, so
        // they must run after the lookups above.
        loadWallpaper();
        applyColors();

        GridView desktop = (GridView) findViewById(R.id.gv_desktop);
        // Icon-pack entries are read once and handed to the desktop adapter.
        List<ThemeEntry> themeEntries = new Select().from(ThemeEntry.class).execute();
        // gridItems must hold all 20 cells before the adapter is built over the same list.
        loadDesktop();
        // The bin's state is read once here. After that, only refreshSystemItems updates it.
        gridAdapter = new IconGridAdapter(this, gridItems, isRecycleBinEmpty(), desktop, themeEntries);
        desktop.setAdapter(gridAdapter);

        // Runs before appsAdapter exists, so loadAppList skips its notify step.
        loadAppList();
        appsAdapter = new AppsListAdapter2(this, appListItems);
        ((ListView) findViewById(R.id.lv_apps)).setAdapter(appsAdapter);

        loadSpecialItems();
        GridView specialGrid = (GridView) findViewById(R.id.gv_special_items);
        specialGrid.setAdapter(new SpecialItemsAdapter(this, specialItems));
        specialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpecialItem item = specialItems.get(position);
                // A special item without a class name counts as a non-app. So the seeded system
                // items open the explorer through openItem, and an item with a class name
                // launches.
                boolean isApp = item.className != null;
                openItem(new GridItem(item.name, isApp, item.packageName, item.className, false), null);
            }
        });

        // Fills SelectionHolder with the picture paths before the tiles are built.
        loadPictures();
        // Fills the three tile lists. The sections are then wrapped in this order: life at a
        // glance, apps, play and explore.
        loadTiles();
        List<SectionedAdapter> sections = new ArrayList<>();
        sections.add(new HomeSectionAdapter(this, "Life at a glance", lifeTiles));
        sections.add(new HomeSectionAdapter(this, getString(R.string.apps), appTiles));
        sections.add(new HomeSectionAdapter(this, getString(R.string.play_and_explore), playTiles));
        tilesAdapter = new SectionedRecyclerAdapter(sections);
        RecyclerView tiles = (RecyclerView) findViewById(R.id.rv_tiles);
        // One span, so the sectioned list is laid out as a single column.
        tiles.setLayoutManager(new GridLayoutManager(this, 1));
        tiles.setAdapter(tilesAdapter);
        // Must follow the creation of tilesAdapter, because the response handler notifies it.
        fetchWeather();

        notificationAdapter = new NotificationAdapter(this, notificationItems);
        ((ListView) findViewById(R.id.lv_notifications)).setAdapter(notificationAdapter);
        // Registered for the activity's whole lifetime and unregistered in onDestroy, not tied to
        // visibility.
        registerReceiver(notificationReceiver, new IntentFilter(NotificationListener.ACTION_POSTED));

        loadTaskbarApps();
        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the start menu closes the action centre, so these two buttons never show
                // both panels at once.
                actionCentre.setVisibility(View.GONE);
                startMenu.setVisibility(startMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the panel already holds an explorer fragment, it is shown again with its
                // state. Otherwise a new explorer opens on "File Explorer".
                if (getFragmentManager().findFragmentById(R.id.expandedPanel) != null) {
                    showExplorer();
                } else {
                    openExplorer("File Explorer", null);
                }
            }
        });
        findViewById(R.id.tv_recent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecentApps();
            }
        });
        findViewById(R.id.tv_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the start button: the action centre toggles and the start menu
                // closes.
                startMenu.setVisibility(View.GONE);
                actionCentre.setVisibility(actionCentre.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, since leaving the activity can restore the system bars.
        applyWindowFlags();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationReceiver);
        // Skipped when a newer instance has already replaced the reference.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Package added, removed or changed: the running launcher reloads its app list.
     */
    public static void sendShortcutChangeBroadcast(Context context, Intent intent) {
        // With no live activity there is no list to refresh, and the next onCreate reads the apps
        // afresh.
        if (running != null) {
            running.loadAppList();
        }
    }

    /** The Recycle Bin folder is missing or holds nothing. */
    public boolean isRecycleBinEmpty() {
        // File.list returns null for a missing or unreadable folder, and that case counts as
        // empty.
        String[] names = FileUtils.getRecycleBinDirectory().list();
        return names == null || names.length == 0;
    }

    /** Full screen, with the system bars hidden until swiped in. */
    public void applyWindowFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

////////////////////////////////////////////////////////
// Network
////////////////////////////////////////////////////////

    /**
     * (Re)starts the FTP server on the port: anonymous login with write permission, rooted at the
     * first folder of the external storage path.
     */
    public void startFtpServer(int port) {
        // Stopping first means a restart on a new port leaves only the new server held.
        stopFtpServer();
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(port);
            serverFactory.addListener("default", listenerFactory.createListener());
            ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
            connectionConfig.setAnonymousLoginEnabled(true);
            serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());
            BaseUser user = new BaseUser();
            user.setName("anonymous");
            String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Splitting an absolute path on '/' gives an empty first element, so index 1 is the
            // top folder. For example, /storage/emulated/0 gives the home /storage.
            user.setHomeDirectory("/" + storage.split("/")[1]);
            List<Authority> authorities = new ArrayList<>();
            // Grants the anonymous user write access as well as read.
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            // The user must be saved to the user manager before the server is created.
            serverFactory.getUserManager().save(user);
            ftpServer = serverFactory.createServer();
            ftpServer.start();
        } catch (Exception e) {
            // Any failure, such as the port being in use, is logged. The handle is dropped, so a
            // later stopFtpServer does nothing.
            Log.e(TAG, "FTP server did not start on port " + port, e);
            ftpServer = null;
        }
    }

    /** Stops the FTP server. */
    public void stopFtpServer() {
        if (ftpServer != null) {
            ftpServer.stop();
            ftpServer = null;
        }
    }

    /**
     * Works out the LAN scan range from the Wi-Fi address and netmask. The first host is the
     * network address plus one, and the last is the broadcast address minus one.
     */
    private void readNetworkAddresses() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiInfo gives the address as a little-endian int, which toAddress turns into a normal
        // big-endian number.
        long ip = toAddress(wifi.getConnectionInfo().getIpAddress());
        DhcpInfo dhcp = wifi.getDhcpInfo();
        long mask = toAddress(dhcp == null ? 0 : dhcp.netmask);
        ownAddress = ip;
        firstAddress = (ip & mask) + 1;
        lastAddress = (ip | ~mask & 0xffffffffL) - 1;
        ftpUrl = "ftp://" + LanScanTask.toAddress(ip) + ":" + ftpPort;
    }

    /** a.b.c.d held little-endian in an int -> a<<24|b<<16|c<<8|d. */
    private static long toAddress(int littleEndian) {
        return (littleEndian & 0xffL) << 24 | (littleEndian >> 8 & 0xffL) << 16
                | (littleEndian >> 16 & 0xffL) << 8 | (littleEndian >> 24 & 0xffL);
    }

////////////////////////////////////////////////////////
// Desktop
////////////////////////////////////////////////////////

    private GridItem blankCell() {
        // An empty name and package make the cell free for placeInGrid. When saved, its blank
        // label makes loadDesktop skip the row.
        return new GridItem("", false, R.drawable.transparent, "", false);
    }

    /** Reads the saved cells; the first start lays out the system items and saves them. */
    private void loadDesktop() {
        // Rows come in Position order, so a later row with the same position overwrites an earlier
        // one.
        List<DesktopShortcut> rows = new Select().from(DesktopShortcut.class).orderBy("Position").execute();
        gridItems.clear();
        // Starting with all cells blank means any position without a row stays empty.
        for (int i = 0; i < DESKTOP_CELLS; i++) {
            gridItems.add(blankCell());
        }
        // No rows at all means a first start. The five system items take cells 0 to 4 and are
        // saved at once, so later starts read them back.
        if (rows.isEmpty()) {
            for (int i = 0; i < SYSTEM_ITEMS.size(); i++) {
                gridItems.set(i, new GridItem(SYSTEM_ITEMS.get(i), false, SYSTEM_ICONS[i], getPackageName(), false));
            }
            // saveDesktopItems sets dockItems itself, so this path can return without the
            // assignment below.
            saveDesktopItems();
            return;
        }
        for (DesktopShortcut row : rows) {
            // saveDesktopItems writes a row for every cell, blanks included. The blank ones come
            // back here with empty labels and are skipped.
            if (row.position < 0 || row.position >= DESKTOP_CELLS || row.label.isEmpty()) {
                continue;
            }
            GridItem item = new GridItem(row.label, row.isApp, row.packageName, row.className, false);
            item.iconRes = row.iconRes;
            item.link = row.link;
            item.iconName = row.iconName;
            gridItems.set(row.position, item);
        }
        // Because saveDesktopItems writes one row per cell starting from 0, index i of this list
        // is normally the row of cell i.
        dockItems = rows;
    }

    /** Writes every desktop cell as a DesktopShortcut row (called from a worker thread too). */
    public synchronized void saveDesktopItems() {
        // Taken before the delete, so the previous removed flags can carry over to the rewritten
        // rows.
        List<DesktopShortcut> old = dockItems;
        List<DesktopShortcut> rows = new ArrayList<>();
        // The whole table is wiped and every cell rewritten, so afterwards it holds one row per
        // cell, in cell order.
        new Delete().from(DesktopShortcut.class).execute();
        for (int i = 0; i < gridItems.size(); i++) {
            GridItem item = gridItems.get(i);
            DesktopShortcut row = new DesktopShortcut();
            row.position = i;
            row.label = item.name;
            row.packageName = item.packageName;
            row.className = item.className;
            row.iconRes = item.iconRes;
            row.isApp = item.isApp;
            row.link = item.link;
            row.iconName = item.iconName;
            // A removed flag survives only on a cell that is still blank and was flagged at the
            // same index before. Placing any item in that cell clears it.
            row.removed = item.name.isEmpty() && old != null && i < old.size() && old.get(i).removed;
            row.save();
            rows.add(row);
        }
        dockItems = rows;
    }

    /** Puts the item into the first blank cell from position on (or else from the start). */
    public void placeInGrid(GridItem item, int position) {
        int target = -1;
        // Visits each cell once, wrapping around. For example, position 18 over 20 cells tries 18,
        // 19, 0, 1 and so on up to 17.
        for (int i = 0; i < gridItems.size() && target == -1; i++) {
            int p = (position + i) % gridItems.size();
            // Folder cells have an empty package but a name, so only truly blank cells match.
            if (gridItems.get(p).name.isEmpty() && gridItems.get(p).packageName.isEmpty()) {
                target = p;
            }
        }
        // When all 20 cells are taken, the item is dropped after a toast and nothing is saved.
        if (target == -1) {
            Toast.makeText(this, "The desktop is full", Toast.LENGTH_SHORT).show();
            return;
        }
        gridItems.set(target, item);
        gridAdapter.notifyDataSetChanged();
        saveDesktopItems();
    }

    /**
     * The explorer on the desktop's area, with the Wi-Fi addresses read as they are now; the
     * taskbar's explorer button returns to it.
     */
    private void openExplorer(String name, String path) {
        // Refreshes ownAddress, firstAddress, lastAddress and ftpUrl before the fragment is made.
        readNetworkAddresses();
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("path", path);
        fragment.setArguments(args);
        // commitNow makes the swap synchronous. The panel already holds the new fragment when it
        // is shown, and replace drops any earlier explorer.
        getFragmentManager().beginTransaction().replace(R.id.expandedPanel, fragment).commitNow();
        showExplorer();
    }

    /**
     * Swaps the desktop for the explorer panel and closes both menus first. The taskbar's folder
     * button stays visible so it can return here.
     */
    private void showExplorer() {
        startMenu.setVisibility(View.GONE);
        actionCentre.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        expandedPanel.setVisibility(View.VISIBLE);
        folderButton.setVisibility(View.VISIBLE);
        folderButton.setBackgroundResource(R.drawable.file_explorer_small);
    }

    /**
     * After the explorer closes: the explorer is dropped, its taskbar button shows its normal
     * state, and the bin cell shows whether the bin holds files.
     */
    public void refreshSystemItems() {
        android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.expandedPanel);
        if (fragment != null) {
            // Removed synchronously, so the folder button's next click finds an empty panel and
            // opens a fresh explorer.
            getFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        folderButton.setVisibility(View.VISIBLE);
        folderButton.setBackgroundResource(R.drawable.file_explorer_small);
        // Re-read once the explorer closes, so the bin cell matches the folder's contents at that
        // moment.
        gridAdapter.recycleBinEmpty = isRecycleBinEmpty();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * A link opens in the browser; a system item or a folder shortcut opens the explorer there;
     * an app launches and is recorded in recent apps.
     */
    public void openItem(GridItem item, String link) {
        // The checks run in order: a link first, then system items, then folder paths, and only
        // then an app launch.
        startMenu.setVisibility(View.GONE);
        if (link != null && !link.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (!item.isApp && SYSTEM_ITEMS.contains(item.name)) {
            openExplorer(item.name, null);
        } else if (item.packageName != null && item.packageName.startsWith("/")) {
            openExplorer(item.name, item.packageName);
        } else {
            // Recording recent apps is on unless the setting turns it off.
            if (prefs.getBoolean("isRecentAppsEnabled", true)) {
                addRecentApp(item);
            }
            startApp(item.packageName, item.className, item.iconRes);
        }
    }

    /** Launches the app's activity (or its launch activity); a missing app leads to the install prompt. */
    private void startApp(String packageName, String className, int iconRes) {
        try {
            // This only tests whether the package is installed. NameNotFoundException sends the
            // user to the install prompt.
            getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            promptInstall(packageName, iconRes, "");
            return;
        }
        Intent intent;
        // With no class name, the package's own launch intent is used. That is null when the
        // package has no launcher activity, and then the install prompt shows too.
        if (className == null || className.isEmpty()) {
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(packageName, className));
        }
        if (intent == null) {
            promptInstall(packageName, iconRes, "");
            return;
        }
        // NEW_TASK starts the app in its own task rather than on top of the launcher's.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Lists the apps filed in the folder; tapping one launches it. */
    public void openFolder(String folderName) {
        List<FolderApp> apps = new Select().from(FolderApp.class).where("FolderName = ?", folderName).execute();
        final ArrayList<SpecialItem> cells = new ArrayList<>();
        // Filed apps are wrapped as unsaved SpecialItem objects so SpecialItemsAdapter can draw
        // them.
        for (FolderApp app : apps) {
            SpecialItem cell = new SpecialItem();
            cell.name = app.name;
            cell.packageName = app.packageName;
            cell.className = app.className;
            cells.add(cell);
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new SpecialItemsAdapter(this, cells));
        // A dark dialog: the cells write their names in white.
        final AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(folderName).setView(grid).create();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the launch, and its dismiss listener restores the
                // window flags.
                dialog.dismiss();
                SpecialItem cell = cells.get(position);
                // Folder entries always launch as apps, never as system items.
                openItem(new GridItem(cell.name, true, cell.packageName, cell.className, false), null);
            }
        });
        dialog.setOnDismissListener(restoreWindow);
        dialog.show();
    }

    /** Files the app in the folder; false when no such folder exists. */
    public boolean placeAppOnFolder(String folderName, GridItem app) {
        // Only an existing DesktopFolder row accepts apps. The name must match exactly.
        if (new Select().from(DesktopFolder.class).where("Name = ?", folderName).executeSingle() == null) {
            return false;
        }
        // Filing the same app again adds another row, because nothing here looks for one already
        // there.
        FolderApp row = new FolderApp();
        row.folderName = folderName;
        row.name = app.name;
        row.packageName = app.packageName;
        row.className = app.className;
        row.save();
        return true;
    }

    /** The menu of a desktop cell: open it or remove it. */
    public void showItemMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Open");
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, "Remove");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The cell is read when an option is chosen, not when the menu opened.
                GridItem item = gridItems.get(position);
                if (menuItem.getItemId() == 1) {
                    // An empty package marks a folder cell, since showNewFolderDialog creates them
                    // with "". So Open lists the folder's apps.
                    if (item.packageName.isEmpty()) {
                        openFolder(item.name);
                    } else {
                        openItem(item, item.link);
                    }
                    return true;
                }
                // Removing a folder also deletes its filed apps and its DesktopFolder row before
                // the cell is blanked.
                if (item.packageName.isEmpty()) {
                    new Delete().from(FolderApp.class).where("FolderName = ?", item.name).execute();
                    new Delete().from(DesktopFolder.class).where("Name = ?", item.name).execute();
                }
                gridItems.set(position, blankCell());
                gridAdapter.notifyDataSetChanged();
                // The save rebuilds dockItems first, so the removed flag is set on the fresh row
                // for this cell. The next save keeps it while the cell stays blank.
                saveDesktopItems();
                DesktopShortcut row = dockItems.get(position);
                row.removed = true;
                row.save();
                return true;
            }
        });
        popup.show();
    }

    /** The menu of a blank desktop cell: a new folder, and the screens nothing else opens. */
    public void showBackgroundPopup(View view, final int position) {
        // Kept in a field because the picker's answer arrives later in onActivityResult, which
        // places a desktop pick at this cell.
        pendingDesktopPosition = position;
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 1, Menu.NONE, "New folder");
        menu.add(Menu.NONE, 2, Menu.NONE, "Add app to desktop");
        menu.add(Menu.NONE, 3, Menu.NONE, "Pin app to taskbar");
        menu.add(Menu.NONE, 4, Menu.NONE, "Wallpaper");
        menu.add(Menu.NONE, 5, Menu.NONE, "Colours");
        menu.add(Menu.NONE, 6, Menu.NONE, "Themes");
        menu.add(Menu.NONE, 7, Menu.NONE, "Hidden apps PIN");
        menu.add(Menu.NONE, 8, Menu.NONE, "Default launcher");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 1:
                        showNewFolderDialog(position);
                        break;
                    case 2:
                    case 3:
                        // Options 2 and 3 share the picker and its request code. They differ only
                        // in the isTaskBar extra, and no position extra is sent, so the result is
                        // not taken as a tile pick.
                        startActivityForResult(new Intent(MainActivity.this, AppsListActivity.class)
                                .putExtra("name", "")
                                .putExtra("isTaskBar", menuItem.getItemId() == 3), REQUEST_PICK_APP);
                        break;
                    case 4:
                        startActivityForResult(new Intent(MainActivity.this, WallpaperActivity.class), REQUEST_WALLPAPER);
                        break;
                    case 5:
                        startActivityForResult(new Intent(MainActivity.this, ColorsActivity.class), REQUEST_COLORS);
                        break;
                    case 6:
                        startActivityForResult(new Intent(MainActivity.this, ThemeOrLockScreenActivity.class)
                                .putExtra("activity_name", "theme_activity"), REQUEST_THEME);
                        break;
                    case 7:
                        // isSetPin is true while no PIN is saved.
                        startActivity(new Intent(MainActivity.this, HideAppSetPin.class)
                                .putExtra("isSetPin", prefs.getString("hideAppPin", "").isEmpty()));
                        break;
                    case 8:
                        new DefaultLauncherHelper(MainActivity.this).checkDefaultLauncher();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void showNewFolderDialog(final int position) {
        final EditText nameField = new EditText(this);
        nameField.setHint("Folder name");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("New folder")
                .setView(nameField)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String name = nameField.getText().toString().trim();
                        // Names are trimmed. An empty name, or one matching an existing folder
                        // exactly, is refused with a toast.
                        if (name.isEmpty() || new Select().from(DesktopFolder.class).where("Name = ?", name).executeSingle() != null) {
                            Toast.makeText(MainActivity.this, "Enter a new folder name", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DesktopFolder folder = new DesktopFolder();
                        folder.name = name;
                        // The folder row is saved before the cell is placed.
                        folder.save();
                        // The empty package marks this cell as a folder for showItemMenu and keeps
                        // openItem from launching it. The blank cell the popup opened on is tried
                        // first.
                        placeInGrid(new GridItem(name, false, R.drawable.dir_icon, "", false), position);
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .create();
        dialog.setOnDismissListener(restoreWindow);
        dialog.show();
    }

////////////////////////////////////////////////////////
// Recent apps
////////////////////////////////////////////////////////

    /** Records the app as the newest recent app. */
    public void addRecentApp(GridItem item) {
        // A null class becomes "", so the delete below matches earlier rows of the same app by
        // ClassName.
        String className = item.className == null ? "" : item.className;
        // Deleting first keeps one row per app. The new row is saved last, and showRecentApps
        // sorts by Id descending to put the newest first.
        new Delete().from(RecentApp.class).where("PackageName = ? AND ClassName = ?", item.packageName, className).execute();
        RecentApp app = new RecentApp();
        app.name = item.name;
        app.icon = item.iconRes;
        app.packageName = item.packageName;
        app.className = className;
        app.save();
    }

    private void showRecentApps() {
        // A fresh copy is taken on each open, so removals made through the menu act on this
        // dialog's list.
        recentItems = new ArrayList<>(new Select().from(RecentApp.class).orderBy("Id DESC").<RecentApp>execute());
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Recent apps").setView(grid).create();
        // The dialog is handed to the adapter along with the list.
        recentAdapter = new RecentAppsAdapter(this, recentItems, dialog);
        grid.setAdapter(recentAdapter);
        dialog.setOnDismissListener(restoreWindow);
        dialog.show();
    }

    /** The menu of a recent app: open it or remove it from the list. */
    public void showRecentAppMenu(View view, final GridItem item, final AlertDialog dialog) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Open");
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, "Remove");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    // The app opens before the dialog is dismissed, and dismissing restores the
                    // window flags.
                    openItem(item, null);
                    dialog.dismiss();
                    return true;
                }
                // Deletes the stored rows, then the matching in-memory entries. The loop walks
                // backwards so each removal leaves the unvisited indices unchanged.
                new Delete().from(RecentApp.class).where("PackageName = ? AND ClassName = ?", item.packageName, item.className).execute();
                for (int i = recentItems.size() - 1; i >= 0; i--) {
                    if (recentItems.get(i).packageName.equals(item.packageName) && recentItems.get(i).className.equals(item.className)) {
                        recentItems.remove(i);
                    }
                }
                recentAdapter.notifyDataSetChanged();
                return true;
            }
        });
        popup.show();
    }

////////////////////////////////////////////////////////
// Start menu
////////////////////////////////////////////////////////

    /** Every launcher app, alphabetical, under letter headers; hidden apps are marked. */
    private void loadAppList() {
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> hiddenApps = new HashSet<>();
        // Keys are "package/class", built the same way as the lookup for each activity below.
        for (HiddenApp row : new Select().from(HiddenApp.class).<HiddenApp>execute()) {
            hiddenApps.add(row.packageName + "/" + row.className);
        }
        List<AppEntry> apps = new ArrayList<>();
        // One entry per launcher activity, so a package with two launcher activities appears
        // twice.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            AppEntry app = new AppEntry();
            app.label = info.loadLabel(pm).toString();
            app.packageName = info.activityInfo.packageName;
            app.activityInfo = info.activityInfo;
            app.hidden = hiddenApps.contains(app.packageName + "/" + info.activityInfo.name);
            apps.add(app);
        }
        Collections.sort(apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                // Sorted ignoring case, so "apps" and "Alarm" fall under the same header.
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        appListItems.clear();
        // A header is added wherever the upper-cased first letter changes. For example, Alarm,
        // apps and Bank give A, Alarm, apps, B, Bank. An empty label files under '#'.
        char letter = 0;
        for (AppEntry app : apps) {
            char first = app.label.isEmpty() ? '#' : Character.toUpperCase(app.label.charAt(0));
            if (first != letter) {
                letter = first;
                appListItems.add(new SectionHeader(letter));
            }
            appListItems.add(app);
        }
        // Null during onCreate's first load, when the adapter is built right after.
        if (appsAdapter != null) {
            appsAdapter.notifyDataSetChanged();
        }
    }

    /** Launches the app at that row of the start menu's list. */
    public void launchApp(int position) {
        // The cast requires position to be an app row, not a SectionHeader.
        AppEntry app = (AppEntry) appListItems.get(position);
        startMenu.setVisibility(View.GONE);
        // Icon 0 means the install prompt, if it shows, has no icon.
        startApp(app.packageName, app.activityInfo.name, 0);
    }

    /**
     * Launches a tile's app: "camera" opens the camera, an empty tile picks an app for its place,
     * a missing app leads to the install prompt.
     */
    public void launchApp(String packageName, String type, String activityName, int iconRes) {
        // A camera tile opens the camera capture screen and ignores the package.
        if ("camera".equals(type)) {
            startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } else if (type != null && type.startsWith(EMPTY_TILE)) {
            // The limit of 3 keeps any ':' inside the section name in parts[2]. For example,
            // "empty:4:Play: more" gives slot 4 and section "Play: more".
            String[] parts = type.split(":", 3);
            pickAppForTile(Integer.parseInt(parts[1]), parts[2]);
        } else {
            startMenu.setVisibility(View.GONE);
            startApp(packageName, activityName, iconRes);
        }
    }

    /** Asks whether to open the app's store page. */
    public void promptInstall(final String packageName, int iconRes, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(iconRes)
                .setTitle("App not installed")
                .setMessage(message == null || message.isEmpty() ? "Install " + packageName + " from the store?" : message)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .create();
        dialog.setOnDismissListener(restoreWindow);
        dialog.show();
    }

    /** Runs the action; for a hidden app, where a PIN is set, only once that PIN is entered. */
    public void askPin(boolean hidden, final Runnable action) {
        final String pin = prefs.getString("hideAppPin", "");
        // If the app is not hidden, or no PIN is set, the action runs at once with no dialog.
        if (!hidden || pin.isEmpty()) {
            action.run();
            return;
        }
        final EditText pinField = new EditText(this);
        // Digits only, shown masked.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Hidden apps PIN")
                .setView(pinField)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text must equal the saved PIN exactly. A mismatch shows a toast and
                        // the action does not run.
                        if (pinField.getText().toString().equals(pin)) {
                            action.run();
                        } else {
                            Toast.makeText(MainActivity.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.label_cancel, null)
                .create();
        dialog.setOnDismissListener(restoreWindow);
        dialog.show();
    }

    /** The menu of an app in the start menu's list: pin it to the desktop, hide or show it. */
    public void showListLongClickMenu(View view, final AppEntry item, int position) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Pin to desktop");
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, item.hidden ? "Show" : "Hide");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    // Pinned from position 0, so the app lands in the first free desktop cell.
                    placeInGrid(new GridItem(item.label, true, item.packageName, item.activityInfo.name, false), 0);
                    return true;
                }
                // Hiding an app needs no PIN. Showing a hidden app asks for the PIN when one is
                // set.
                askPin(item.hidden, new Runnable() {
                    @Override
                    public void run() {
                        if (item.hidden) {
                            // Keyed by package and activity class, the same pair loadAppList uses
                            // to build its hidden set.
                            new Delete().from(HiddenApp.class).where("PackageName = ? AND ClassName = ?",
                                    item.packageName, item.activityInfo.name).execute();
                        } else {
                            HiddenApp hidden = new HiddenApp();
                            hidden.packageName = item.packageName;
                            hidden.className = item.activityInfo.name;
                            hidden.save();
                        }
                        // Flips the flag in memory so the list redraws without a reload.
                        item.hidden = !item.hidden;
                        appsAdapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        });
        popup.show();
    }

    private void loadSpecialItems() {
        // Id order keeps the seeded items first, in their seeding order.
        List<SpecialItem> rows = new Select().from(SpecialItem.class).orderBy("Id").execute();
        if (rows.isEmpty()) {
            // On a first start this seeds This PC, Recycle Bin, User and Network without class
            // names. Clicks on them therefore open the explorer.
            for (String name : SYSTEM_ITEMS.subList(0, 4)) {
                SpecialItem item = new SpecialItem();
                item.name = name;
                item.packageName = getPackageName();
                item.save();
                rows.add(item);
            }
        }
        specialItems.clear();
        specialItems.addAll(rows);
    }

////////////////////////////////////////////////////////
// Tiles
////////////////////////////////////////////////////////

    /** The life-at-a-glance tiles, and each app section's slots from its StartMenuApp rows. */
    private void loadTiles() {
        lifeTiles.clear();
        // The life-at-a-glance tiles are fixed and rebuilt on each call. Only the two app sections
        // read stored rows.
        lifeTiles.add(new HomeItem("lifeAtGlance", "calendar", "com.google.android.calendar", "", R.drawable.transparent, TILE_COLOR));
        lifeTiles.add(new HomeItem("lifeAtGlance", "weather", "com.forcast.weatherapplication", "", R.drawable.transparent, TILE_COLOR));
        lifeTiles.add(new HomeItem("lifeAtGlance", "photos", "com.google.android.apps.photos", "", R.drawable.picture, TILE_COLOR));
        loadSection(appTiles, getString(R.string.apps));
        loadSection(playTiles, getString(R.string.play_and_explore));
        // Skipped during onCreate's first call, when the adapter does not exist yet.
        if (tilesAdapter != null) {
            tilesAdapter.notifyDataSetChanged();
        }
    }

    private void loadSection(ArrayList<HomeItem> tiles, String section) {
        // Every slot starts empty, so an unpinned slot keeps its empty:<slot>:<section> type.
        tiles.clear();
        for (int i = 0; i < SECTION_SLOTS; i++) {
            // No category of HomeSectionAdapter's: the tile stays blank, and a tap reaches launchApp.
            tiles.add(new HomeItem("empty", EMPTY_TILE + i + ":" + section, "", "", R.drawable.transparent, TILE_COLOR));
        }
        List<StartMenuApp> rows = new Select().from(StartMenuApp.class).where("Section = ?", section).execute();
        for (StartMenuApp row : rows) {
            // Rows outside slots 0 to 5 are ignored. If two rows share a slot, the later one in
            // query order wins.
            if (row.position >= 0 && row.position < SECTION_SLOTS) {
                tiles.set(row.position, new HomeItem(section, "app", row.packageName, row.className, -1, TILE_COLOR));
            }
        }
    }

    private void pickAppForTile(int position, String section) {
        // placePickedApp treats a result that carries a position as a tile pick, and a result
        // without one as a desktop or taskbar pick.
        startActivityForResult(new Intent(this, AppsListActivity.class)
                .putExtra("position", position)
                .putExtra("section", section), REQUEST_PICK_APP);
    }

    /**
     * The menu of a life-at-a-glance tile: open it. These tiles are fixed (the caller passes
     * removable false), so none offers to unpin.
     */
    public void showItemMenu(View view, final String type, final String packageName, final String activityName,
                             boolean removable, final int iconRes) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Open");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Goes through launchApp, so the camera and empty-slot types behave as they do on
                // a tap.
                launchApp(packageName, type, activityName, iconRes);
                return true;
            }
        });
        popup.show();
    }

    /** The menu of an app tile: open or unpin it. */
    public void showAppMenu(View view, final HomeItem item, final int position, final String section) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Open");
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, "Unpin");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    launchApp(item.packageName, item.type, item.activityName, item.iconRes);
                } else {
                    // Unpinning deletes the row for this section and slot. loadTiles then puts an
                    // empty tile back there.
                    new Delete().from(StartMenuApp.class).where("Section = ? AND Position = ?", section, position).execute();
                    loadTiles();
                }
                return true;
            }
        });
        popup.show();
    }

    /** Fetches the weather tile's response from the URL the "weather_url" setting holds. */
    private void fetchWeather() {
        // The "weather_url" setting, when present, takes precedence over the built-in URL
        // resource.
        String url = prefs.getString("weather_url", getString(R.string.weather_url));
        FileExplorerApp.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is kept in preferences, and the tiles are then redrawn.
                        prefs.edit().putString("weather_response", response).apply();
                        tilesAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the previously stored response stays as it was.
                        Log.w(TAG, "Weather not fetched: " + error);
                    }
                }));
    }

    /** The photos tile draws from the pictures under the Pictures folder. */
    private void loadPictures() {
        List<String> paths = new ArrayList<>();
        collectPictures(FileUtils.getPicturesDirectory(), paths);
        SelectionHolder.getInstance().setItems(paths);
    }

    private void collectPictures(File folder, List<String> paths) {
        // listFiles returns null for a missing or unreadable folder, which ends that branch.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Walks every subfolder, collecting image files at any depth.
                collectPictures(file, paths);
            } else if (FileUtils.isImageFile(file)) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

////////////////////////////////////////////////////////
// Taskbar, colours, wallpaper
////////////////////////////////////////////////////////

    private void loadTaskbarApps() {
        // Cleared first so a reload after a new pin does not repeat icons.
        taskbarApps.removeAllViews();
        // Converts 40 dp to pixels. At a density of 2.0 each icon is 80 px square.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        List<TaskbarApp> apps = new Select().from(TaskbarApp.class).orderBy("Id").execute();
        for (final TaskbarApp app : apps) {
            ImageView icon = new ImageView(this);
            // An app that no longer resolves shows the generic APK icon, but a tap still goes
            // through openItem.
            ActivityInfo info = FileUtils.resolveLauncherActivity(this, app.packageName, app.className);
            if (info != null) {
                icon.setImageDrawable(info.loadIcon(getPackageManager()));
            } else {
                icon.setImageResource(R.drawable.filetype_apk);
            }
            icon.setContentDescription(app.name);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(new GridItem(app.name, true, app.packageName, app.className, false), null);
                }
            });
            taskbarApps.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** A chosen colour (color_pos) paints taskbar and start menu; otherwise the saved colours do. */
    private void applyColors() {
        // -1 means no preset colour has been chosen.
        int position = prefs.getInt("color_pos", -1);
        String[] colors = getResources().getStringArray(R.array.colors);
        String taskbarColor = prefs.getString("taskbar_color", "#000206");
        String startMenuColor = prefs.getString("startmenu_color", "#DD171717");
        // A color_pos inside the array overrides both saved colours. For example, position 2
        // paints both with colors[2].
        if (position >= 0 && position < colors.length) {
            taskbarColor = colors[position];
            startMenuColor = colors[position];
        }
        // A null or empty saved colour falls back to the default.
        taskbar.setBackgroundColor(Color.parseColor(taskbarColor == null || taskbarColor.isEmpty() ? "#000206" : taskbarColor));
        int menuColor = Color.parseColor(startMenuColor == null || startMenuColor.isEmpty() ? "#DD171717" : startMenuColor);
        startMenu.setBackgroundColor(menuColor);
        // The action centre always shares the start menu's colour.
        actionCentre.setBackgroundColor(menuColor);
    }

    private void loadWallpaper() {
        // The newest row wins if more than one is present.
        WallpaperEntry entry = new Select().from(WallpaperEntry.class).orderBy("Id DESC").executeSingle();
        if (entry != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(entry.path);
            // If the file is missing or does not decode, the view keeps its current image.
            if (bitmap != null) {
                wallpaperView.setImageBitmap(bitmap);
            }
        }
    }

    /** Shows the picked wallpaper and keeps it as a PNG file named by a WallpaperEntry row. */
    private void saveWallpaper() {
        if (wallpaper == null) {
            return;
        }
        // The same file every time, overwritten by each new pick.
        File file = new File(getFilesDir(), "wallpaper.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Wallpaper not saved", e);
            // After a write error the old row and the shown image stay.
            return;
        }
        // The old rows are deleted before the new one is saved, so the table holds one path.
        new Delete().from(WallpaperEntry.class).execute();
        WallpaperEntry entry = new WallpaperEntry();
        entry.path = file.getAbsolutePath();
        entry.save();
        wallpaperView.setImageBitmap(wallpaper);
    }

    /** The app picker's pick goes to a start section, the taskbar or the desktop, as its extras say. */
    private void placePickedApp(Intent data) {
        String packageName = data.getStringExtra("pkg");
        String className = data.getStringExtra("activity_info");
        // A position of -1 means no tile slot, so the pick goes to the taskbar or the desktop.
        int position = data.getIntExtra("position", -1);
        if (position != -1) {
            String section = data.getStringExtra("section");
            // One app per slot: any earlier row for this section and slot is deleted before the
            // new row is saved.
            new Delete().from(StartMenuApp.class).where("Section = ? AND Position = ?", section, position).execute();
            StartMenuApp app = new StartMenuApp();
            app.section = section;
            app.position = position;
            app.name = data.getStringExtra("name");
            app.packageName = packageName;
            app.className = className;
            app.save();
            loadTiles();
            return;
        }
        // If the activity cannot be resolved, the label falls back to the package name.
        String label = packageName;
        try {
            label = getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0)
                    .loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No label for " + packageName);
        }
        if (data.getBooleanExtra("isTaskBar", false)) {
            TaskbarApp app = new TaskbarApp();
            app.name = label;
            app.packageName = packageName;
            app.className = className;
            app.save();
            loadTaskbarApps();
        } else {
            // Lands in the cell the background popup was opened on, or the next free one after it.
            placeInGrid(new GridItem(label, true, packageName, className, false), pendingDesktopPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, whatever the request.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_APP:
                placePickedApp(data);
                break;
            case REQUEST_COLORS:
            // A theme change is handled by repainting with the current colour preferences.
            case REQUEST_THEME:
                applyColors();
                break;
            case REQUEST_WALLPAPER:
                saveWallpaper();
                break;
            case FileUtils.REQUEST_TREE_ACCESS:
                Uri tree = data.getData();
                // Taking the persistable grant keeps SD-card access across restarts.
                getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                prefs.edit().putString("sd_card_tree_uri", tree.toString()).putBoolean("isSDCardPermGranted", true).apply();
                FileBrowserFragment fragment = (FileBrowserFragment) getFragmentManager().findFragmentById(R.id.expandedPanel);
                if (fragment != null) {
                    // Lets an open explorer carry on with the action that was waiting for this
                    // access.
                    fragment.handlePendingAction();
                }
                break;
        }
    }
}
