/*
 * Version 17 step: creates t_search_record and t_deleted_user, adds duty pinyin columns and extra
 * to t_staff and name pinyin columns to t_depart. It then runs PolyphoneSearchTask on db and fills
 * the new pinyin columns from existing rows. The backfill must run last because it writes into the
 * columns added earlier in onUpgrade.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.rongcloud.rce.lib.task.update.PolyphoneSearchTask;
import cn.rongcloud.rce.lib.utils.SearchUtils;

/**
 * DB版本17: 添加搜索记录表、已删除用户表，职务和部门名称拼音字段
 */

class MigrationTo_V17 implements MigrationHelper {
    private static final String TABLE_DEL_USER = "CREATE TABLE IF NOT EXISTS t_deleted_user (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n" +
            "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL \n  );";

    /**
     * key_word is UNIQUE, so each search term has one row; with no declared primary key, the table
     * uses SQLite's implicit rowid.
     */
    private static final String TABLE_SEARCH_HISTORY_RECORD = "CREATE TABLE IF NOT EXISTS t_search_record (\n" +
            "  'key_word' VARCHAR(256) UNIQUE,\n" +
            "  'create_time' INTEGER NOT NULL DEFAULT 0\n  );";

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // 添加搜索记录表
        db.execSQL(TABLE_SEARCH_HISTORY_RECORD);
        // t_staff 添加职务拼音的 首字母和拼音
        db.execSQL("ALTER TABLE t_staff ADD COLUMN duty_pinyin_initial VARCHAR(160) DEFAULT NULL");
        // Existing rows hold NULL in these columns until updatePinYin fills them.
        db.execSQL("ALTER TABLE t_staff ADD COLUMN duty_pinyin_full VARCHAR(256) DEFAULT NULL");
        // t_depart 添加名称拼音的 首字母和拼音
        db.execSQL("ALTER TABLE t_depart ADD COLUMN name_pinyin_initial VARCHAR(160) DEFAULT NULL");
        db.execSQL("ALTER TABLE t_depart ADD COLUMN name_pinyin_full VARCHAR(256) DEFAULT NULL");

        // t_staff 添加数据库扩展字段
        db.execSQL("ALTER TABLE t_staff ADD COLUMN extra TEXT NULL DEFAULT NULL");

        // 拼音多音字库设置
        PolyphoneSearchTask.execute(db);

        // 添加已删除用户表
        db.execSQL(TABLE_DEL_USER);

        // 为已有数据生成职务和部门名称的拼音
        updatePinYin(db);
    }

    /**
     * Makes two passes, each with its own cursor and compiled statement: t_staff duty goes into
     * duty_pinyin_initial and duty_pinyin_full, then t_depart name into name_pinyin_initial and
     * name_pinyin_full, matched by _id. Unlike version 14, no row is skipped.
     */
    private void updatePinYin(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select _id, duty from t_staff", null);
        // Indexes are looked up by column name, so they do not depend on the SELECT order.
        int _idIndex = cursor.getColumnIndex("_id");
        int dutyIndex = cursor.getColumnIndex("duty");
        SQLiteStatement statement = db.compileStatement("update t_staff set duty_pinyin_initial = ?, duty_pinyin_full = ? where _id = ? ");
        while (cursor.moveToNext()) {
            String duty = cursor.getString(dutyIndex);
            String initial = SearchUtils.initialSearchableString(duty);
            String full = SearchUtils.fullSearchableString(duty);
            // SearchUtils gives "" for a null duty or name, so bindString never gets null.
            statement.bindString(1, initial);
            statement.bindString(2, full);
            statement.bindLong(3, cursor.getLong(_idIndex));
            statement.executeUpdateDelete();
        }
        cursor.close();
        statement.close();

        // The first cursor and statement are already closed, so these variables are reused for the
        // t_depart pass.
        cursor = db.rawQuery("select _id, name from t_depart", null);
        _idIndex = cursor.getColumnIndex("_id");
        int nameIndex = cursor.getColumnIndex("name");
        statement = db.compileStatement("update t_depart set name_pinyin_initial = ?, name_pinyin_full = ? where _id = ? ");
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String initial = SearchUtils.initialSearchableString(name);
            String full = SearchUtils.fullSearchableString(name);
            statement.bindString(1, initial);
            statement.bindString(2, full);
            statement.bindLong(3, cursor.getLong(_idIndex));
            statement.executeUpdateDelete();
        }
        cursor.close();
        statement.close();
    }
}
