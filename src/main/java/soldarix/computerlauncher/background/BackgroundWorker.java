package soldarix.computerlauncher.background;

import android.content.Context;

/**
 * The application's background helper.
 */
public class BackgroundWorker {
    /**
     * The context is accepted but never stored, so construction does nothing.
     */
    public BackgroundWorker(Context context) {
    }
}
