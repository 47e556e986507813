/*
 * Version 16 step: adds mute, verify and status columns to t_group and a mute_status column to
 * t_group_member, and creates t_robot with one row per uid.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本16: 群组添加禁言、审核和状态字段，添加机器人表
 */

class MigrationTo_V16 implements MigrationHelper {

    private static final String TABLE_ROBOT = "CREATE TABLE IF NOT EXISTS t_robot (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `user_type` INTEGER NOT NULL DEFAULT 0 \n  );";

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // Existing rows get 0 in each new column. With no try/catch, an ALTER on a column that
        // already exists throws and stops the upgrade.
        db.execSQL("ALTER TABLE t_group ADD COLUMN is_mute TINYINT(2) NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_group ADD COLUMN is_verify TINYINT(2) NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_group_member ADD COLUMN mute_status TINYINT(2) NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE t_group ADD COLUMN group_status TINYINT(2) NOT NULL DEFAULT 0");
        db.execSQL(TABLE_ROBOT);
    }
}
