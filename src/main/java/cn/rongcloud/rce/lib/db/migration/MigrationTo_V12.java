/*
 * Version 12 step: adds state to t_staff, giving existing rows 0. A failed ALTER, for example when
 * the column is already there, is printed and skipped.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本12: 员工表添加状态字段
 */
class MigrationTo_V12 implements MigrationHelper {

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        String editSql = "ALTER TABLE t_staff ADD COLUMN state INTEGER NOT NULL DEFAULT 0";
        try {
            db.execSQL(editSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
