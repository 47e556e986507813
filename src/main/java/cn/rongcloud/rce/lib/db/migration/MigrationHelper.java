/*
 * One schema step; onUpgrade applies the changes for a single version to db.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

interface MigrationHelper {
    void onUpgrade(SQLiteDatabase db);

}
