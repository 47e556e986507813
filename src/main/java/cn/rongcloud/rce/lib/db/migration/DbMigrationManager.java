/*
 * Upgrades the schema one version at a time, loading MigrationTo_V<n> for each n after oldVersion
 * up to newVersion and running it on db.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

import cn.rongcloud.rce.lib.log.RceLog;

public class DbMigrationManager {
    private static final String MIGRATION_CLASS_BASE_NAME = "cn.rongcloud.rce.lib.db.migration.MigrationTo_V";
    private static final String TAG = DbMigrationManager.class.getSimpleName();

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: old 15 and new 18 run V16, V17 and V18 in that order; if oldVersion is already
        // at or above newVersion, nothing runs.
        while (++oldVersion <= newVersion) {
            doUpgrade(db, oldVersion);
        }
    }

    private static void doUpgrade(SQLiteDatabase db, int targetVersion) {
        // 迁移类按名称反射加载
        String className = MIGRATION_CLASS_BASE_NAME + targetVersion;
        // A missing class or any exception from a step becomes a RuntimeException naming that
        // version, so later steps are not run.
        try {
            ((MigrationHelper) Class.forName(className).newInstance()).onUpgrade(db);
            RceLog.d(TAG, "doUpgrade to " + targetVersion);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("db upgrade error, to version " + targetVersion);
        }
    }
}
