/*
 * Version 13 step: adds executive_level and the int_p1, int_p2 and vchar_p3 columns to t_staff,
 * and the same three columns to t_depart.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本13: 员工添加职位等级字段
 */
class MigrationTo_V13 implements MigrationHelper {

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // None of these ALTERs is wrapped in try/catch, so if any column already exists the step
        // throws and DbMigrationManager stops the upgrade; existing rows get the defaults.
        db.execSQL("ALTER TABLE t_staff ADD COLUMN executive_level INTEGER NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE t_staff ADD COLUMN int_p1 INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN int_p2 INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_staff ADD COLUMN vchar_p3 VARCHAR(36) NULL DEFAULT NULL");

        db.execSQL("ALTER TABLE t_depart ADD COLUMN int_p1 INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_depart ADD COLUMN int_p2 INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_depart ADD COLUMN vchar_p3 VARCHAR(36) NULL DEFAULT NULL");
    }
}
