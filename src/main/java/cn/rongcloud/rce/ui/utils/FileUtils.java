package cn.rongcloud.rce.ui.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File helpers of PhotoUtils: the path behind a picture's uri, and decoding a picture at a bounded
 * size.
 */
public class FileUtils {

    /**
     * Decodes the picture at path, shrunk by the largest power of two that still leaves it at least
     * maxW by maxH. Returns null when the path is null or the file is no picture.
     */
    public static Bitmap decodeBitmapFromFile(String path, int maxW, int maxH) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxW && options.outHeight / (sampleSize * 2) >= maxH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file path of a file uri, or the path that a content uri's provider gives in its data
     * column; null when the provider knows none.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
