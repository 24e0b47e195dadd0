/*
 * An empty Activity that adds nothing to the platform defaults.
 */
package soldarix.computerlauncher.activity;

import android.app.Activity;

public class FakeLauncher extends Activity {
}
