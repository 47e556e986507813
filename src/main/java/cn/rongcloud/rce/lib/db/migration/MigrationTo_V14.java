/*
 * Version 14 step: rewrites the stored full pinyin of staff names and group names in place. Each
 * table is read row by row, and every non-empty value is updated by _id through one compiled
 * statement per table.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.utils.SearchUtils;

/**
 * DB版本14: 更新联系人和群组拼音字段
 */
class MigrationTo_V14 implements MigrationHelper {

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        {
            String staffSql = "SELECT _id, name_pinyin_full FROM t_staff";
            Cursor cursor = db.rawQuery(staffSql, null);
            SQLiteStatement statement = db.compileStatement("UPDATE t_staff set name_pinyin_full = ? WHERE _id = ?");
            while (cursor.moveToNext()) {
                String nameFull = cursor.getString(1);
                // Null or empty values are skipped, so those rows keep what they had.
                if (TextUtils.isEmpty(nameFull)) {
                    continue;
                }
                // Values starting with "$" are only lowercased; all others are rebuilt with
                // SearchUtils.fullSearchableString.
                if (!nameFull.startsWith("$")) {
                    nameFull = SearchUtils.fullSearchableString(nameFull);
                } else {
                    nameFull = nameFull.toLowerCase();
                }
                // The statement is reused for each row, so old bindings are cleared before binding
                // the new value and the _id from column 0.
                statement.clearBindings();
                statement.bindString(1, nameFull);
                statement.bindLong(2, cursor.getLong(0));
                statement.executeUpdateDelete();
            }
            // The cursor and statement are closed before the group pass opens its own.
            cursor.close();
            statement.close();
        }

        {
            // Same pass as above, for t_group.pinyin_full.
            String groupSql = "SELECT _id, pinyin_full FROM t_group";
            Cursor cursor = db.rawQuery(groupSql, null);
            SQLiteStatement statement = db.compileStatement("UPDATE t_group set pinyin_full = ? WHERE _id = ?");
            while (cursor.moveToNext()) {
                String nameFull = cursor.getString(1);
                if (TextUtils.isEmpty(nameFull)) {
                    continue;
                }
                if (!nameFull.startsWith("$")) {
                    nameFull = SearchUtils.fullSearchableString(nameFull);
                } else {
                    nameFull = nameFull.toLowerCase();
                }
                statement.clearBindings();
                statement.bindString(1, nameFull);
                statement.bindLong(2, cursor.getLong(0));
                statement.executeUpdateDelete();
            }
            statement.close();
            cursor.close();
        }
    }
}
