/*
 * Finds drawables and strings by resource name, sharing one instance made on the first
 * getInstance(Context) call.
 */
package org.sytavik.wbpalmstar.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the hybrid engine's lookup of app resources by name (the engine is not in the tree). */
public class ResoureFinder {

    private static ResoureFinder sInstance;
    private final Context mContext;

    private ResoureFinder(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ResoureFinder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResoureFinder(context);
        }
        return sInstance;
    }

    public static ResoureFinder getInstance() {
        return sInstance;
    }

    public Drawable getDrawable(String name) {
        return mContext.getResources().getDrawable(
                mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()));
    }

    public String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
