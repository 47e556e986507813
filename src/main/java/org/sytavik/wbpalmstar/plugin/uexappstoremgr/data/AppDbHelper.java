/*
 * Defines the store's SQLite schema and, on every open of a connection, fills a temporary table
 * app_user with one row holding the current user's tenant account, domain name and login name.
 * app_list and t_apps are built from one shared column list, so their rows match column for
 * column. update_info and app_tile_list each have their own layout. The tenantAccount, domainName
 * and loginName columns on app rows and tiles have the same names as app_user's columns.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;

/**
 * The store's database: the user's apps (app_list), the installed widgets (t_apps), pending
 * updates and the home tiles. Each connection holds the current user in its table app_user,
 * which UserInfoVO's condition reads.
 */
public class AppDbHelper extends SQLiteOpenHelper implements AppStoreConstant {

    /**
     * app_list and t_apps share this column list. A column added here appears in both tables only
     * when they are first created, because creation uses IF NOT EXISTS and never alters an
     * existing table.
     */
    private static final String APP_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, store_id TEXT, app_key TEXT,"
            + " app_name TEXT, type INTEGER, download_url TEXT, icon_url TEXT, state INTEGER, install_path TEXT,"
            + " app_ver TEXT, max_ver TEXT, certificates_path TEXT, certificates_pwd TEXT, package_name TEXT,"
            + " certificates_url TEXT, appId TEXT, mainApp TEXT, wgtAppId TEXT, default_app INTEGER,"
            + " remain_app INTEGER, new_app INTEGER, app_size TEXT, isOmmApp TEXT, tenantAccount TEXT,"
            + " domainName TEXT, loginName TEXT)";

    public AppDbHelper(Context context) {
        super(context, DB_NAME, null, APP_DATA_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_list " + APP_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS t_apps " + APP_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS update_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, store_id TEXT,"
                + " appId TEXT, app_name TEXT, app_ver TEXT, download_url TEXT, file_path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS app_tile_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " tile_json_str TEXT, tile_id TEXT, tile_app_id TEXT, tile_app_name TEXT, tile_name TEXT,"
                + " tile_icon TEXT, tile_link_url TEXT, tile_start_page TEXT, tile_version TEXT, defaultTab TEXT,"
                + " tile_add_home_page TEXT, tenantAccount TEXT, domainName TEXT, loginName TEXT)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // A TEMP table exists only for the connection that made it, so it is rebuilt in onOpen,
        // which SQLiteOpenHelper calls each time it opens the database. The DELETE comes first so
        // the table keeps a single row: the user as read at open time. A later change of user is
        // not seen until the next open.
        db.execSQL("CREATE TEMP TABLE IF NOT EXISTS app_user (tenantAccount TEXT, domainName TEXT, loginName TEXT)");
        db.execSQL("DELETE FROM app_user");
        db.execSQL("INSERT INTO app_user VALUES (?, ?, ?)", new Object[]{UserInfoVO.getTenantAccount(),
                UserInfoVO.getDomainName(), UserInfoVO.getUserName()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns the IF NOT EXISTS creation. Missing tables are added, and
        // existing tables keep their rows and columns unchanged.
        onCreate(db);
    }
}
