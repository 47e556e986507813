/*
 * Keeps a local SQLite record of store apps and their pending updates, keyed by appId. Most
 * writers start a new background thread, open a fresh AppDbHelper database, run one statement and
 * close it in a finally block, so they return before the write happens and report no result.
 * Readers run on the calling thread and return the rows directly. Most app_list queries add the
 * clause from UserInfoVO.toDbSqlString(), and inserts stamp each row with the tenantAccount,
 * domainName and loginName from UserInfoVO. The Downloader table is reached through
 * AppDownLoadDbHelper instead.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;

/**
 * Implementing AppStoreConstant lets the type check in getAppBeanList use TYPE_APPCAN_WIDGET
 * without a class prefix.
 */
public class AppBeanDao implements AppStoreConstant {

    private String TAG = "AppBeanDao";

    /**
     * Only used to build a new AppDbHelper or fetch the AppDownLoadDbHelper inside each method, so
     * every call opens its own database handle rather than sharing one.
     */
    private Context mContext;

    public AppBeanDao(Context context) {
        mContext = context;
    }

    /**
     * Turns each value into a SQLite bind string with String.valueOf, so toBindArgs(2, "a1", null)
     * gives {"2", "a1", "null"}: a null becomes the four-letter text "null", not an SQL NULL.
     */
    private static String[] toBindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Inserts one app into tableName on a background thread, but only if a row with the same appId
     * already passing the UserInfoVO clause is absent; otherwise it returns without touching the
     * existing row. Callers get no result, and a read issued right after this call may not see the
     * new row yet.
     */
    public void addAppBean(final String tableName, final AppBean appBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper mDbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = mDbHelper.getWritableDatabase();
                    StringBuilder sb = new StringBuilder("SELECT * FROM ");
                    // The user clause is pasted in as SQL text while appId is bound as a
                    // parameter; tableName is concatenated too, so it must be a real table name.
                    sb.append(tableName).append(" WHERE ").append(UserInfoVO.toDbSqlString()).append(" and ");
                    sb.append("appId=?");
                    Cursor cursor = database.rawQuery(sb.toString(), toBindArgs(appBean.getAppId()));
                    // only insert when the app is not yet stored for the current user
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.close();
                        return;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The 7 is only an initial capacity; the map grows to hold the 25 columns put
                    // below.
                    ContentValues values = new ContentValues(7);
                    values.put("store_id", appBean.getId());
                    values.put("app_key", appBean.getAppKey());
                    values.put("app_name", appBean.getAppName());
                    values.put("type", appBean.getType());
                    values.put("download_url", appBean.getDownloadUrl());
                    values.put("icon_url", appBean.getIconLoc());
                    values.put("state", appBean.getState());
                    values.put("install_path", appBean.getInstallPath());
                    // The stored app_ver comes from AppUtils.getAppInstallVersion rather than
                    // straight from a getter on the bean.
                    values.put("app_ver", AppUtils.getAppInstallVersion(appBean));
                    values.put("max_ver", appBean.getMaxVersion());
                    values.put("certificates_path", appBean.getCertificatesPath());
                    values.put("certificates_pwd", appBean.getCertificatesPwd());
                    values.put("package_name", appBean.getPackageName());
                    values.put("certificates_url", appBean.getCertificatesUrl());
                    values.put("appId", appBean.getAppId());
                    values.put("mainApp", appBean.getMainApp());
                    values.put("wgtAppId", appBean.getWgtAppId());
                    values.put("default_app", appBean.getDefaultApp());
                    values.put("remain_app", appBean.getRemainApp());
                    values.put("new_app", appBean.getNewApp());
                    values.put("app_size", appBean.getAppSize());
                    values.put("isOmmApp", appBean.getIsOMMApp());
                    // These three columns tie the row to the current UserInfoVO values; the same
                    // user data drives the toDbSqlString clause used by the lookups and updates.
                    values.put("tenantAccount", UserInfoVO.getTenantAccount());
                    values.put("domainName", UserInfoVO.getDomainName());
                    values.put("loginName", UserInfoVO.getUserName());

                    // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed
                    // insert only shows up as rowId -1 in the debug log.
                    long rowId = database.insert(tableName, null, values);
                    LogUtils.logDebug("addAppBean rowId = " + rowId);
                } catch (SQLException e) {
                    LogUtils.oe("addAppBean", e);
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Empties the whole named table on a background thread, with no user clause, so rows for every
     * user are removed. Any exception is printed and dropped.
     */
    public void deleteAllFromTable(final String table) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    database.execSQL("DELETE FROM " + table);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns at once for a null or empty list. Each non-null bean is handed to addAppBean, which
     * starts its own thread, so this loop finishes before any insert runs and the inserts may
     * complete in any order.
     */
    public void addAppList(String tableName, List<AppBean> appBeanList) {
        if (appBeanList == null || appBeanList.size() < 1) {
            return;
        }
        try {
            int len = appBeanList.size();
            // Null entries are skipped, so a list like {a, null, b} queues two inserts.
            for (int i = 0; i < len; i++) {
                AppBean appBean = appBeanList.get(i);
                if (appBean != null) {
                    addAppBean(tableName, appBean);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row in tableName whose appId matches, with no user clause. Runs on a
     * background thread and reports nothing back.
     */
    public void deleteApp(final String tableName, final String appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    // Besides null and empty, the literal text "null" is rejected too, since
                    // toBindArgs would turn a null into that string and it would then match rows
                    // stored that way.
                    if (TextUtils.isEmpty(appId) || "null".equalsIgnoreCase(appId)) {
                        return;
                    }
                    StringBuilder sb = new StringBuilder("DELETE FROM ");
                    sb.append(tableName).append(" WHERE ").append("appId=?");
                    database.execSQL(sb.toString(), toBindArgs(appId));
                    LogUtils.logDebug("deleteSql:" + sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Sets app_ver, max_ver and install_path on the app_list row for this user and appId, on a
     * background thread. Only installVer comes from the argument; the other two values and the key
     * come from the bean.
     */
    public void updateAppVer(final AppBean appBean, final String installVer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Update ").append("app_list set ").append("app_ver").append(" = ?,")
                            .append("max_ver").append(" = ?,")
                            .append("install_path").append(" = ?")
                            .append(" where ").append(UserInfoVO.toDbSqlString()).append(" and ").append("appId")
                            .append(" = ?");
                    LogUtils.logDebug("updateAppVer sql:" + sb.toString());
                    // Bind order must follow the placeholders: app_ver, max_ver, install_path,
                    // then appId. A null install path or max version is bound as the text "null".
                    database.execSQL(sb.toString(), toBindArgs(installVer, appBean.getMaxVersion(),
                            appBean.getInstallPath(), appBean.getAppId()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();

    }

    /**
     * Writes state and install_path for every app_list row with this appId, without the user
     * clause. appState is bound as text, so 2 becomes "2".
     */
    public void updateAppState(final String appId, final int appState, final String installPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Update ").append("app_list set ").append("state").append(" = ?, ");
                    sb.append("install_path").append("=?");
                    sb.append(" where ").append("appId").append(" = ?");
                    LogUtils.logDebug("updateAppState sql：" + sb.toString());
                    database.execSQL(sb.toString(), toBindArgs(appState, installPath, appId));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Overwrites the store-supplied columns of the app_list row with this appId from the bean,
     * again without the user clause. It leaves state, install_path, app_ver, new_app and wgtAppId
     * as they were, so local install progress survives a refresh of store data.
     */
    public void updateAppLocatData(final AppBean appBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Update ").append("app_list set ").append("store_id").append(" = ?, ")
                            .append("app_key").append(" = ?, ")
                            .append("app_name").append(" = ?, ")
                            .append("type").append(" = ?, ")
                            .append("download_url").append(" = ?, ")
                            .append("icon_url").append(" = ?, ")
                            .append("mainApp").append(" = ?, ")
                            .append("certificates_path").append(" = ?, ")
                            .append("certificates_pwd").append(" = ?, ")
                            .append("certificates_url").append(" = ?, ")
                            .append("package_name").append(" = ?, ")
                            .append("default_app").append(" = ?, ")
                            .append("remain_app").append(" = ?, ");
                    sb.append("app_size").append(" = ?, ").append("isOmmApp")
                            .append(" = ?, ").append("max_ver").append("=?");
                    sb.append(" where ").append("appId").append(" = ?");
                    LogUtils.logDebug("updateAppLocatData sql：" + sb.toString());
                    // Seventeen values for sixteen SET placeholders plus the appId key, in exactly
                    // the order of the column list above; adding or moving a column means changing
                    // both lists together.
                    database.execSQL(sb.toString(), toBindArgs(appBean.getId(), appBean.getAppKey(),
                            appBean.getAppName(), appBean.getType(), appBean.getDownloadUrl(), appBean.getIconLoc(),
                            appBean.getMainApp(), appBean.getCertificatesPath(), appBean.getCertificatesPwd(),
                            appBean.getCertificatesUrl(), appBean.getPackageName(), appBean.getDefaultApp(),
                            appBean.getRemainApp(), appBean.getAppSize(), appBean.getIsOMMApp(),
                            appBean.getMaxVersion(), appBean.getAppId()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();

    }

    /**
     * Convenience overload for queries with no placeholders; it passes an empty argument array.
     */
    private List<AppBean> getAppBeanList(String sql) {
        return getAppBeanList(sql, new String[]{});
    }

    /**
     * Runs sql on a readable database and turns every row into an AppBean. It never returns null:
     * no rows or a SQLException both give an empty list, or the rows read before the failure. The
     * cursor and the database are both closed in finally, on success and on error.
     */
    private List<AppBean> getAppBeanList(String sql, String[] selectionArgs) {
        List<AppBean> appBeanList = new ArrayList<AppBean>();
        AppDbHelper mDbHelper = new AppDbHelper(mContext);
        Cursor cursor = null;
        AppBean appBean;
        SQLiteDatabase database = null;
        try {
            database = mDbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                // Column positions are looked up once, before the loop. getColumnIndex gives -1
                // for a missing column, and only wgtAppId and new_app are checked for that below,
                // so the query must select all the other columns, as SELECT * on app_list does.
                int idIndex = cursor.getColumnIndex("store_id");
                int appNameIndex = cursor.getColumnIndex("app_name");
                int typeIndex = cursor.getColumnIndex("type");
                int downLoadUrlIndex = cursor.getColumnIndex("download_url");
                int iconUrlIndex = cursor.getColumnIndex("icon_url");
                int appStateIndex = cursor.getColumnIndex("state");
                int instPathIndex = cursor.getColumnIndex("install_path");
                int appVerIndex = cursor.getColumnIndex("app_ver");
                int maxVerIndex = cursor.getColumnIndex("max_ver");
                int certPathIndex = cursor.getColumnIndex("certificates_path");
                int certPwdIndex = cursor.getColumnIndex("certificates_pwd");
                int pkgNameIndex = cursor.getColumnIndex("package_name");
                int certUrlIndex = cursor.getColumnIndex("certificates_url");
                int appIdIndex = cursor.getColumnIndex("appId");
                int wgtAppIdIndex = cursor.getColumnIndex("wgtAppId");
                int mainAppIndex = cursor.getColumnIndex("mainApp");
                int appNewIndex = cursor.getColumnIndex("new_app");
                int appSizeIndex = cursor.getColumnIndex("app_size");
                int keyIndex = cursor.getColumnIndex("app_key");
                int isOmmAppIndex = cursor.getColumnIndex("isOmmApp");
                // Not every stored column is read back: default_app, remain_app and tenant fields
                // stay unset on the bean, and install_path is read only for one type.
                while (cursor.moveToNext()) {
                    appBean = new AppBean();
                    appBean.setId(cursor.getString(idIndex));
                    appBean.setAppName(cursor.getString(appNameIndex));
                    appBean.setType(cursor.getInt(typeIndex));
                    appBean.setDownloadUrl(cursor.getString(downLoadUrlIndex));
                    appBean.setIconLoc(cursor.getString(iconUrlIndex));
                    appBean.setState(cursor.getInt(appStateIndex));
                    appBean.setInstallVersion(cursor.getString(appVerIndex));
                    appBean.setMaxVersion(cursor.getString(maxVerIndex));
                    appBean.setCertificatesPath(cursor.getString(certPathIndex));
                    appBean.setCertificatesPwd(cursor.getString(certPwdIndex));
                    appBean.setPackageName(cursor.getString(pkgNameIndex));
                    appBean.setCertificatesUrl(cursor.getString(certUrlIndex));
                    appBean.setAppId(cursor.getString(appIdIndex));
                    appBean.setAppSize(cursor.getString(appSizeIndex));
                    appBean.setAppKey(cursor.getString(keyIndex));
                    // Guarded so that queries whose result lacks wgtAppId still work; the bean
                    // then keeps its default for that field.
                    if (wgtAppIdIndex > -1) {
                        appBean.setWgtAppId(cursor.getString(wgtAppIdIndex));
                    }
                    // mainApp is read after the type is known, but the order only matters for the
                    // install-path check below, which needs getType already set from the row.
                    appBean.setMainApp(cursor.getString(mainAppIndex));
                    // only type 3 apps keep their install path
                    if (appBean.getType() == TYPE_APPCAN_WIDGET) {
                        appBean.setInstallPath(cursor.getString(instPathIndex));
                    }
                    if (appNewIndex >= 0) {
                        appBean.setNewApp(cursor.getInt(appNewIndex));
                    }
                    appBean.setIsOMMApp(cursor.getString(isOmmAppIndex));
                    appBeanList.add(appBean);
                }
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; any other runtime exception leaves the method
            // after the finally block has closed the cursor and database.
            LogUtils.oe("getAppBeanList", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        // Beans are in cursor order, so the ORDER BY in the caller's SQL decides list order.
        return appBeanList;
    }

    /**
     * Returns all app_list rows passing the UserInfoVO clause, on the calling thread.
     */
    public List<AppBean> getAppBeanList() {
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append("app_list").append(" WHERE ").append(UserInfoVO.toDbSqlString());
        // Ordering by _id returns apps in insertion order, so the list matches the order in which
        // addAppBean stored them.
        sb.append(" ORDER BY _id");
        return getAppBeanList(sb.toString());
    }

    /**
     * Returns the first app_list row for this user with the given appId, or null when none is
     * found.
     */
    public AppBean getAppBean(String appId) {
        return getAppBeanByUserInfoAndOtherKey("app_list", "appId", appId);
    }

    /**
     * keyName is concatenated into the SQL as a column name and only keyValue is bound, so keyName
     * must be a real column. Returns the first matching bean, or null when the list is empty,
     * which also covers a failed query.
     */
    private AppBean getAppBeanByUserInfoAndOtherKey(String tableName, String keyName, String keyValue) {
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(tableName).append(" WHERE ").append(UserInfoVO.toDbSqlString());
        sb.append(" and ").append(keyName + "=?");
        List<AppBean> appBeanList = getAppBeanList(sb.toString(), toBindArgs(keyValue));
        if (appBeanList == null || appBeanList.size() == 0) {
            return null;
        }
        // If several rows match, only the first one in cursor order is returned.
        return appBeanList.get(0);
    }

    /**
     * Same lookup as getAppBean but keyed on package_name, for callers that only know the Android
     * package.
     */
    public AppBean getAppByPkgName(String packageName) {
        return getAppBeanByUserInfoAndOtherKey("app_list", "package_name", packageName);
    }

    /**
     * Marks a default app as no longer default instead of deleting its row: it copies this user's
     * app_ver from t_apps into app_list, sets state to 0, default_app to 0 and remain_app to 1.
     * Empty appId returns before any database is opened.
     */
    public void deleteDefaultApp(final String appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    // Reads only the installed version from t_apps for this user and appId; the
                    // result feeds the app_ver placeholder of the update below.
                    StringBuilder sb = new StringBuilder("SELECT ");
                    sb.append("app_ver").append(" FROM ").append("t_apps").append(" WHERE ")
                            .append(UserInfoVO.toDbSqlString());
                    sb.append(" and ").append("appId=?");
                    Cursor cursor = database.rawQuery(sb.toString(), toBindArgs(appId));
                    // Stays null when t_apps has no matching row, and toBindArgs then stores the
                    // text "null" as app_ver.
                    String verName = null;
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            int verIndex = cursor.getColumnIndex("app_ver");
                            verName = cursor.getString(verIndex);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The builder is cleared and reused, so the SELECT text does not end up in
                    // front of the UPDATE.
                    sb.setLength(0);
                    // The state, default_app and remain_app values are fixed numbers written into
                    // the SQL text; only app_ver and appId are bound.
                    sb.append("Update ").append("app_list set ").append("state").append("=")
                            .append(0).append(", ").append("app_ver").append("=?, ");
                    sb.append("default_app").append("=").append(0).append(", ").append("remain_app")
                            .append("=").append(1);
                    sb.append(" where ").append(UserInfoVO.toDbSqlString()).append(" and ").append("appId")
                            .append(" = ?");
                    LogUtils.logDebug("deleteDefaultApp sql：" + sb.toString());
                    // Binds the version first and the appId second, matching the two placeholders
                    // in the UPDATE.
                    database.execSQL(sb.toString(), toBindArgs(verName, appId));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Removes this user's t_apps row for appId on a background thread; an empty appId returns
     * without opening the database.
     */
    public void deleteDownloadApp(final String appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    StringBuilder sb = new StringBuilder("DELETE FROM t_apps where ");
                    sb.append(UserInfoVO.toDbSqlString());
                    sb.append(" and ").append("appId").append(" = ?");
                    LogUtils.logDebug("deleteDownloadApp sql:" + sb.toString());
                    database.execSQL(sb.toString(), toBindArgs(appId));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * 删除下载表中该应用的下载记录
     */
    public void deleteDownFileWithDB(final AppBean appBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes the Downloader rows for this bean's download URL on a background thread.
                // Nothing happens for a null bean or an empty URL, since the URL is the only key
                // used to match.
                if (appBean == null || TextUtils.isEmpty(appBean.getDownloadUrl())) {
                    return;
                }
                try {
                    // Unlike the other methods, this one uses AppDownLoadDbHelper.getInstance and
                    // a different table; the close call sits inside the try, so it runs only when
                    // execSQL succeeds.
                    AppDownLoadDbHelper downLoadDbHelper = AppDownLoadDbHelper.getInstance(mContext);
                    SQLiteDatabase db = downLoadDbHelper.getWritableDatabase();
                    db.execSQL("DELETE FROM Downloader WHERE url=?", toBindArgs(appBean.getDownloadUrl()));
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records a downloaded update in update_info on a background thread: appVer, url and filePath
     * come from the arguments, and store_id, appId and app_name from the bean. No existing row is
     * checked, so repeated calls can leave several rows for one appId.
     */
    public void addUpdate(final AppBean bean, final String appVer, final String url, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper helper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = helper.getWritableDatabase();
                    ContentValues values = new ContentValues(6);
                    values.put("store_id", bean.getId());
                    values.put("appId", bean.getAppId());
                    values.put("app_name", bean.getAppName());
                    values.put("app_ver", appVer);
                    values.put("download_url", url);
                    values.put("file_path", filePath);
                    // insert reports failure as -1 rather than throwing, so the caught
                    // SQLException mainly covers opening the database.
                    long insertId = database.insert("update_info", null, values);
                    LogUtils.logDebug("insertId=========" + insertId);
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Removes every update_info row for appId on a background thread, so all rows left by repeated
     * addUpdate calls go at once.
     */
    public void deleteUpdate(final String appId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    database.execSQL("DELETE FROM update_info WHERE  appId=?", toBindArgs(appId));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread and returns {filePath, appVer} from the first update_info row for
     * appId, matched without the user clause. Returns null for an empty appId, when no row exists,
     * or when the query throws.
     */
    public String[] getUpdate(final String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        AppDbHelper dbHelper = new AppDbHelper(mContext);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            StringBuilder sb = new StringBuilder("SELECT * FROM ");
            sb.append("update_info").append(" WHERE ").append(" ");
            sb.append("appId=?");
            cursor = database.rawQuery(sb.toString(), toBindArgs(appId));
            // The loop body returns on its first pass, so only the first row is ever read; cursor
            // and database are still closed by the finally block before the array reaches the
            // caller.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int verIndex = cursor.getColumnIndex("app_ver");
                    String verName = cursor.getString(verIndex);
                    int pathIndex = cursor.getColumnIndex("file_path");
                    String filePath = cursor.getString(pathIndex);
                    // Element 0 is the file path and element 1 the version, the reverse of the
                    // column order used in addUpdate's arguments.
                    return new String[] { filePath, verName };
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return null;
    }
    
    /**
     * 更新新应用 桌面标志位
     */
    public void updateNewAppState(final String appId, final int upState) {
        // Sets the new_app flag of this user's app_list row for appId, on a background thread.
        // upState is an int pasted into the SQL text, so only appId is bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbHelper dbHelper = new AppDbHelper(mContext);
                SQLiteDatabase database = null;
                try {
                    database = dbHelper.getWritableDatabase();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Update ").append("app_list set ").append("new_app").append(" = ")
                            .append(upState);
                    sb.append(" where ").append(UserInfoVO.toDbSqlString()).append(" and ").append("appId").append(" = ?");
                    database.execSQL(sb.toString(), toBindArgs(appId));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }).start();
    }
}
