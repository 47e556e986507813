/*
 * Keeps each user's SQLite files apart by wrapping a Context and prefixing every database file
 * name with the user id. Both openOrCreateDatabase overrides go through the same prefixed path, so
 * a helper built on this context opens per-user files.
 */
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DBContext extends ContextWrapper {
    private String userId;

    public DBContext(Context base, String userId) {
        super(base);
        this.userId = userId;
    }

    @Override
    public File getDatabasePath(String name) {
        // For userId "u1" and name "rce.db" the file is "u1_rce.db" in the platform's database
        // directory; missing parent folders are created before the path is returned.
        File path = super.getDatabasePath(userId + "_" + name);
        if (!path.getParentFile().exists()) {
            path.getParentFile().mkdirs();
        }
        return path;

    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
