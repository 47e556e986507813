/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.plugin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decoded pictures of local files, kept in memory. A picture not yet decoded is decoded in the
 * background and handed to the callback, if its path is still to be shown.
 */
public class AlbumBitmapCacheHelper {
    private static final AlbumBitmapCacheHelper INSTANCE = new AlbumBitmapCacheHelper();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Set<String> showList = Collections.synchronizedSet(new HashSet<String>());

    public interface ILoadImageCallback {
        void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects);
    }

    public static AlbumBitmapCacheHelper getInstance() {
        return INSTANCE;
    }

    public void addPathToShowlist(String path) {
        showList.add(path);
    }

    /**
     * The picture if decoded already, else null and it comes to the callback later; width and
     * height above 0 bound its size.
     */
    public Bitmap getBitmap(final String path, final int width, final int height,
                            final ILoadImageCallback callback, final Object... objects) {
        Bitmap cached = cache.get(key(path, width, height));
        if (cached != null) {
            return cached;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                if (width > 0 && height > 0) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inJustDecodeBounds = false;
                    while (options.outWidth / (options.inSampleSize * 2) >= width
                            && options.outHeight / (options.inSampleSize * 2) >= height) {
                        options.inSampleSize *= 2;
                    }
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    cache.put(key(path, width, height), bitmap);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (showList.contains(path) && callback != null) {
                            callback.onLoadImageCallBack(bitmap, path, objects);
                        }
                    }
                });
            }
        }).start();
        return null;
    }

    private static String key(String path, int width, int height) {
        return path + "#" + width + "x" + height;
    }
}
