/*
 * Application subclass that sets up process-wide services. It installs multidex support when the
 * base context is attached. In onCreate it registers the persistent model classes with
 * ActiveAndroid and then publishes itself as a static singleton. One Volley request queue, one
 * image loader and one ImageCache are each built lazily on first request and then reused.
 * getImageLoader builds the queue and the cache before the loader because it passes their fields
 * directly instead of calling the getters.
 */
package soldarix.computerlauncher;

import quarivia.DesktopShortcut;
import quarivia.RecentApp;
import quarivia.TaskbarApp;
import quarivia.StartMenuApp;
import quarivia.SpecialItem;
import quarivia.FolderApp;
import quarivia.HiddenApp;
import quarivia.PinnedFile;
import quarivia.NoteEntry;
import quarivia.DesktopFolder;
import quarivia.ThemeEntry;
import quarivia.WallpaperEntry;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import soldarix.computerlauncher.background.BackgroundWorker;
import soldarix.computerlauncher.background.ImageCache;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class FileExplorerApp extends MultiDexApplication {
    public static final String TAG = "FileExplorerApp";
    /**
     * This is assigned only at the end of onCreate, so getInstance returns null before the
     * application has been created.
     */
    private static FileExplorerApp instance = null;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    ImageCache imageCache;
    private Intent intent;
    private BackgroundWorker backgroundWorker;

    public static synchronized FileExplorerApp getInstance() {
        return instance;
    }

    public Intent getIntent() {
        return this.intent;
    }

    /**
     * Every request gets the same tag, so the whole group can be cancelled at once through the
     * queue's tag-based cancel.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so classes kept in secondary dex files can be loaded by
        // everything that follows, including the model registration.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public ImageLoader getImageLoader() {
        // The call is made only for its side effect, so that this.requestQueue is non-null before
        // it is handed to the loader.
        getRequestQueue();
        if (this.imageLoader == null) {
            getImageCache();
            this.imageLoader = new ImageLoader(this.requestQueue, this.imageCache);
        }
        return this.imageLoader;
    }

    public ImageCache getImageCache() {
        if (this.imageCache == null) {
            this.imageCache = new ImageCache();
        }
        return this.imageCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The model classes are registered before initialization, so ActiveAndroid knows their
        // tables before any activity queries them.
        Configuration.Builder builder = new Configuration.Builder(this);
        builder.addModelClass(TaskbarApp.class);
        builder.addModelClass(DesktopShortcut.class);
        builder.addModelClass(DesktopFolder.class);
        builder.addModelClass(HiddenApp.class);
        builder.addModelClass(StartMenuApp.class);
        builder.addModelClass(WallpaperEntry.class);
        builder.addModelClass(ThemeEntry.class);
        builder.addModelClass(SpecialItem.class);
        builder.addModelClass(RecentApp.class);
        builder.addModelClass(FolderApp.class);
        builder.addModelClass(PinnedFile.class);
        builder.addModelClass(NoteEntry.class);
        ActiveAndroid.initialize(builder.create());
        ActiveAndroid.initialize(this);
        instance = this;
        // The worker is created last, after the database is set up and the singleton is published.
        this.backgroundWorker = new BackgroundWorker(this);
    }
}
