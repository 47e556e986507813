/*
 * Version 18 step: adds columns to t_depart_member and then drops that table, and rebuilds
 * t_organization_member with the same layout as version 10. It also tries to add parent_id and
 * type to t_company and resets the DEPARTMENT_MEMBER version to -1.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB版本18: 修改部门成员表
 */

class MigrationTo_V18 implements MigrationHelper {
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
        // 增加路径、部门类型等字段
        db.execSQL("ALTER TABLE t_depart_member ADD COLUMN path VARCHAR(128) NULL DEFAULT NULL");
        db.execSQL("ALTER TABLE t_depart_member ADD COLUMN depart_type TINYINT(4) NOT NULL DEFAULT 0");
        // t_company has parent_id and type since version 15, so these two ALTERs may fail; errors
        // are swallowed as in version 12.
        try {
            db.execSQL("ALTER TABLE t_company ADD COLUMN parent_id VARCHAR(36) DEFAULT NULL");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Dropping first yields a fresh, empty table even when one already exists with rows.
        String recreateSQL = "DROP TABLE IF EXISTS t_organization_member";
        db.execSQL(recreateSQL);

        db.execSQL(TABLE_ORGANIZATION_MEMBER);


        // 清除部门信息表
        String delOldDepatMember = "DROP TABLE IF EXISTS t_depart_member";
        db.execSQL(delOldDepatMember);

        // 公司表添加类型列
        try {
            db.execSQL("ALTER TABLE t_company ADD COLUMN type INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清除组织架构服务版本时间
        String clearVersion = "UPDATE t_version SET version = -1 where serviceType = 'DEPARTMENT_MEMBER'";
        // UPDATE changes only an existing row; if there is no DEPARTMENT_MEMBER row, getVersion
        // returns -1 all the same, so both cases end at -1.
        db.execSQL(clearVersion);
    }
}
