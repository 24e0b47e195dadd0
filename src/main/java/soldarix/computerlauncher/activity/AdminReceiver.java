/*
 * Device admin receiver that keeps every inherited default callback unchanged.
 */
package soldarix.computerlauncher.activity;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
