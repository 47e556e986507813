/*
 * Defines the app's local SQLite schema and opens it through Android's SQLiteOpenHelper. On first
 * open, onCreate creates all 26 tables from the private DDL strings below. It then lets an
 * optional DbHelperCallback add its own work in the same transaction. When the stored schema
 * version is older than DB_VERSION, onUpgrade passes the migration to DbMigrationManager and then
 * to the callback. Callers get one cached SQLiteDatabase from getWritableDatabase, and
 * getReadableDatabase returns that same instance; the public TABLE_NAME_* constants let query code
 * name tables without repeating the literals.
 */
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rongcloud.rce.lib.db.migration.DbMigrationManager;
import cn.rongcloud.rce.lib.log.RceLog;

/**
 * One class holds the schema, the lifecycle hooks and the connection cache; the hooks run only
 * when SQLiteOpenHelper first opens the file, not at construction.
 */
@SuppressWarnings("All")
public class DbHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; the dataBaseName constructor argument goes to
     * DBContext instead, so every instance asks for a file called rce_db through that context.
     * onUpgrade also uses it as its log tag.
     */
    private static final String DB_NAME = "rce_db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A fresh file gets
     * onCreate and is stamped 22. A file at 21 gets onUpgrade(db, 21, 22). A stored version above
     * 22 reaches onDowngrade, which this class does not override, so the base class throws. A
     * schema change made only in the DDL strings reaches installed databases solely through
     * onUpgrade.
     */
    private static final int DB_VERSION = 22;

    /**
     * Cached connection shared by both getters; it is null until the first getter call and is
     * replaced when found closed.
     */
    private SQLiteDatabase database;

    private final String TAG = getClass().getSimpleName();

    /**
     * Optional hook for work done alongside the library tables; it may be null, and both lifecycle
     * methods check before calling it.
     */
    private DbHelperCallback dbHelperCallback;

    /**
     * Nothing is opened here; the base class only stores the wrapped context, name and version
     * until the first getter call.
     */
    public DbHelper(Context context, String dataBaseName, DbHelperCallback dbHelperCallback) {
        super(new DBContext(context, dataBaseName), DB_NAME, null, DB_VERSION);
        this.dbHelperCallback = dbHelperCallback;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper already runs onCreate inside its own transaction; this one nests inside
        // it, so its work commits only when the outer transaction does.
        db.beginTransaction();
        // No DDL string below declares a foreign key or REFERENCES clause, so this order carries
        // no dependency. IF NOT EXISTS turns each statement into a no-op for a table that is
        // already present.
        db.execSQL(TABLE_COMPANY);
        db.execSQL(TABLE_DEPARTMENT);
        db.execSQL(TABLE_ORGANIZATION_MEMBER);
        db.execSQL(TABLE_GROUP);
        db.execSQL(TABLE_STAFF);
        db.execSQL(TABLE_GROUP_MEMBER);
        db.execSQL(TABLE_FAV_GROUP);
        db.execSQL(TABLE_FAV_CONTACT);
        db.execSQL(TABLE_VERSION);
        db.execSQL(TABLE_CONVERSATION);
        db.execSQL(TABLE_PIN_MESSAGE);
        db.execSQL(TABLE_PIN_INBOX);
        db.execSQL(TABLE_PIN_OUTBOX);
        db.execSQL(TABLE_PIN_RECEIVER);
        db.execSQL(TABLE_PIN_COMMENT);
        db.execSQL(TABLE_PIN_ATTACHMENT);
        db.execSQL(TABLE_FRIEND_REQUEST);
        db.execSQL(TABLE_FRIENDS);
        db.execSQL(TABLE_CALL_LOG);
        db.execSQL(TABLE_CALL_LOG_DETAIL);
        db.execSQL(TABLE_SETTING);
        db.execSQL(TABLE_ROBOT);
        db.execSQL(TABLE_SEARCH_HISTORY_RECORD);
        db.execSQL(TABLE_DEL_USER);
        db.execSQL(TABLE_PUBLIC_SERVICE);
        db.execSQL(TABLE_PUBLIC_SERVICE_MENU);

        // The callback runs after all 26 library tables exist and inside the same transaction, so
        // its statements commit or roll back together with them.
        if (dbHelperCallback != null) {
            dbHelperCallback.onCreate(db);
        }

        // Marking success before endTransaction lets the nested block count as committed; without
        // it, endTransaction would roll back the whole outer transaction, tables and callback work
        // included.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For a file at version 20, the line reads "onUpgrade : 20 -> 22".
        RceLog.d(DB_NAME, "onUpgrade : " + oldVersion + " -> " + newVersion);
        // Like onCreate, this nests in the transaction SQLiteOpenHelper opens for the upgrade, and
        // that outer transaction is also where the base class writes newVersion into the file.
        db.beginTransaction();
        // Library migrations run first, so the callback below sees the tables as
        // DbMigrationManager leaves them; both receive the same oldVersion and newVersion.
        DbMigrationManager.onUpgrade(db, oldVersion, newVersion);

        if (dbHelperCallback != null) { // 业务层表的修改， 由业务层代码处理
            dbHelperCallback.onUpgrade(db, oldVersion, newVersion);
        }
        // Without this call, endTransaction rolls back both the library and callback migrations,
        // and the base class's version write goes with them.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Doubles single quotes so the text can sit inside a '...' literal, and prefixes '/' to %, _,
     * [ and ]; those prefixes act as escapes only in a LIKE clause that declares ESCAPE '/'.
     * Example: a_b%' becomes a_b%'' after the quote step, then a_b/%'' and finally a/_b/%''. Empty
     * input returns empty, and a null argument throws NullPointerException at the first replace.
     */
    public static String sqliteEscape(String content) {
        content = content.replace("'", "''");
        // Slashes are doubled before any prefix is added; if this ran later, the '/' just put
        // before % or _ would itself be doubled, turning /% into //%.
        content = content.replace("/", "//");
        content = content.replace("[", "/[");
        content = content.replace("]", "/]");
        content = content.replace("%", "/%");
        content = content.replace("_", "/_");
        return content;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The first call opens the database and caches it. Later calls return the same instance
        // while it stays open, and reopen it through SQLiteOpenHelper once it has been closed.
        if (database == null || !database.isOpen()) {
            // The first successful call is where SQLiteOpenHelper creates or upgrades the file, so
            // onCreate or onUpgrade runs on the thread of whichever caller gets here first.
            database = super.getWritableDatabase();
        }
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Reads share the cached writable connection instead of the base read path. A reader can
        // therefore trigger onCreate or onUpgrade, and it gets an exception where the base method
        // could fall back to a read-only open.
        return getWritableDatabase();
    }

    // ---------------------------------------------- Table ----------------------------------------

    public static final String TABLE_NAME_COMPANY = "t_company";
    /**
     * Tables with an `_id INTEGER primary key autoincrement` column never reuse an id, even after
     * deletes, because SQLite records the highest id in sqlite_sequence. VARCHAR lengths are not
     * enforced; the declared type only gives TEXT affinity. uid is UNIQUE, so a second row with
     * the same uid fails unless the insert uses a conflict algorithm such as REPLACE, which
     * deletes the old row and inserts one with a new _id.
     */
    private static final String TABLE_COMPANY = "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME_COMPANY + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `address` VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `version` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `email` VARCHAR(64) NULL DEFAULT NULL,\n" +
            "  `phone` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n" +
            "  `parent_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `group_manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `level` INTEGER NULL DEFAULT NULL, \n" +
            "  `hidden` INTEGER NULL DEFAULT NULL, \n" +
            "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n" +
            "  `type` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `name_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n" +
            "  `name_pinyin_full` VARCHAR(256) DEFAULT NULL \n" +
            "  );";


    public static final String TABLE_NAME_DEPARTMENT = "t_depart";
    /**
     * parent_id has TEXT affinity, so its integer default 0 is stored as the text '0' in rows that
     * omit it. name is NOT NULL with no default, so every insert must supply it.
     */
    private static final String TABLE_DEPARTMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEPARTMENT + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE ,\n" +
            "  `name` VARCHAR(16) NOT NULL ,\n" +
            "  `parent_id` VARCHAR(36) NOT NULL DEFAULT 0,\n" +
            "  `manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `depart_path` VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `company_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `member_count` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `version` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n" +
            "  `name_pinyin_initial` VARCHAR(160) NULL DEFAULT NULL, \n" +
            "  `name_pinyin_full` VARCHAR(256) NULL DEFAULT NULL \n" +
            "  );";

    public static final String TABLE_NAME_ORGANIZATION_MEMBER = "t_organization_member";
    /**
     * unique(parent_id, member_id) allows one row per member under a parent; parent_type and type
     * are not part of the key, so the same pair cannot appear twice with different types.
     * member_id is nullable, and SQLite treats NULLs as distinct, so rows with a NULL member_id
     * never conflict.
     */
    private static final String TABLE_ORGANIZATION_MEMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ORGANIZATION_MEMBER + " (\n" +
            "  `_id` INTEGER primary key autoincrement,\n" +
            "  `parent_id` VARCHAR(36) NOT NULL,\n" +
            "  `parent_type` TINYINT(4) NOT NULL DEFAULT 0,\n" +
            "  `type` TINYINT(4) NOT NULL DEFAULT 0,\n" +
            "  `member_id` VARCHAR(36) NULL DEFAULT NULL,\n" +
            "  `dorder` INTEGER NULL DEFAULT 0,\n" +
            "  `path`  VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0, \n" +
            "    unique(parent_id, member_id) " +
            "  );";


    public static final String TABLE_NAME_GROUP = "t_group";
    /**
     * TINYINT(n) columns get INTEGER affinity, and the width is not checked. max_count defaults to
     * 10000 when an insert omits it, while member_count, version and the three flag columns
     * default to 0; uid is the only unique key.
     */
    private static final String TABLE_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GROUP + " (\n" +
            "  `_id` INTEGER primary key autoincrement,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE ,\n" +
            "  `name` VARCHAR(32) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `type` TINYINT(4) NULL DEFAULT NULL ,\n" +
            "  `depart_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `creator_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `notice` TEXT NULL DEFAULT NULL ,\n" +
            "  `notice_update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n" +
            "  `max_count` INTEGER NOT NULL DEFAULT 10000,\n" +
            "  `company_id` VARCHAR(36) NULL ,\n" +
            "  `pinyin_initial` VARCHAR(160) NULL, \n" +
            "  `pinyin_full` VARCHAR(256) NULL, \n" +
            "  `version` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `is_mute` TINYINT(2) NOT NULL DEFAULT 0, \n" +
            "  `is_verify` TINYINT(2) NOT NULL DEFAULT 0, \n" +
            "  `group_status` TINYINT(2) NOT NULL DEFAULT 0 \n" +
            "  );";

    public static final String TABLE_NAME_STAFF = "t_staff";
    /**
     * uid is the only unique key. The pinyin columns and the trailing TEXT columns are nullable
     * with no default, so inserts may omit them, while user_type, state and executive_level
     * default to 0.
     */
    private static final String TABLE_STAFF = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STAFF + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `email` VARCHAR(64) NULL DEFAULT NULL,\n" +
            "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `mobile` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `tel` VARCHAR(16) NULL ,\n" +
            "  `alias` VARCHAR(16) NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `depart_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `company_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `duty` VARCHAR(16) NULL ,\n" +
            "  `version` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `name_pinyin_initial` VARCHAR(160) NULL, \n" +
            "  `name_pinyin_full` VARCHAR(256) NULL, \n" +
            "  `alias_pinyin_initial` VARCHAR(160) NULL, \n" +
            "  `alias_pinyin_full` VARCHAR(256) NULL ,\n" +
            "  `supervisor_id` VARCHAR(36) NULL ,\n" +
            "  `user_type` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `supervisor_name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `state` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `executive_level` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `int_p1` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `int_p2` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n" +
            "  `duty_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n" +
            "  `duty_pinyin_full` VARCHAR(256) DEFAULT NULL, \n" +
            "  `extra` TEXT NULL DEFAULT NULL ,\n" +
            "  `job_name` TEXT NULL ,\n" +
            "  `position_name` TEXT NULL ,\n" +
            "  `room_num` TEXT NULL ,\n" +
            "  `office_phone` TEXT NULL ,\n" +
            "  `org_name` TEXT NULL ,\n" +
            "  `company_name` TEXT NULL ,\n" +
            "  `orgs_info` TEXT NULL \n" +
            "  );";

    public static final String TABLE_NAME_GROUP_MEMBER = "t_group_member";
    /**
     * unique(group_id, staff_id) keeps one row per staff per group. Both columns are nullable and
     * SQLite treats NULLs as distinct, so a row with either one NULL never conflicts with another.
     */
    private static final String TABLE_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GROUP_MEMBER + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `staff_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `gorder` INTEGER NULL DEFAULT 0 ,\n" +
            "  `galias` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `status` TINYINT(4) NULL DEFAULT NULL, \n" +
            "  `mute_status` TINYINT(2) NOT NULL DEFAULT 0, \n" +
            "   unique(group_id, staff_id) " +
            "  );";

    public static final String TABLE_NAME_FAV_GROUP = "t_fav_group";
    /**
     * group_id is UNIQUE and NOT NULL, so each group appears at most once here.
     */
    private static final String TABLE_FAV_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAV_GROUP + " (\n" +
            "  `_id` INTEGER primary key autoincrement,\n" +
            "  `group_id` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 " +
            "  );";

    public static final String TABLE_NAME_FAV_CONTACT = "t_fav_contact";
    /**
     * contact_id is UNIQUE and NOT NULL, so each contact appears at most once here.
     */
    private static final String TABLE_FAV_CONTACT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAV_CONTACT + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `contact_id` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
            "   );";


    public static final String TABLE_NAME_VERSION = "t_version";
    /**
     * One row per serviceType with a single version number; a second insert for the same
     * serviceType fails, or with the REPLACE conflict algorithm overwrites the row.
     */
    private static final String TABLE_VERSION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_VERSION + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `serviceType` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `version` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";

    public static final String TABLE_NAME_CONVERSATION = "t_conversation";
    /**
     * unique(cid, type) lets the same cid have one row per type, so the pair, not cid alone,
     * identifies a row.
     */
    private static final String TABLE_CONVERSATION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONVERSATION + " (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `cid` VARCHAR(36) NOT NULL, \n" +
            "  `type` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `top` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `dnd` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `bg` VARCHAR(256) NULL, \n" +
            "   unique(cid, type) " +
            "  );";

    public static final String TABLE_NAME_PIN_MESSAGE = "t_pin_message";
    /**
     * uid is a text PRIMARY KEY, which SQLite keeps as a unique index beside the hidden rowid
     * rather than as the rowid itself. delayed, confirmed and send_sms are NOT NULL with only a
     * NULL default, so an insert that omits any of them fails. creator_uid has INTEGER affinity,
     * so a numeric string such as '42' is stored as the integer 42.
     */
    private static final String TABLE_PIN_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_MESSAGE + " (\n" +
            "  `uid` VARCHAR(36) primary key ,\n" +
            "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `title` VARCHAR(256) NULL ,\n" +
            "  `type` TINYINT(2) NULL DEFAULT 0 ,\n" +
            "  `content` TEXT NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NULL DEFAULT 0,\n" +
            "  `send_dt` INTEGER NULL DEFAULT 0 ,\n" +
            "  `confirm_dt` INTEGER NULL DEFAULT 0,\n" +
            "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" +
            "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `comment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" +
            "  );";

    public static final String TABLE_NAME_PIN_OUTBOX = "t_pin_outbox";
    /**
     * Column list identical to t_pin_message, including the three NOT NULL columns that every
     * insert must supply.
     */
    private static final String TABLE_PIN_OUTBOX = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_OUTBOX + " (\n" +
            "  `uid` VARCHAR(36) primary key ,\n" +
            "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `title` VARCHAR(256) NULL ,\n" +
            "  `type` TINYINT(2) NULL DEFAULT 0 ,\n" +
            "  `content` TEXT NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NULL DEFAULT 0,\n" +
            "  `send_dt` INTEGER NULL DEFAULT 0 ,\n" +
            "  `confirm_dt` INTEGER NULL DEFAULT 0,\n" +
            "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" +
            "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `comment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" +
            "  );";

    public static final String TABLE_NAME_PIN_INBOX = "t_pin_inbox";
    /**
     * Column list identical to t_pin_message and t_pin_outbox, with the same NOT NULL rule for
     * delayed, confirmed and send_sms.
     */
    private static final String TABLE_PIN_INBOX = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_INBOX + " (\n" +
            "  `uid` VARCHAR(36) primary key ,\n" +
            "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `title` VARCHAR(256) NULL,\n" +
            "  `type` TINYINT(2) NULL DEFAULT 0 ,\n" +
            "  `content` TEXT NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NULL DEFAULT 0,\n" +
            "  `send_dt` INTEGER NULL DEFAULT 0 ,\n" +
            "  `confirm_dt` INTEGER NULL DEFAULT 0,\n" +
            "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" +
            "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `comment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n" +
            "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" +
            "  );";

    public static final String TABLE_NAME_PIN_RECEIVER = "t_pin_receiver";
    /**
     * Declares no primary key, so rows are keyed only by the implicit rowid. unique(user_id,
     * pin_uid) allows one row per user per pin, but user_id is nullable, so rows with a NULL
     * user_id never conflict. confirmed must be given on insert.
     */
    private static final String TABLE_PIN_RECEIVER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_RECEIVER + " (\n" +
            "  `user_id` VARCHAR(36) ,\n" +
            "  `pin_uid` VARCHAR(36) NOT NULL,\n" +
            "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
            "  `confirm_dt` INTEGER NULL DEFAULT 0 ,\n" +
            "   unique(user_id, pin_uid) " +
            "  );";


    public static final String TABLE_NAME_PIN_COMMENT = "t_pin_comment";
    /**
     * A comment links to its pin only through the pin_uid text; no constraint ties it to a pin
     * table, so the schema alone does not remove comments when a pin row is deleted.
     * parent_comment_id is nullable.
     */
    private static final String TABLE_PIN_COMMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_COMMENT + " (\n" +
            "  `uid` VARCHAR(36) primary key ,\n" +
            "  `user_id` VARCHAR(36) NOT NULL ,\n" +
            "  `pin_uid` VARCHAR(36) NOT NULL ,\n" +
            "  `parent_comment_id` VARCHAR(36) DEFAULT NULL ,\n" +
            "  `content` TEXT NULL DEFAULT NULL ,\n" +
            "  `create_dt` INTEGER NULL DEFAULT 0 \n" +
            "  );";

    public static final String TABLE_NAME_PIN_ATTACHMENT = "t_pin_attachment";
    /**
     * size is BIGINT(20), which SQLite stores with INTEGER affinity as a 64-bit value; the 1000 on
     * name and url is declaration only.
     */
    private static final String TABLE_PIN_ATTACHMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PIN_ATTACHMENT + " (\n" +
            "  `uid` VARCHAR(36) primary key ,\n" +
            "  `pin_uid` VARCHAR(36) NOT NULL ,\n" +
            "  `name` VARCHAR(1000) NULL ,\n" +
            "  `mime_type` VARCHAR(256) NULL ,\n" +
            "  `size` BIGINT(20) NULL DEFAULT NULL ,\n" +
            "  `url` VARCHAR(1000) NULL ,\n" +
            "  `create_dt` INTEGER NULL DEFAULT 0 \n" +
            "  );";

    public static final String TABLE_NAME_FRIEND_REQUEST = "t_friend_request";
    /**
     * uid is unique while requestId is nullable and unconstrained; state and read_state default to
     * 0.
     */
    private static final String TABLE_FRIEND_REQUEST = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIEND_REQUEST + "(\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR(36) NOT NULL UNIQUE, \n" +
        "  `requestId` VARCHAR(36) NULL DEFAULT NULL,\n" +
        "  `content` VARCHAR(128) NULL DEFAULT NULL,\n" +
        "  `state` INTEGER NOT NULL DEFAULT 0, \n" +
        "  `read_state` INTEGER NOT NULL DEFAULT 0, \n" +
        "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
        "   );";

    public static final String TABLE_NAME_FRIENDS = "t_friends";
    /**
     * uid is unique, and forder defaults to 0 when an insert omits it.
     */
    private static final String TABLE_FRIENDS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIENDS + "(\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "   `uid` VARCHAR(36) NOT NULL UNIQUE, \n" +
        "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `forder` INTEGER NULL DEFAULT 0 " +
        "   );";

    public static final String TABLE_NAME_CALL_LOG = "t_call_log";
    /**
     * uid is unique here, while t_call_log_detail allows many rows per uid. detail_id is a plain
     * integer with no constraint linking it to that table.
     */
    private static final String TABLE_CALL_LOG = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CALL_LOG + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR NOT NULL UNIQUE,\n" +
        "  `initiator` VARCHAR(36) DEFAULT NULL,\n" +
        "  `participant_ids` VARCHAR DEFAULT NULL,\n" +
        "  `participant_numbers` VARCHAR DEFAULT NULL,\n" +
        "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
        "  `detail_id` INTEGER \n" +
        "  );";

    public static final String TABLE_NAME_CALL_LOG_DETAIL = "t_call_log_detail";
    /**
     * uid is not unique, so one call log uid may own several detail rows, each with its own
     * call_type, call_status, start_time and duration, all defaulting to 0.
     */
    private static final String TABLE_CALL_LOG_DETAIL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CALL_LOG_DETAIL + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR NOT NULL, \n" +
        "  `call_type`  INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `call_status`  INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `start_time` INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `duration` INTEGER NOT NULL DEFAULT 0 \n" +
        "  );";

    public static final String TABLE_NAME_SETTING = "t_setting";
    /**
     * setting_type is unique, giving one value and extra pair per setting type; both are nullable
     * text with no declared length.
     */
    private static final String TABLE_SETTING = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SETTING + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `setting_type` VARCHAR(36) NOT NULL UNIQUE,\n" +
        "  `value` VARCHAR DEFAULT NULL,\n" +
        "  `extra` VARCHAR DEFAULT NULL \n" +
        "  );";

    public static final String TABLE_NAME_ROBOT = "t_robot";
    /**
     * uid is unique, and user_type defaults to 0 when an insert omits it.
     */
    private static final String TABLE_ROBOT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ROBOT + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
        "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
        "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
        "  `user_type` INTEGER NOT NULL DEFAULT 0 \n" +
        "  );";

    public static final String TABLE_NAME_SEARCH_HISTORY_RECORD = "t_search_record";
    /**
     * Column names are in single quotes; SQLite accepts a quoted string where a column name is
     * expected and uses it as the name, so the columns are key_word and create_time. With no _id,
     * rows use the implicit rowid, and key_word is UNIQUE but nullable, so several NULL key words
     * can coexist.
     */
    private static final String TABLE_SEARCH_HISTORY_RECORD = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SEARCH_HISTORY_RECORD + " (\n" +
        "  'key_word' VARCHAR(256) UNIQUE,\n" +
        "  'create_time' INTEGER NOT NULL DEFAULT 0\n" +
        "  );";


    public static final String TABLE_NAME_DEL_USER = "t_deleted_user";
    /**
     * Keeps uid, name and both portrait URLs under the same column names as t_staff, with uid
     * unique.
     */
    private static final String TABLE_DEL_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEL_USER + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
        "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
        "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n" +
        "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL \n" +
        "  );";

    public static final String TABLE_NAME_PUBLIC_SERVICE = "t_public_service";
    /**
     * type defaults to 2 rather than 0 when an insert omits it; state, create_dt and update_dt
     * default to 0, and description has no declared length.
     */
    private static final String TABLE_PUBLIC_SERVICE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PUBLIC_SERVICE + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
        "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
        "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n" +
        "  `description` VARCHAR DEFAULT NULL, \n" +
        "  `state` INTEGER NOT NULL DEFAULT 0, \n" +
        "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
        "  `update_dt` INTEGER NOT NULL DEFAULT 0 , \n" +
        "  `type` INTEGER NOT NULL DEFAULT 2, \n" +
        "  `home_page_url` VARCHAR(256) NULL DEFAULT NULL \n" +
        "  );";

    public static final String TABLE_NAME_PUBLIC_SERVICE_MENU = "t_public_service_menu";
    /**
     * menu_enable and input_enable default to 1, so a row inserted with only uid has both set to 1
     * and update_dt set to 0.
     */
    private static final String TABLE_PUBLIC_SERVICE_MENU = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PUBLIC_SERVICE_MENU + " (\n" +
        "  `_id` INTEGER primary key autoincrement ,\n" +
        "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
        "  `menu` VARCHAR DEFAULT NULL, \n" +
        "  `menu_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" +
        "  `input_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" +
        "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
        "  );";
}
