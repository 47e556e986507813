/*
 * Fills the pinyin search columns of t_staff and t_group from each row's name, and for staff also
 * its alias. The work runs on a new background thread. Each table goes through two phases: first
 * every row is read into memory and the cursor is closed, then all rows are written back inside
 * one transaction. The search strings come from SearchUtils, and the list positions built while
 * reading must match the order of the UPDATE placeholders.
 */
package cn.rongcloud.rce.lib.task.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.utils.SearchUtils;

import java.util.ArrayList;
import java.util.List;

public class PolyphoneSearchTask {
    /**
     * Returns at once, because a fresh thread is started on every call. On that thread the staff
     * table is always finished before the group table starts, and repeated calls are not
     * coordinated with each other.
     */
    public static void execute(final SQLiteDatabase db) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateStaffTable(db);
                updateGroupTable(db);
            }
        }).start();
    }

    private static void updateStaffTable(SQLiteDatabase db) {
        String selectSQL = "SELECT _id, name, alias FROM t_staff";
        Cursor cursor = db.rawQuery(selectSQL, new String[]{});
        int idColumnIndex = cursor.getColumnIndex("_id");
        int nameColumnIndex = cursor.getColumnIndex("name");
        int aliasColumnIndex = cursor.getColumnIndex("alias");

        // All rows are collected before any update is issued, so the table is never written while
        // the select cursor is still open.
        String _id;
        List<List<String>> listList = new ArrayList<>();
        while(cursor.moveToNext()) {
            List<String> list = new ArrayList<>();
            String name = cursor.getString(nameColumnIndex);
            String nameInitial = "";
            String nameFull = "";
            // A null or empty name leaves both strings as "", so the columns are set to empty text
            // rather than NULL; the alias below follows the same rule.
            if(!TextUtils.isEmpty(name)) {
                nameInitial = SearchUtils.initialSearchableString(name);
                nameFull = SearchUtils.fullSearchableString(name);
            }

            String alias = cursor.getString(aliasColumnIndex);
            String aliasInitial = "";
            String aliasFull = "";
            if(!TextUtils.isEmpty(alias)) {
                aliasInitial = SearchUtils.initialSearchableString(alias);
                aliasFull = SearchUtils.fullSearchableString(alias);
            }
            // Positions 0 to 3 hold the search strings and position 4 holds _id, matching the five
            // placeholders of updateSQL in that order.
            list.add(nameInitial);
            list.add(nameFull);
            list.add(aliasInitial);
            list.add(aliasFull);
            _id = cursor.getString(idColumnIndex);
            list.add(_id);
            listList.add(list);
        }
        cursor.close();

        // Running every update inside a single transaction commits them together; endTransaction
        // commits only because setTransactionSuccessful is called before it.
        db.beginTransaction();
        String updateSQL = "UPDATE t_staff SET name_pinyin_initial = ?, name_pinyin_full = ?, " +
                "alias_pinyin_initial = ?, alias_pinyin_full = ? WHERE _id = ?";
        Object[] obj;
        for(List<String> list : listList) {
            obj = new Object[5];
            obj[0] = list.get(0);
            obj[1] = list.get(1);
            obj[2] = list.get(2);
            obj[3] = list.get(3);
            obj[4] = list.get(4);
            db.execSQL(updateSQL, obj);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Does the same two-phase read and write as the staff update, for group names only.
     */
    private static void updateGroupTable(SQLiteDatabase db) {
        String selectSQL = "SELECT _id, name FROM t_group";
        Cursor cursor = db.rawQuery(selectSQL, new String[]{});
        int idIndex = cursor.getColumnIndex("_id");
        int nameIndex = cursor.getColumnIndex("name");

        String _id;
        List<List<String>> lists = new ArrayList<>();
        while(cursor.moveToNext()) {
            List<String> list = new ArrayList<>();
            String name = cursor.getString(nameIndex);
            String initial = "";
            String full = "";
            if(!TextUtils.isEmpty(name)) {
                initial = SearchUtils.initialSearchableString(name);
                full = SearchUtils.fullSearchableString(name);
            }
            // Positions 0 to 2 are initial, full and _id, matching the placeholder order of this
            // UPDATE.
            list.add(initial);
            list.add(full);
            _id = cursor.getString(idIndex);
            list.add(_id);
            lists.add(list);
        }
        cursor.close();

        db.beginTransaction();
        String updateSQL = "UPDATE t_group SET pinyin_initial = ?, pinyin_full = ? WHERE _id = ?";
        Object[] obj;
        for(List<String> list : lists) {
            obj = new Object[3];
            obj[0] = list.get(0);
            obj[1] = list.get(1);
            obj[2] = list.get(2);
            db.execSQL(updateSQL, obj);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
