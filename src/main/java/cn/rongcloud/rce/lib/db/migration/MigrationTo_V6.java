/*
 * Adds a nullable supervisor_name column to t_staff; rows that existed before the upgrade hold
 * NULL there.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * 新增`supervisor_name`，这个字段用于存储上级领导姓名
 *
 */
class MigrationTo_V6 implements MigrationHelper {

	@Override
	public void onUpgrade(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_staff ADD COLUMN supervisor_name VARCHAR(16) NULL DEFAULT NULL");
	}
}
