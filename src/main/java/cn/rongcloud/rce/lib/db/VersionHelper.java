/*
 * Stores one version number per ServiceType in t_version, keyed by the enum constant's name;
 * getVersion reads it back and setVersion writes it.
 */
package cn.rongcloud.rce.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class VersionHelper {

    /**
     * 获得表格版本，没有记录时返回 -1
     */
    public static long getVersion(SQLiteOpenHelper helper, ServiceType type) {
        // -1 is the no-record result; the version 10 and 18 migrations write -1 themselves, so
        // such a row reads the same as a missing one.
        long ret = -1;
        // The constant's name() is the stored key, so renaming a constant makes its old row
        // unreachable and getVersion then returns -1.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT version from t_version where serviceType = ? ", new String[]{type.name()});
        if (cursor.moveToFirst()) {
            ret = cursor.getLong(cursor.getColumnIndex("version"));
        }
        cursor.close();
        return ret;
    }

    public static void setVersion(SQLiteOpenHelper helper, ServiceType type, long version) {
        // A version of 0 is dropped silently, leaving any stored value unchanged.
        if (version == 0) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_version(serviceType, version) VALUES(?, ?)");
        statement.bindString(1, type.name());
        statement.bindLong(2, version);
        statement.executeInsert();
        statement.close();
    }

    /**
     * 数据表版本号
     */
    public static enum ServiceType {
        FAV_GROUP,      // 收藏群
        STAR_STAFF,     // 通讯录星标
        STAFF_ALIAS,
        CONVERSATION,    // 会话
        DEPARTMENT,     // 组织架构
        DEPARTMENT_MEMBER,     // 组织架构成员
        STAFF,          // 员工
        FRIEND,         //好友
        FRIEND_REQUEST,     // 好友申请
        COMPANY_VERSION,      // 公司
        PUBLIC_SERVICE     //公众号
    }
}
