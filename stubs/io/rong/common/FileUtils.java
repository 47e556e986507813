/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The app's cache folder for one kind of file (made if missing), or null. */
    public static String getCachePath(Context context, String dir) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File folder = new File(base, dir);
        return folder.isDirectory() || folder.mkdirs() ? folder.getPath() : null;
    }

    /** Copies a file to dir/name; null when it fails. */
    public static File copyFile(File source, String dir, String name) {
        try {
            return write(new FileInputStream(source), dir, name);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes a bitmap as JPEG to dir/name; null when it fails. */
    public static File convertBitmap2File(Bitmap bitmap, String dir, String name) {
        File file = target(dir, name);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file : null;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes bytes to dir/name; null when it fails. */
    public static File byte2File(byte[] data, String dir, String name) {
        try {
            return write(new java.io.ByteArrayInputStream(data), dir, name);
        } catch (IOException e) {
            return null;
        }
    }

    private static File target(String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    private static File write(InputStream in, String dir, String name) throws IOException {
        File file = target(dir, name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
