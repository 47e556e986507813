/*
 * Static helpers over local files: listing a widget folder, checking for config.xml, checking
 * external storage and its free space, deleting a folder tree, and unpacking a downloaded widget
 * zip. unzip streams each entry to disk under dstDir. It reports the top-level folder of the first
 * entry it keeps as the widget's folder.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/** Files of the store: widget folders, storage, unzipping a downloaded widget. */
public class FileUtils {

    public static File[] getListFilesFromDir(String dir) {
        // Returns null when dir is not a folder or cannot be listed.
        return new File(dir).listFiles();
    }

    public static boolean isExistConfigFile(File dir) {
        return new File(dir, "config.xml").exists();
    }

    public static boolean isExistSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free space of external storage in MB. */
    public static long getSDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Bytes are converted to whole MB, rounded down: 1,572,864 bytes gives 1.
        return stat.getAvailableBytes() / (1024L * 1024L);
    }

    public static FileInputStream getFileInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static void DeleteFile(File file) {
        // Children are deleted first because a folder with contents cannot be deleted. listFiles
        // returns null for a plain file, which ends the recursion. Failed deletes are not
        // reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Unzips a widget package into dstDir. The package holds one folder named after the widget;
     * returns that folder's path ending in "/", or "" when the package can't be read.
     */
    public static String unzip(InputStream in, String dstDir, String binDir) {
        String top = "";
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buf = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File out = new File(dstDir, entry.getName());
                // An entry whose name resolves outside dstDir, such as "../x", is skipped. So is
                // an entry that resolves to dstDir itself, because the check requires a separator
                // after dstDir's path.
                if (!out.getCanonicalPath().startsWith(new File(dstDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (top.isEmpty()) {
                    // The folder name comes from the first entry that is kept:
                    // "mywidget/config.xml" gives "mywidget". Later entries under other folders do
                    // not change it.
                    top = entry.getName().split("/")[0];
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(out);
                try {
                    for (int n = zip.read(buf); n > 0; n = zip.read(buf)) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            zip.close();
        } catch (IOException e) {
            LogUtils.oe("unzip", e);
            try {
                zip.close();
            } catch (IOException ignored) {
            }
            return "";
        }
        // Returns "" if no entry was kept. An IOException also returns "", and any files already
        // written stay on disk.
        return top.isEmpty() ? "" : new File(dstDir, top).getAbsolutePath() + "/";
    }
}
