/*
 * Version 15 step: replaces t_company with a new layout, which loses all company rows. It also
 * sets the COMPANY_VERSION entry to -1, the value getVersion also returns when no row exists.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本15: 重建公司表
 */
class MigrationTo_V15 implements MigrationHelper {

    /**
     * uid is UNIQUE, so there is one row per company; parent_id and type are already part of this
     * layout.
     */
    private static final String TABLE_COMPANY = "CREATE TABLE IF NOT EXISTS  t_company (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `address` VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `version` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `email` VARCHAR(64) NULL DEFAULT NULL,\n" +
            "  `phone` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n" +
            "  `parent_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `group_manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `level` INTEGER NULL DEFAULT NULL, \n" +
            "  `hidden` INTEGER NULL DEFAULT NULL, \n" +
            "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n" +
            "  `type` INTEGER NOT NULL DEFAULT 0 \n  );";

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // The drop must come first, since CREATE TABLE IF NOT EXISTS alone would keep an older
        // table and its old columns.
        String recreateTable = "DROP TABLE IF EXISTS t_company";
        db.execSQL(recreateTable);
        // 清除公司信息的版本
        String insertSQL = "INSERT OR REPLACE INTO t_version (serviceType, version) VALUES('COMPANY_VERSION', -1)";
        // Resetting the version after the drop keeps it from describing company rows that no
        // longer exist.
        db.execSQL(insertSQL);

        db.execSQL(TABLE_COMPANY);
    }
}
