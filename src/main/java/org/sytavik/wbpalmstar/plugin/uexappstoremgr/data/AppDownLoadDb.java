package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The download records of package urls (table Downloader). */
public class AppDownLoadDb {

    private static SQLiteDatabase db(Context context) {
        return AppDownLoadDbHelper.getInstance(context).getWritableDatabase();
    }

    /** {url, downSize, fileSize, filePath, pkgType} of the url's download, or null. */
    public static synchronized String[] selectTaskFromDB(Context context, String url) {
        Cursor c = db(context).rawQuery("SELECT url, downSize, fileSize, filePath, pkgType FROM Downloader WHERE url=?",
                new String[]{String.valueOf(url)});
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4)} : null;
        } finally {
            c.close();
        }
    }

    /** {filePath, fileSize} of the url's download, or null. */
    public static String[] getFilePathFromDownload(Context context, String url) {
        String[] task = selectTaskFromDB(context, url);
        return task == null ? null : new String[]{task[3], task[2]};
    }

    /** A download that is still under way has its install report sent already. */
    public static boolean isInstallReport(Context context, String url) {
        String[] task = selectTaskFromDB(context, url);
        return task == null || task[1].equals(task[2]);
    }

    public static synchronized void saveTask(Context context, String url, long downSize, long fileSize,
                                             String filePath, String pkgType) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("downSize", downSize);
        values.put("fileSize", fileSize);
        values.put("filePath", filePath);
        values.put("pkgType", pkgType);
        values.put("time", System.currentTimeMillis());
        db(context).insertWithOnConflict("Downloader", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void deleteTaskFromDB(Context context, String url) {
        db(context).delete("Downloader", "url=?", new String[]{String.valueOf(url)});
    }

    /** The package has been installed: its record is done with. */
    public static void deleteUpdateFromDb(Context context, String url) {
        deleteTaskFromDB(context, url);
    }
}
