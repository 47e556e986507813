package org.sytavik.wbpalmstar.plugin.ueximex.util;

import android.content.Context;
import android.net.Uri;

/**
 * Maps between the engine's content scheme, in which a widget served from the app's own files is
 * addressed (content://&lt;package&gt;/&lt;path&gt;), and plain file paths.
 */
public class ACEngineUtils {
    private static final String FILE_SCHEME = "file://";

    /** A content:// address of the engine as a file:// one (the path part of the address). */
    public static String convertACEContentSchemeToFileScheme(Context context, String contentUri) {
        String path = Uri.parse(contentUri).getPath();
        return FILE_SCHEME + (path == null ? "" : path);
    }

    /** A file path (plain or file://) as the engine's content:// address of it. */
    public static String convertToACEContentScheme(Context context, String filePath) {
        String path = filePath.startsWith(FILE_SCHEME) ? filePath.substring(FILE_SCHEME.length()) : filePath;
        return new Uri.Builder().scheme("content").authority(context.getPackageName()).path(path).build().toString();
    }
}
