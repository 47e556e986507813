/*
 * Wraps the process-wide Universal Image Loader. The first call to initImageLoaderManager sets the
 * loader up with default configuration on the application context, unless it was already set up;
 * later calls return the same manager. displayImage hands the url and view to the library, which
 * loads the image asynchronously through its caches.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The store's icon loader and cache, on Universal Image Loader. */
public class ImageLoaderManager {

    private static ImageLoaderManager sInstance;

    public static synchronized ImageLoaderManager initImageLoaderManager(Context context) {
        if (sInstance == null) {
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
            sInstance = new ImageLoaderManager();
        }
        return sInstance;
    }

    public void displayImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}
