/*
 * Builds one Volley ImageLoader for the app. Its HTTP stack passes every request URL through
 * SettingPrefs.serverUrl before fetching. Decoded bitmaps are kept in memory under the key string
 * that ImageLoader hands to getBitmap and putBitmap. getInstance returns the same loader on every
 * call after the first.
 */
package imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenlelix.launcher.LauncherApplication;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

/**
 * The image loader of the pick lists: Volley's ImageLoader over one request queue with a small
 * memory cache. Each address goes through the server setting first.
 */
public final class ImageCacheManager {
    private static ImageCacheManager instance;
    private final ImageLoader imageLoader;

    private ImageCacheManager(Context context) {
        HurlStack stack = new HurlStack(url -> SettingPrefs.serverUrl(LauncherApplication.getInstance(), url));
        // LruCache's default sizeOf counts entries, so 64 means at most 64 bitmaps whatever their
        // size. The least recently used bitmap is dropped first.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
        imageLoader = new ImageLoader(Volley.newRequestQueue(context, stack), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            // The request queue is built from the application context, so it can outlive the
            // activity that first asked for it.
            instance = new ImageCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
