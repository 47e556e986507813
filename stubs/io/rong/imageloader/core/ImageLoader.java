/* Stand-in for the IM SDK (in-process replacement written from this tree's callers): hands on to Universal Image Loader 1.9.5. */
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongContext;

/**
 * The kit's image loader: Universal Image Loader's, set up on first use with the kit's context
 * and the downloader the app gave (RongContext.setImageLoaderDownloader).
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Drops the current set-up (a new downloader was given); the next use sets up again. */
    public synchronized void reset() {
        if (loader.isInited()) {
            loader.destroy();
        }
    }

    /**
     * Sets the loader up on its first use, from RongContext and the app's downloader, so callers
     * never call init themselves; Universal Image Loader, by contrast, throws
     * IllegalStateException when it is used before init is called.
     */
    private synchronized com.nostra13.universalimageloader.core.ImageLoader loader() {
        if (!loader.isInited()) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(RongContext.getInstance());
            if (RongContext.getImageLoaderDownloader() != null) {
                config.imageDownloader(RongContext.getImageLoaderDownloader());
            }
            loader.init(config.build());
        }
        return loader;
    }

    public void displayImage(String uri, ImageViewAware imageAware, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        displayImage(uri, imageAware, options, listener, null);
    }

    public void displayImage(String uri, ImageViewAware imageAware, DisplayImageOptions options,
                             ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        loader().displayImage(uri, imageAware, options == null ? null : options.options, adapt(listener),
                progressListener == null ? null : new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        progressListener.onProgressUpdate(imageUri, view, current, total);
                    }
                });
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        loader().loadImage(uri, adapt(listener));
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().loadImage(uri, options == null ? null : options.options, adapt(listener));
    }

    /** The files of loaded images by uri (get(uri) gives the file, or null). */
    public DiskCache getDiskCache() {
        return loader().getDiskCache();
    }

    public void clearMemoryCache() {
        loader().clearMemoryCache();
    }

    public void clearDiskCache() {
        loader().clearDiskCache();
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener adapt(final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(reason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
