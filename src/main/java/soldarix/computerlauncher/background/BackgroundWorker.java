package soldarix.computerlauncher.background;

import android.content.Context;

/**
 * The application's background helper. It keeps the application context only, so it never holds
 * on to an activity.
 */
public class BackgroundWorker {
    private final Context context;

    public BackgroundWorker(Context context) {
        this.context = context.getApplicationContext();
    }
}
