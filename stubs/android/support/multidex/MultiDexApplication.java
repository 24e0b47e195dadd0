// Stand-in for the support library's MultiDexApplication (not available to this build): a plain
// Application, since the platform's runtime loads every dex file by itself.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
