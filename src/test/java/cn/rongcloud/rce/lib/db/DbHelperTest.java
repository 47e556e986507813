/*
 * Checks the per-user SQLite database that DbHelper builds, running under Robolectric. It covers
 * three cases: the tables and version of a fresh database, an upgrade from a hand-built version-5
 * file, and LIKE matching of a keyword run through DbHelper.sqliteEscape. The schema helper reads
 * every table whose name starts with "t_" into a sorted map of table name to sorted column names,
 * so two databases compare by content whatever their table or column order. The upgrade test
 * writes its old file directly and only then lets a DbHelper open it, so the helper's upgrade path
 * runs before the result is compared with a schema built from scratch.
 */
package cn.rongcloud.rce.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-user database as the dispatcher opens it (new DbHelper(context, userId, null)). */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    /** The schema of version 5: today's tables less what migrations 6 to 22 add. */
    private static final String[] VERSION_5 = {
            "CREATE TABLE t_company (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, name VARCHAR(64))",
            "CREATE TABLE t_depart (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, name VARCHAR(16) NOT NULL,"
                    + " parent_id VARCHAR(36) NOT NULL DEFAULT 0, manager_id VARCHAR(36), portrait_url VARCHAR(256), depart_path VARCHAR(128),"
                    + " full_name VARCHAR(64), company_id VARCHAR(36), member_count INTEGER NOT NULL DEFAULT 0, create_dt INTEGER NOT NULL DEFAULT 0,"
                    + " update_dt INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_depart_member (_id INTEGER primary key autoincrement, depart_id VARCHAR(36), member_id VARCHAR(36))",
            "CREATE TABLE t_group (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, name VARCHAR(64), portrait_url VARCHAR(256),"
                    + " type INTEGER NOT NULL DEFAULT 0, depart_id VARCHAR(36), manager_id VARCHAR(36), creator_id VARCHAR(36), notice TEXT,"
                    + " notice_update_dt INTEGER NOT NULL DEFAULT 0, member_count INTEGER NOT NULL DEFAULT 0, max_count INTEGER NOT NULL DEFAULT 10000,"
                    + " company_id VARCHAR(36), pinyin_initial VARCHAR(160), pinyin_full VARCHAR(256), version INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_staff (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, email VARCHAR(64), name VARCHAR(16),"
                    + " mobile VARCHAR(16), tel VARCHAR(16), alias VARCHAR(16), portrait_url VARCHAR(256), depart_id VARCHAR(36), company_id VARCHAR(36),"
                    + " duty VARCHAR(16), version INTEGER NOT NULL DEFAULT 0, name_pinyin_initial VARCHAR(160), name_pinyin_full VARCHAR(256),"
                    + " alias_pinyin_initial VARCHAR(160), alias_pinyin_full VARCHAR(256), supervisor_id VARCHAR(36), user_type INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_group_member (_id INTEGER primary key autoincrement, group_id VARCHAR(36), staff_id VARCHAR(36), gorder INTEGER DEFAULT 0,"
                    + " galias VARCHAR(16), create_dt INTEGER NOT NULL DEFAULT 0, update_dt INTEGER NOT NULL DEFAULT 0, status TINYINT(4), unique(group_id, staff_id))",
            "CREATE TABLE t_fav_group (_id INTEGER primary key autoincrement, group_id VARCHAR(36) NOT NULL UNIQUE, create_dt INTEGER NOT NULL DEFAULT 0, update_dt INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_fav_contact (_id INTEGER primary key autoincrement, contact_id VARCHAR(36) NOT NULL UNIQUE, create_dt INTEGER NOT NULL DEFAULT 0, update_dt INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_version (_id INTEGER primary key autoincrement, serviceType VARCHAR(36) NOT NULL UNIQUE, version INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_conversation (_id INTEGER primary key autoincrement, cid VARCHAR(36) NOT NULL, type INTEGER NOT NULL DEFAULT 0,"
                    + " top INTEGER NOT NULL DEFAULT 0, dnd INTEGER NOT NULL DEFAULT 0, bg VARCHAR(256), unique(cid, type))",
            "CREATE TABLE t_friend_request (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, requestId VARCHAR(36), content VARCHAR(128),"
                    + " state INTEGER NOT NULL DEFAULT 0, read_state INTEGER NOT NULL DEFAULT 0, create_dt INTEGER NOT NULL DEFAULT 0, update_dt INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE t_friends (_id INTEGER primary key autoincrement, uid VARCHAR(36) NOT NULL UNIQUE, create_dt INTEGER NOT NULL DEFAULT 0,"
                    + " update_dt INTEGER NOT NULL DEFAULT 0, forder INTEGER DEFAULT 0)",
            "INSERT INTO t_staff (uid, name, name_pinyin_full) VALUES ('s1', '张三', 'zhangsan')",
            "INSERT INTO t_depart (uid, name) VALUES ('d1', '研发部')",
    };

    /**
     * Every helper and raw database in this class is opened on this application context, so all
     * test files land in its database directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseHasEveryTableTheTasksRead() {
        // Calling getWritableDatabase on a user name that has no file yet makes the helper create
        // the whole schema.
        Map<String, TreeSet<String>> schema = schema(new DbHelper(context, "fresh", null).getWritableDatabase());

        // 26 counts only the "t_" tables, because the schema helper leaves out tables SQLite and
        // Android create for themselves, such as sqlite_sequence and android_metadata.
        assertEquals(26, schema.size());
        // containsAll checks a subset, so extra columns on these tables do not fail the test.
        assertTrue(schema.get("t_staff").containsAll(java.util.Arrays.asList("uid", "name_pinyin_full", "duty_pinyin_full", "executive_level", "orgs_info")));
        assertTrue(schema.get("t_company").containsAll(java.util.Arrays.asList("parent_id", "type", "name_pinyin_initial")));
        // A second helper on the same user name reopens the file just created, and the version
        // stored in it must be 22, the same version the upgrade test expects.
        assertEquals(22, new DbHelper(context, "fresh", null).getReadableDatabase().getVersion());
    }

    @Test
    public void upgradeFromVersion5MatchesAFreshDatabaseAndKeepsRows() {
        // The upgrade path is only exercised if the helper for user "old" opens this very file, so
        // the test relies on DbHelper naming the file after the user id followed by "_rce_db".
        File file = context.getDatabasePath("old_rce_db");
        // openOrCreateDatabase does not create parent directories, and no helper has opened a
        // database yet, so the directory is made here.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : VERSION_5) {
            old.execSQL(sql);
        }
        // Stamping version 5 before closing makes the helper see an older version and run its
        // upgrade steps instead of creating the schema.
        old.setVersion(5);
        // The raw handle is closed so that the helper opens the file on its own.
        old.close();

        SQLiteDatabase upgraded = new DbHelper(context, "old", null).getWritableDatabase();

        // The reference schema comes from a helper on another user name, so it is built from
        // scratch in its own file.
        Map<String, TreeSet<String>> expected = schema(new DbHelper(context, "new", null).getWritableDatabase());
        Map<String, TreeSet<String>> actual = schema(upgraded);
        // Only tables of the fresh schema are iterated. A table missing after the upgrade makes
        // actual.get return null and fails with that table's name as the message. Tables present
        // only in the upgraded file are not checked.
        for (Map.Entry<String, TreeSet<String>> table : expected.entrySet()) {
            assertEquals(table.getKey(), table.getValue(), actual.get(table.getKey()));
        }
        // s1 is the row inserted by VERSION_5, so this shows that old rows survive the upgrade.
        Cursor staff = upgraded.rawQuery("SELECT name, duty_pinyin_full FROM t_staff WHERE uid = 's1'", null);
        assertTrue(staff.moveToFirst());
        assertEquals("张三", staff.getString(0));
        // duty_pinyin_full did not exist in version 5, so the upgraded old row must hold an empty
        // string there, not null.
        assertEquals("", staff.getString(1));
        staff.close();
        assertEquals(22, upgraded.getVersion());
    }

    @Test
    public void escapedKeywordWithASlashFindsTheRowsThatHoldIt() {
        SQLiteDatabase db = new DbHelper(context, "search", null).getWritableDatabase();
        // The two rows differ only by the slash, so a pattern that dropped or misread the slash
        // would match both of them.
        db.execSQL("INSERT INTO t_staff (uid, name) VALUES ('s1', 'UI/UX 设计'), ('s2', 'UIUX 设计')");

        // Because '/' is declared the escape character, this only passes if sqliteEscape turns the
        // keyword's own slash into a form that matches a literal slash. The % signs added here
        // stay unescaped and act as wildcards.
        Cursor found = db.rawQuery("SELECT uid FROM t_staff WHERE name LIKE ? ESCAPE '/'",
                new String[]{"%" + DbHelper.sqliteEscape("UI/UX") + "%"});

        assertTrue(found.moveToFirst());
        assertEquals("s1", found.getString(0));
        // A count of one shows that the row without a slash was not matched.
        assertEquals(1, found.getCount());
        found.close();
    }

    /**
     * Maps each "t_" table to its column names, using TreeMap and TreeSet so that equals ignores
     * creation order and column order.
     */
    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> schema = new TreeMap<>();
        // The Java literal "\\_" is the SQL text \_, which under ESCAPE '\' makes the underscore
        // literal. Without it, '_' would match any single character.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 't\\_%' ESCAPE '\\'", null);
        while (tables.moveToNext()) {
            TreeSet<String> columns = new TreeSet<>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + tables.getString(0) + ")", null);
            while (info.moveToNext()) {
                columns.add(info.getString(1));
            }
            info.close();
            schema.put(tables.getString(0), columns);
        }
        tables.close();
        return schema;
    }
}
