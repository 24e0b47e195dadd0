/*
 * Checks which app answers the home intent and acts on the result. If it is the
 * com.android.launcher Launcher3 activity, or no installed home activity matches the resolved one,
 * it opens the home screen and returns true. If another installed launcher is the resolved
 * default, it shows a yes/no dialog offering the system settings where the default can be changed,
 * and returns false. If starting that settings screen throws, it briefly enables the FakeLauncher
 * component, which makes the system offer its home chooser. Every call goes through the Activity
 * passed to the constructor.
 */
package soldarix.computerlauncher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import soldarix.computerlauncher.R;

import java.util.List;

public class DefaultLauncherHelper {
    /**
     * Provides the package manager, the strings and the dialog context, and starts every intent in
     * this class.
     */
    Activity activity;

    /**
     * Result of the check in checkDefaultLauncher. Only OTHER_LAUNCHER_IS_DEFAULT leads to the
     * dialog; the other two both start the home screen.
     */
    enum LauncherStatus {
        GEL_IS_DEFAULT,
        OTHER_LAUNCHER_IS_DEFAULT,
        NO_DEFAULT;
    }

    /**
     * Negative-button handler: cancelling only closes the dialog.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    }

    DefaultLauncherHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    private void forceHomeChooser(Context context) {
        // enable the fake launcher so that a second home activity exists and the system shows the home chooser
        PackageManager packageManager = context.getPackageManager();
        ComponentName fakeLauncher = new ComponentName(context, FakeLauncher.class);
        // DONT_KILL_APP keeps this app's process alive while the component state changes.
        packageManager.setComponentEnabledSetting(fakeLauncher, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(selector);
        // disable the fake launcher again once the chooser has been requested
        packageManager.setComponentEnabledSetting(fakeLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @SuppressLint({"NewApi"})
    private void showLauncherChooserDialog(ResolveInfo resolveInfo) {
        final Intent settingsIntent;
        // Home settings exist only from Lollipop and may be missing on a device. In either case
        // the app details page of the current default launcher's package is opened instead.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || activity.getPackageManager().resolveActivity(new Intent(Settings.ACTION_HOME_SETTINGS), 0) == null) {
            settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", resolveInfo.activityInfo.packageName, null));
        } else {
            settingsIntent = new Intent(Settings.ACTION_HOME_SETTINGS);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Launcher Settings").setMessage("Do you want to change the default launcher?").setNegativeButton(activity.getString(R.string.no), new DefaultLauncherHelper.CancelClickListener()).setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // NEW_TASK with CLEAR_TASK starts settings as the root of a fresh task, and
                    // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(settingsIntent);
                } catch (Exception e) {
                    // Any failure to start the settings screen, for example when no activity
                    // handles it, falls back to the system home chooser.
                    forceHomeChooser(activity);
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Linear scan that returns true only when some entry has both the same activity class name and
     * the same package. An empty list gives false.
     */
    private boolean isSameLauncher(ResolveInfo currentDefaultLauncher, List<ResolveInfo> launchers) {
        for (ResolveInfo other : launchers) {
            if (other.activityInfo.name.equals(currentDefaultLauncher.activityInfo.name) && other.activityInfo.packageName.equals(currentDefaultLauncher.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"WrongConstant"})
    public boolean checkDefaultLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // With flags 0 this returns the activity the system would launch for home. When no default
        // is chosen, that is typically the system chooser, which matches none of the queried
        // launchers and so gives NO_DEFAULT.
        ResolveInfo currentDefaultLauncher = activity.getPackageManager().resolveActivity(intent, 0);
        LauncherStatus status;
        if ("com.android.launcher".equals(currentDefaultLauncher.activityInfo.applicationInfo.packageName) && "com.android.launcher.launcher3.Launcher".equals(currentDefaultLauncher.activityInfo.name)) {
            status = LauncherStatus.GEL_IS_DEFAULT;
        } else if (currentDefaultLauncher == null || currentDefaultLauncher.activityInfo == null || !isSameLauncher(currentDefaultLauncher, activity.getPackageManager().queryIntentActivities(intent, 0))) {
            status = LauncherStatus.NO_DEFAULT;
        } else {
            status = LauncherStatus.OTHER_LAUNCHER_IS_DEFAULT;
        }
        // GEL_IS_DEFAULT and NO_DEFAULT share one branch that opens the home screen. NEW_TASK lets
        // that intent start outside this activity's task.
        switch (status) {
            case GEL_IS_DEFAULT:
            case NO_DEFAULT:
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(homeIntent);
                return true;
            default:
                showLauncherChooserDialog(currentDefaultLauncher);
                return false;
        }
    }
}
