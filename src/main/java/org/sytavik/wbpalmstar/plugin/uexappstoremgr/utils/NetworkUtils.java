package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.imageloader.ImageLoaderManager;

/** Network state and icon loading of the store's views. */
public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the default at once and the image at url when it has loaded. */
    public static void asyncLoadImage(Context context, ImageView view, String url, Drawable defaultImage,
                                      ImageLoaderManager loader) {
        view.setBackgroundDrawable(defaultImage);
        if (!TextUtils.isEmpty(url)) {
            loader.displayImage(url, view);
        }
    }
}
