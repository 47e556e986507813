/*
 * Adds type and home_page_url to t_public_service, which must already exist. Rows present before
 * the upgrade get type 2.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationTo_V21 implements MigrationHelper {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_public_service ADD COLUMN type INTEGER NOT NULL DEFAULT 2");
        db.execSQL("ALTER TABLE t_public_service ADD COLUMN home_page_url VARCHAR(256) DEFAULT NULL");
    }
}
