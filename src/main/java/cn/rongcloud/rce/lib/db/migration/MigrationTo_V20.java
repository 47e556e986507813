/*
 * Creates the public service table and a menu table. IF NOT EXISTS skips a table that is already
 * there, leaving its columns as they are.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * 创建公共账号及其菜单表
 *
 */
class MigrationTo_V20 implements MigrationHelper {

	@Override
	public void onUpgrade(SQLiteDatabase db) {
		db.execSQL(TABLE_PUBLIC_SERVICE);
		db.execSQL(TABLE_PUBLIC_SERVICE_MENU);
	}

	/**
	 * uid is NOT NULL UNIQUE, so a second row with the same uid fails to insert. SQLite does not
	 * enforce the VARCHAR lengths, so a longer name is stored whole.
	 */
	private static final String TABLE_PUBLIC_SERVICE =
			"CREATE TABLE IF NOT EXISTS t_public_service (\n" +
					"  `_id` INTEGER primary key autoincrement ,\n" +
					"  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
					"  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
					"  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n" +
					"  `description` VARCHAR DEFAULT NULL, \n" +
					"  `state` INTEGER NOT NULL DEFAULT 0, \n" +
					"  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
					"  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
					"  );";
	/**
	 * The menu table has its own UNIQUE uid, so each uid holds at most one menu row; both flags
	 * default to 1.
	 */
	private static final String TABLE_PUBLIC_SERVICE_MENU =
			"CREATE TABLE IF NOT EXISTS t_public_service_menu (\n" +
					"  `_id` INTEGER primary key autoincrement ,\n" +
					"  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
					"  `menu` VARCHAR DEFAULT NULL, \n" +
					"  `menu_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" +
					"  `input_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" +
					"  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
					"  );";
}
