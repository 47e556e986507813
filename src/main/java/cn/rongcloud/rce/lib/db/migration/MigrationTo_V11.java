/*
 * Version 11 step: creates t_setting, where the UNIQUE setting_type allows one row per setting; IF
 * NOT EXISTS leaves an existing table untouched.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本11: 添加t_setting表
 */
class MigrationTo_V11 implements MigrationHelper {

    private static final String TABLE_SETTING = "CREATE TABLE IF NOT EXISTS t_setting (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `setting_type` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `value` VARCHAR DEFAULT NULL,\n" +
            "  `extra` VARCHAR DEFAULT NULL \n  );";

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        db.execSQL(TABLE_SETTING);
    }
}
