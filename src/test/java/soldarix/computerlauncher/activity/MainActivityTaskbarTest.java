/*
 * Drives the running launcher through its taskbar as a user would: the recent-apps dialog, the
 * notification action centre with a per-app count on desktop cells, and the start menu's app list
 * reacting to package broadcasts. Simulated installs and taps go in through the
 * MainActivityTestBase helpers, and each test reads the launcher's own views back. installNow
 * installs and announces a package, appRow opens the start menu when needed, and settle lets the
 * main looper run. Each action is followed by settle before its result is read.
 */
package soldarix.computerlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.background.NotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recent apps, notifications, apps installed or removed while running. */
public class MainActivityTaskbarTest extends MainActivityTestBase {

    /**
     * Clicks the taskbar's recent entry, lets the looper show the dialog, and returns the latest
     * AlertDialog's content view; the cast expects that view to be the grid itself.
     */
    private GridView recentGrid() {
        find(R.id.tv_recent).performClick();
        settle();
        return (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /**
     * Reads labels through the adapter rather than the grid's children, so every entry counts even
     * if it is not laid out; each getView with a null convertView inflates a new row.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void recentAppsNewestFirstOpenAndRemove() {
        // Opening Alpha and then Beta records both as recent; clearing the started intents lets
        // nextStarted below see only the launch made from the grid.
        installNow("com.example.alpha", "Alpha");
        installNow("com.example.beta", "Beta");
        appRow("Alpha").performClick();
        appRow("Beta").performClick();
        shadowOf(main).clearNextStartedActivities();

        GridView grid = recentGrid();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Newest first: Beta was opened last, so it leads.
        assertEquals(Arrays.asList("Beta", "Alpha"), names(grid));
        // The label colour of the first row must differ from the dialog theme's background by more
        // than 0.5 in luminance.
        assertReadable(((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getCurrentTextColor(), background(dialog));
        // Position 1 is Alpha, so its click must start com.example.alpha.Main and close the
        // dialog.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("com.example.alpha.Main", nextStarted().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        grid = recentGrid();
        // Launching Alpha from the grid made it the newest, so the order flips to Alpha, Beta.
        assertEquals(Arrays.asList("Alpha", "Beta"), names(grid));
        settle();
        // Long-pressing Beta's row and choosing Remove drops it; names reads this same grid's
        // adapter, so the change shows without reopening the dialog.
        assertTrue(grid.getChildAt(1).performLongClick());
        menu("Remove");
        assertEquals(Arrays.asList("Alpha"), names(grid));
    }

    @Test
    public void postedNotificationShowsInActionCentreAndOnTheAppCell() {
        installNow("com.example.chat", "Chat");
        // Pinning gives Chat a desktop cell, which the checks below expect at position 5.
        pin("Chat");
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .setContentTitle("Ann").setContentText("Lunch at one?").build();
        // The listener service is built and handed the posting directly, as the system would
        // deliver it; the package name com.example.chat ties the notification to Chat.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        settle();

        // Opening the action centre lists the notification with its title, its text and an icon.
        find(R.id.tv_notifications).performClick();
        assertEquals(View.VISIBLE, find(R.id.ll_action_centre).getVisibility());
        ListView list = find(R.id.lv_notifications);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Lunch at one?", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());

        // Chat's cell shows a badge with its notification count, here 1.
        TextView count = cell(5).findViewById(R.id.tv_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
        // Tapping the cell starts Chat and hides the badge, so opening an app clears its count.
        tapCell(5);
        assertEquals("com.example.chat.Main", nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, cell(5).findViewById(R.id.tv_count).getVisibility());
    }

    @Test
    public void appInstalledOrRemovedWhileRunningJoinsOrLeavesTheAppList() {
        installNow("com.example.zed", "Zed");
        appRow("Zed");
        ListView list = find(R.id.lv_apps);
        // Zed sorts last, so the child before the last row holds its section letter.
        TextView header = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.list_item_section_text);
        assertEquals("Z", header.getText().toString());

        // Removing the package and announcing ACTION_PACKAGE_REMOVED drops Zed, and appRow then
        // throws its AssertionError because no row matches.
        uninstall("com.example.zed");
        announce(Intent.ACTION_PACKAGE_REMOVED, "com.example.zed");
        assertThrows(AssertionError.class, () -> appRow("Zed"));
    }
}
