/*
 * Creates the call log table and its detail table, each only if it is missing.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * 新增 t_call_log， t_call_log_detail
 *
 */
class MigrationTo_V9 implements MigrationHelper {

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        db.execSQL(TABLE_CALL_LOG);
        db.execSQL(TABLE_CALL_LOG_DETAIL);
    }

    /**
     * uid is NOT NULL UNIQUE, so each call log uid appears once. detail_id is a nullable integer
     * with no foreign key, so nothing checks which row it names.
     */
    private static final String TABLE_CALL_LOG = "CREATE TABLE IF NOT EXISTS t_call_log (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR NOT NULL UNIQUE,\n" +
            "  `initiator` VARCHAR(36) DEFAULT NULL,\n" +
            "  `participant_ids` VARCHAR DEFAULT NULL,\n" +
            "  `participant_numbers` VARCHAR DEFAULT NULL,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `detail_id` INTEGER \n" +
            "  );";

    /**
     * Unlike t_call_log, uid here is not unique, so one uid may own several detail rows.
     * AUTOINCREMENT stops _id values from being reused after rows are deleted.
     */
    private static final String TABLE_CALL_LOG_DETAIL = "CREATE TABLE IF NOT EXISTS t_call_log_detail (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR NOT NULL, \n" +
            "  `call_type`  INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `call_status`  INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `start_time` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `duration` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";
}
