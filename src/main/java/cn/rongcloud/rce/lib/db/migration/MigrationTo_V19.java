/*
 * Adds two pinyin search columns to t_company and fills them for each existing row from the
 * company name. The values come from SearchUtils and are written with one reused update statement.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.rongcloud.rce.lib.utils.SearchUtils;

public class MigrationTo_V19 implements MigrationHelper {

	@Override
	public void onUpgrade(SQLiteDatabase db) {
		// Neither column may exist yet, or SQLite raises an error; rows already present hold NULL
		// until updatePinYin writes them.
		db.execSQL("ALTER TABLE t_company ADD COLUMN name_pinyin_initial VARCHAR(160) DEFAULT NULL");
		db.execSQL("ALTER TABLE t_company ADD COLUMN name_pinyin_full VARCHAR(256) DEFAULT NULL");
		updatePinYin(db);
	}

	private void updatePinYin(SQLiteDatabase db) {
		Cursor c = db.rawQuery("select _id, name from t_company", null);
		int idIndex = c.getColumnIndex("_id");
		int nameIndex = c.getColumnIndex("name");
		// This statement names the new columns, so it compiles only after both ALTERs above. Each
		// loop pass rebinds all three parameters before executing.
		SQLiteStatement statement = db.compileStatement("update t_company set name_pinyin_initial = ?, name_pinyin_full = ? where _id = ? ");
		while (c.moveToNext()) {
			String name = c.getString(nameIndex);
			String initialLetter = SearchUtils.initialSearchableString(name);
			String fullLetter = SearchUtils.fullSearchableString(name);
			statement.bindString(1, initialLetter);
			statement.bindString(2, fullLetter);
			statement.bindLong(3, c.getLong(idIndex));
			statement.executeUpdateDelete();
		}
		c.close();
		statement.close();
	}
}
