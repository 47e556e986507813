package cn.rongcloud.rce.lib.utils;

import android.content.Context;

import java.io.File;

/**
 * File places of the library.
 */
public class Utils {

    /** Folder that downloaded attachments go to (created if missing). */
    public static File getAttachDownloadDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "attach");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
