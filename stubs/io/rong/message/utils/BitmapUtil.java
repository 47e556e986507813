/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * The picture at the uri made small: its longer side brought down to sizeLimit, but its
     * shorter side kept at minSize or more. It is never enlarged.
     */
    public static Bitmap getThumbBitmap(Context context, Uri uri, int sizeLimit, int minSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return null;
        }
        float scale = Math.min(1f, sizeLimit / (float) longer);
        if (shorter * scale < minSize) {
            scale = Math.min(1f, minSize / (float) shorter);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        while (scale * options.inSampleSize * 2 <= 1f) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null || scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bounds.outWidth * scale)),
                Math.max(1, Math.round(bounds.outHeight * scale)), true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
