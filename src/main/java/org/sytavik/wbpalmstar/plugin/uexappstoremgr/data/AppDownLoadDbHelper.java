/*
 * Keeps one lazily created helper per process for the downloads database. It is built under a lock
 * from the application context, so no Activity is held. Downloader is keyed by url, which lets a
 * replace-on-conflict insert overwrite a url's row instead of adding a second one.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;

/** The downloads' database: one row per package url, with how much of it is on disk. */
public class AppDownLoadDbHelper extends SQLiteOpenHelper implements AppStoreConstant {

    private static AppDownLoadDbHelper sInstance;

    private AppDownLoadDbHelper(Context context) {
        super(context.getApplicationContext(), APP_DOWNLOAD_DB_NAME, null, APP_DOWNLOAD_DB_VERSION);
    }

    public static synchronized AppDownLoadDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDownLoadDbHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Downloader (url TEXT PRIMARY KEY, downSize INTEGER,"
                + " fileSize INTEGER, filePath TEXT, pkgType TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only creates the table if it is missing, so existing download rows survive.
        onCreate(db);
    }
}
