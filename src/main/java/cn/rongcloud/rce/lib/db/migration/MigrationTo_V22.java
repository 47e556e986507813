/*
 * Adds seven nullable TEXT columns to t_staff, and old staff rows read NULL in each. Each ALTER
 * runs on its own, so if one column already exists that statement fails and the ALTERs after it do
 * not run.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationTo_V22 implements MigrationHelper {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_staff ADD COLUMN job_name TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN position_name TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN room_num TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN office_phone TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN org_name TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN company_name TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN orgs_info TEXT DEFAULT NULL");
    }
}
