/*
 * Adds a column to an SQLite table only if a query of the table does not already return a column
 * by that name. Repeated calls therefore leave an existing column alone.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppCanDatabaseUtils {

    /**
     * 向应用的表中添加字段
     * @param tableName 表名
     * @param column    列名
     * @param columnType 列类型
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String column, String columnType) {
        try {
            // The query is used only to read column names, and the cursor is closed before any
            // ALTER runs. getColumnIndex gives -1 when the name is absent.
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex(column);
                cursor.close();
                if(columnIndex == -1) {
                    String sql = "ALTER TABLE " + tableName + " ADD " + column + " " + columnType;
                    db.execSQL(sql);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, is printed and swallowed, so the caller cannot
            // tell whether the column exists.
            e.printStackTrace();
        }
    }
}
