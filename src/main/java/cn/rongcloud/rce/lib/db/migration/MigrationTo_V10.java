/*
 * Version 10 step: rebuilds t_organization_member from scratch and sets the DEPARTMENT_MEMBER
 * version to -1, the value getVersion also returns when no row exists.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本10,添加部门、成员联合表
 */
class MigrationTo_V10 implements MigrationHelper {

    /**
     * Each (parent_id, member_id) pair may appear only once.
     */
    private static final String TABLE_ORGANIZATION_MEMBER = "CREATE TABLE IF NOT EXISTS t_organization_member (\n" +
            "  `_id` INTEGER primary key autoincrement,\n" +
            "  `parent_id` VARCHAR(36) NOT NULL,\n" +
            "  `parent_type` TINYINT(4) NOT NULL DEFAULT 0,\n" +
            "  `type` TINYINT(4) NOT NULL DEFAULT 0,\n" +
            "  `member_id` VARCHAR(36) NULL DEFAULT NULL,\n" +
            "  `dorder` INTEGER NULL DEFAULT 0,\n" +
            "  `path`  VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0, \n" +
            "    unique(parent_id, member_id)   );";

    @Override
    public void onUpgrade(SQLiteDatabase db) {

        // The drop is needed because CREATE TABLE IF NOT EXISTS would keep an existing table with
        // an older layout; all of its rows are lost.
        String recreateTable = "DROP TABLE IF EXISTS t_organization_member";
        db.execSQL(recreateTable);
        // 清除组织架构服务的部门成员更新时间
        String insertSQL = "INSERT OR REPLACE INTO t_version (serviceType, version) VALUES('DEPARTMENT_MEMBER', -1)";
        db.execSQL(insertSQL);

        db.execSQL(TABLE_ORGANIZATION_MEMBER);
    }
}
