package soldarix.computerlauncher.background;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one image cache for Volley's ImageLoader: an LRU cache sized to an eighth of the heap,
 * counted in kilobytes.
 */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageCache() {
        // Limit is an eighth of the maximum heap in kilobytes; for example, a 256 MB heap gives
        // 32768.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Entries are counted in kilobytes to match the unit of the limit set in the constructor.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
