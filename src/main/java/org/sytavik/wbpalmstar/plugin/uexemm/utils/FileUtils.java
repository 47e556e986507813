package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Files of the EMM plugin: reading, extensions, the cache folder and the server-ordered erase. */
public class FileUtils {

    /** The file's stream, or null when it can't be opened. */
    public static InputStream getFileInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The extension of the url's last path part (query left out), else defaultExtension. */
    public static String getFileExtension(String url, String defaultExtension) {
        String path = url == null ? "" : url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : defaultExtension;
    }

    /** The app's cache folder on external storage, else its internal one. */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** Erases the main app's data: every preference, its files, databases and caches, its widget folder. */
    public static void eraseMainAppData(Context context, String widgetPath) {
        File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] names = prefs.list();
        for (int i = 0; names != null && i < names.length; i++) {
            clearPreferences(context, names[i].replaceAll("\\.xml$", ""));
        }
        deleteContents(context.getFilesDir());
        deleteContents(new File(context.getApplicationInfo().dataDir, "databases"));
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        if (widgetPath != null) {
            deleteContents(new File(widgetPath));
        }
    }

    /** Erases a sub app's data: the preferences kept for its app id and its widget folder. */
    public static void eraseSubAppData(Context context, String appId) {
        File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] names = prefs.list();
        for (int i = 0; names != null && i < names.length; i++) {
            String name = names[i].replaceAll("\\.xml$", "");
            if (name.endsWith(appId) && (name.length() == appId.length()
                    || !Character.isDigit(name.charAt(name.length() - appId.length() - 1)))) {
                clearPreferences(context, name);
            }
        }
        deleteContents(new File(context.getFilesDir(), "widget/" + appId));
    }

    private static void clearPreferences(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteContents(files[i]);
            files[i].delete();
        }
    }
}
