/*
 * Adds user_type to t_staff and creates the friend request and friends tables, each only if it is
 * missing.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * 新增 t_friend_request， t_friends, 并添加t_staff 添加 user_type 字段
 *
 */
class MigrationTo_V5 implements MigrationHelper {

	@Override
	public void onUpgrade(SQLiteDatabase db) {
		// SQLite needs a non-null default to add a NOT NULL column, so every existing staff row
		// gets user_type 0.
		db.execSQL("ALTER TABLE t_staff ADD COLUMN user_type INTEGER NOT NULL DEFAULT 0");
		db.execSQL(TABLE_FRIEND_REQUEST);
		db.execSQL(TABLE_FRIENDS);
	}


	/**
	 * Each uid may appear only once. state, read_state and both timestamps default to 0 when an
	 * insert leaves them out.
	 */
	private static final String TABLE_FRIEND_REQUEST = "CREATE TABLE IF NOT EXISTS t_friend_request(\n" +
			"  `_id` INTEGER primary key autoincrement ,\n" +
			"  `uid` VARCHAR(36) NOT NULL UNIQUE, \n" +
			"  `requestId` VARCHAR(36) NULL DEFAULT NULL,\n" +
			"  `content` VARCHAR(128) NULL DEFAULT NULL,\n" +
			"  `state` INTEGER NOT NULL DEFAULT 0, \n" +
			"  `read_state` INTEGER NOT NULL DEFAULT 0, \n" +
			"  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
			"   );";


	/**
	 * forder allows NULL but defaults to 0 when an insert omits it.
	 */
	private static final String TABLE_FRIENDS = "CREATE TABLE IF NOT EXISTS t_friends(\n" +
			"  `_id` INTEGER primary key autoincrement ,\n" +
			"   `uid` VARCHAR(36) NOT NULL UNIQUE, \n" +
			"  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `forder` INTEGER NULL DEFAULT 0    );";
}
