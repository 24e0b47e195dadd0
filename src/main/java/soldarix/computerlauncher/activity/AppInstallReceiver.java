/*
 * Forwards every broadcast it receives, with the same context and intent, to
 * MainActivity.sendShortcutChangeBroadcast.
 */
package soldarix.computerlauncher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.sendShortcutChangeBroadcast(context, intent);
    }
}
