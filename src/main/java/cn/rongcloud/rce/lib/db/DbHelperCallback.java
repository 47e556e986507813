/*
 * Hook for database creation and for upgrades from oldVersion to newVersion.
 */
package cn.rongcloud.rce.lib.db;

import android.database.sqlite.SQLiteDatabase;

public interface DbHelperCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
