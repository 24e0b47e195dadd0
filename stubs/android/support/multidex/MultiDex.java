// Stand-in for the support library's MultiDex (not available to this build).
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    /** Nothing to do: the platform's runtime loads every dex file of the app by itself. */
    public static void install(Context context) {
    }
}
