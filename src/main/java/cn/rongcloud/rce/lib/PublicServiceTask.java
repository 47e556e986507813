/*
 * Caches public service info and menus in the local SQLite tables t_public_service and
 * t_public_service_menu, and fills them from the server's /apps endpoints. Lookups check the
 * database first on the dispatcher's work handler. On a miss they ask the server, and a successful
 * reply is written back in a transaction before the caller is answered, so the next lookup for
 * that id is served locally. onInit registers a profile provider with RongIM that answers null at
 * once and later pushes the loaded profile through refreshPublicServiceProfile. The data methods
 * read taskDispatcher, which is handed to the base class in onInit, so that call comes first.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.lib.model.PublicServiceMenuInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.InternalPublicServiceSubscriptionsList;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceMenu;
import io.rong.imlib.model.PublicServiceProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 公众号信息
 * <p>
 * 公众号信息包括公众号的基本信息（id、name、头像、简介、类型等）和 菜单。
 * <p>
 * 在初始化时设置 PublicServiceProfileProvider，并且实现 getPublicServiceProfile(PublicServiceType type,String id) 方法
 */
public class PublicServiceTask extends ITask {

    /**
     * 获取指定APP的信息和菜单
     */
    private static final String APPS_INFO = "/apps/%s?menu=1";

    /**
     * 获取用户关注APP的信息和菜单列表
     */
    private static final String APPS_SUBSCRIPTIONS_LIST = "/apps/subscriptions/apps?menu=1&update_dt=%s";

    /**
     * 获取指定APP的菜单
     */
    private static final String APPS_MENU = "/apps/%s/menu";

    @Override
    protected void onInit(Context context, EABConfig config, TaskDispatcher taskDispatcher) {
        super.onInit(context, config, taskDispatcher);
        // The provider must answer synchronously, so it returns null immediately and starts an
        // asynchronous lookup. When that lookup yields a non-null profile,
        // refreshPublicServiceProfile passes it to RongIM; a null profile triggers no refresh.
        RongIM.setPublicServiceProfileProvider(new RongIM.PublicServiceProfileProvider() {
            @Override
            public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType
                                                                        publicServiceType, String id) {
                PublicServiceTask.getInstance().getPublicServiceProfile(publicServiceType, id, new SimpleResultCallback<PublicServiceProfile>() {

                    @Override
                    public void onSuccessOnUiThread(PublicServiceProfile profile) {
                        if (profile != null) {
                            RongIM.getInstance().refreshPublicServiceProfile(profile);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Does nothing and never calls the callback; public service data is loaded on demand by the
     * lookups below instead.
     */
    @Override
    protected void onPrepareSyncData(UserType type, SyncDataResultCallback callback) {
    }

    /**
     * Holder idiom: the JVM initialises this class, and so creates the instance, on the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static class SingletonHolder {
        static PublicServiceTask sInstance = new PublicServiceTask();
    }

    /**
     * 获取单例对象
     *
     * @return PublicServiceTask对象
     */
    public static PublicServiceTask getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Private, so the holder's object is the only instance built through normal code.
     */
    private PublicServiceTask() {
    }

    /**
     * 从服务器获取指定公众号的信息（包括公众号信息和菜单）
     *
     * @param publicServiceId 公众号id
     * @param callback        callback对象
     */
    public void getPublicServiceInfoFromServer(String publicServiceId, final Callback<PublicServiceInfo> callback) {
        // An empty id returns before any request is sent, and the callback is not invoked.
        if (TextUtils.isEmpty(publicServiceId)) {
            return;
        }
        String apps = String.format(APPS_INFO, publicServiceId);
        // For id abc the path is /apps/abc?menu=1, so the reply carries the menu along with the
        // info.
        taskDispatcher.getHttpClientHelper().get(apps, new HttpClientHelper.Callback<PublicServiceInfo>() {

            @Override
            public void onSuccess(PublicServiceInfo info) {
                if (info != null) {
                    // The service is wrapped in a one-element list to reuse the batch save, which
                    // writes the info row and, if present, its menu row in one transaction.
                    List<PublicServiceInfo> datas = new ArrayList<>(1);
                    datas.add(info);
                    // Saving happens before the callback, so a caller that reads the database next
                    // sees the new row. A null body saves nothing and calls neither callback
                    // method.
                    savePublicServiceSubscriptionsList(datas);
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * 获取公众号信息
     *
     * @param publicServiceId 公众号id
     * @param callback        callback对象
     */
    public void getPublicServiceInfo(final String publicServiceId, final SimpleResultCallback<PublicServiceInfo> callback) {
        // The id check throws on the caller's thread before anything is posted, unlike the server
        // method, which just returns.
        if (TextUtils.isEmpty(publicServiceId)) {
            throw new IllegalArgumentException("public service id is empty : ");
        }
        // Database and network work run on the dispatcher's work handler, so a cache hit calls
        // callback.onSuccess from that handler's thread.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // A cached row is returned as it is, however old. The database copy holds only id,
                // name, portrait, description and home page URL, with no state, type or menu.
                PublicServiceInfo publicServiceInfo = getPublicServiceInfoFromDb(publicServiceId);
                if (publicServiceInfo != null) {
                    if (callback != null) {
                        callback.onSuccess(publicServiceInfo);
                    }
                } else {
                    // On a miss the server reply is saved before this callback runs, so the next
                    // call for this id is answered from the database.
                    getPublicServiceInfoFromServer(publicServiceId, new Callback<PublicServiceInfo>() {
                        @Override
                        public void onSuccess(PublicServiceInfo obj) {
                            if (callback != null) {
                                callback.onSuccess(obj);
                            }
                        }

                        // Server failures are passed on to the caller.
                        @Override
                        public void onFail(RceErrorCode errorCode) {
                            if (callback != null) {
                                callback.onFail(errorCode);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads only the first matching row and returns null when there is none, which
     * getPublicServiceInfo treats as a cache miss.
     */
    private PublicServiceInfo getPublicServiceInfoFromDb(String publicServiceId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT t_public_service.uid,\n       t_public_service.name,\n       t_public_service.portrait_url,\n       t_public_service.description, \n       t_public_service.home_page_url \nFROM t_public_service\nWHERE t_public_service.uid = ? ",
                new String[]{publicServiceId});
        PublicServiceInfo info = null;
        if (cursor.moveToFirst()) {
            info = new PublicServiceInfo();
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setPortraitUrl(cursor.getString(2));
            info.setDescription(cursor.getString(3));
            info.setHomePageUrl(cursor.getString(4));
        }
        cursor.close();
        return info;
    }

    private void getPublicServiceSubscriptionsList(long updateDt, final Callback<List<PublicServiceInfo>> callback) {
        // Example: updateDt 0 builds /apps/subscriptions/apps?menu=1&update_dt=0. The reply's own
        // update_dt is then stored with VersionHelper under PUBLIC_SERVICE.
        String apps = String.format(APPS_SUBSCRIPTIONS_LIST, updateDt);
        taskDispatcher.getHttpClientHelper().get(apps, new HttpClientHelper.Callback<InternalPublicServiceSubscriptionsList>() {

            @Override
            public void onSuccess(InternalPublicServiceSubscriptionsList result) {
                // The stored version is advanced only after the list is saved. If saving throws,
                // the next sync still starts from the old timestamp.
                if (result != null) {
                    savePublicServiceSubscriptionsList(result.getPublicServiceInfoList());
                    // 更新本地时间戳
                    VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.PUBLIC_SERVICE,
                            result.getUpdateDt());
                }
                if (callback != null) {
                    // A null body still calls onSuccess, with a null list.
                    callback.onSuccess(result != null ? result.getPublicServiceInfoList() : null);
                }
            }

            @Override
            public void onFail(RceErrorCode status) {
                if (callback != null) {
                    callback.onFail(status);
                }
            }
        });
    }

    private void savePublicServiceSubscriptionsList(List<PublicServiceInfo> list) {
        // A null list is a no-op; an empty list opens and commits an empty transaction.
        if (list == null) {
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        // Both statements are compiled once and reused for every row, all inside one transaction,
        // so a batch is stored entirely or not at all.
        db.beginTransaction();
        // INSERT OR REPLACE removes any row that conflicts on a unique constraint and writes the
        // new one, so re-saving a known service refreshes it instead of failing.
        SQLiteStatement infoStatement = db.compileStatement("INSERT OR REPLACE INTO t_public_service(uid, name, portrait_url, description, state, create_dt, update_dt, type, home_page_url) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");

        SQLiteStatement menuStatement = db.compileStatement("INSERT OR REPLACE INTO t_public_service_menu(uid, menu, menu_enable, input_enable, update_dt) VALUES(?, ?, ?, ?, ?)");


        try {
        for (PublicServiceInfo result : list) {
            // Bindings are cleared so no value from the previous row carries into this one.
            // bindString rejects null, so a null id, name, portrait URL, description or home page
            // URL throws here and rolls back the whole batch.
            infoStatement.clearBindings();
            infoStatement.bindString(1, result.getId());
            infoStatement.bindString(2, result.getName());
            infoStatement.bindString(3, result.getPortraitUrl());
            infoStatement.bindString(4, result.getDescription());
            // State and type are stored as their integer codes from getValue().
            infoStatement.bindLong(5, result.getState().getValue());
            infoStatement.bindLong(6, result.getCreateDt());
            infoStatement.bindLong(7, result.getUpdateDt());
            infoStatement.bindLong(8, result.getType().getValue());
            infoStatement.bindString(9, result.getHomePageUrl());
            infoStatement.executeInsert();

            // App存在menu
            if (result.getMenuInfo() != null) {
                PublicServiceMenuInfo menuInfo = result.getMenuInfo();
                menuStatement.clearBindings();
                menuStatement.bindString(1, menuInfo.getId());
                // Null or empty menu content is stored as an empty string, because bindString
                // cannot take null.
                menuStatement.bindString(2, TextUtils.isEmpty(menuInfo.getMenuContent()) ? "" : menuInfo.getMenuContent());
                // Flags are stored as 1 or 0; isExtensionEnable and the profile query test for
                // exactly 1.
                menuStatement.bindLong(3, menuInfo.isMenuEnable() ? 1 : 0);
                menuStatement.bindLong(4, menuInfo.isInputEnable() ? 1 : 0);
                menuStatement.bindLong(5, menuInfo.getUpdateDt());
                menuStatement.executeInsert();
            }
        }
            // setTransactionSuccessful is reached only when every insert succeeds. Any exception
            // before it rolls the transaction back when it ends.
            db.setTransactionSuccessful();
        } finally {
            // The statements are closed and the transaction ended even when an insert throws, so
            // the connection is not left inside an open transaction.
            infoStatement.close();
            menuStatement.close();
            db.endTransaction();
        }
    }

    private void getPublicServiceMenuInfoFromServer(String publicServiceId, final Callback<PublicServiceMenuInfo> callback) {
        if (TextUtils.isEmpty(publicServiceId)) {
            return;
        }
        // Example: id abc requests /apps/abc/menu. The menu row is saved before the callback; a
        // null body saves nothing but still reaches onSuccess with null.
        String menu = String.format(APPS_MENU, publicServiceId);
        taskDispatcher.getHttpClientHelper().get(menu, new HttpClientHelper.Callback<PublicServiceMenuInfo>() {

            @Override
            public void onSuccess(PublicServiceMenuInfo menuInfo) {
                if (menuInfo != null) {
                    savePublicServiceMenuInfo(menuInfo);
                }
                if (callback != null) {
                    callback.onSuccess(menuInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode status) {
                if (callback != null) {
                    callback.onFail(status);
                }
            }
        });
    }

    /**
     * Writes one service row with the same statement as the batch save, but no menu row.
     */
    private void savePublicServiceInfo(PublicServiceInfo info) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_public_service(uid, name, portrait_url, description, state, create_dt, update_dt, type, home_page_url) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
        statement.clearBindings();
        statement.bindString(1, info.getId());
        statement.bindString(2, info.getName());
        statement.bindString(3, info.getPortraitUrl());
        statement.bindString(4, info.getDescription());
        statement.bindLong(5, info.getState().getValue());
        statement.bindLong(6, info.getCreateDt());
        statement.bindLong(7, info.getUpdateDt());
        statement.bindLong(8, info.getType().getValue());
        statement.bindString(9, info.getHomePageUrl());
        statement.executeInsert();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes one menu row. Unlike the batch save, the content is bound without a null check, so it
     * must be non-null here.
     */
    private void savePublicServiceMenuInfo(PublicServiceMenuInfo info) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_public_service_menu(uid, menu, menu_enable, input_enable, update_dt) VALUES(?, ?, ?, ?, ?)");
        statement.clearBindings();
        statement.bindString(1, info.getId());
        statement.bindString(2, info.getMenuContent());
        statement.bindLong(3, info.isMenuEnable() ? 1 : 0);
        statement.bindLong(4, info.isInputEnable() ? 1 : 0);
        statement.bindLong(5, info.getUpdateDt());
        statement.executeInsert();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 获取公众号的profile
     *
     * @param publicServiceType         PublicServiceType 类型
     * @param publicServiceId           公众号id
     * @param resultCallback            callback对象
     */
    public void getPublicServiceProfile(final Conversation.PublicServiceType publicServiceType,
                                        final String publicServiceId, final SimpleResultCallback<PublicServiceProfile> resultCallback) {
        // Runs on the work handler. A database hit answers immediately; a miss asks the server,
        // which also caches the reply.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Calls the private one-argument overload, which reads only from the database.
                PublicServiceProfile profile = getPublicServiceProfile(publicServiceId);
                if (profile != null) {
                    // 从数据库中获取并回调
                    if (resultCallback != null) {
                        resultCallback.onSuccess(profile);
                    }
                } else {
                    getPublicServiceInfoFromServer(publicServiceId, new Callback<PublicServiceInfo>() {
                        @Override
                        public void onSuccess(PublicServiceInfo info) {
                            // The server-built profile sets no portrait. Like the database path,
                            // it honours the menu_enable flag.
                            if (info != null) {
                                if (resultCallback != null) {
                                    PublicServiceProfile profile = new PublicServiceProfile();
                                    profile.setTargetId(info.getId());
                                    profile.setName(info.getName());
                                    profile.setIntroduction(info.getDescription());
                                    // The menu is attached only when menu info exists, menu_enable
                                    // is set and the content is non-empty. Malformed JSON is
                                    // logged, and the profile is still delivered without a menu.
                                    if (info.getMenuInfo() != null && info.getMenuInfo().isMenuEnable()) {
                                        String menu = info.getMenuInfo().getMenuContent();
                                        if (!TextUtils.isEmpty(menu)) {
                                            try {
                                                profile.setMenu(new PublicServiceMenu(new JSONArray(menu)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The type is always APP_PUBLIC_SERVICE; the publicServiceType
                                    // argument is not read anywhere in this method.
                                    profile.setPublicServiceType(Conversation.ConversationType.APP_PUBLIC_SERVICE);
                                    if (resultCallback != null) {
                                        resultCallback.onSuccess(profile);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(RceErrorCode errorCode) {
                        }

                    });
                }
            }
        });
    }

    /**
     * The LEFT JOIN keeps a service that has no menu row. Its menu columns are then null, and the
     * menu is skipped unless menu_enable reads as exactly 1. A missing service returns null, which
     * sends the caller to the server.
     */
    private PublicServiceProfile getPublicServiceProfile(String serviceId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT t_public_service.uid,\n       t_public_service.name,\n       t_public_service.portrait_url,\n       t_public_service.description,\n       t_public_service_menu.menu,\n       t_public_service_menu.menu_enable,\n       t_public_service_menu.input_enable\nFROM t_public_service\nLEFT JOIN t_public_service_menu ON t_public_service.uid = t_public_service_menu.uid\nWHERE t_public_service.uid = ? ",
                new String[]{serviceId});
        PublicServiceProfile profile = null;
        if (cursor.moveToFirst()) {
            profile = new PublicServiceProfile();
            profile.setTargetId(cursor.getString(0));
            profile.setName(cursor.getString(1));
            profile.setPortraitUri(Uri.parse(cursor.getString(2)));
            profile.setIntroduction(cursor.getString(3));
            profile.setPublicServiceType(Conversation.ConversationType.APP_PUBLIC_SERVICE);
            // Column 5 is menu_enable and column 4 is the menu JSON, following the SELECT order;
            // input_enable is selected but not used here.
            boolean menuEnable = cursor.getInt(5) == 1;
            if (menuEnable) {
                String menu = cursor.getString(4);
                if (!TextUtils.isEmpty(menu)) {
                    try {
                        profile.setMenu(new PublicServiceMenu(new JSONArray(menu)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        cursor.close();
        return profile;
    }

    /**
     * 是否显示公众号的自定义菜单或输入框
     *
     * @param publicServiceId 公众号id
     * @return 是否显示公众号的自定义菜单或输入框
     */
    public boolean isExtensionEnable(String publicServiceId) {
        // An empty id counts as having no extensions, and no query is run.
        if (TextUtils.isEmpty(publicServiceId)) {
            return false;
        }
        boolean menuEnable = false;
        boolean inputEnable = false;
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT t_public_service_menu.menu_enable, \nt_public_service_menu.input_enable \nFROM t_public_service_menu\nWHERE t_public_service_menu.uid = ? ",
                new String[]{publicServiceId});
        // With no menu row for this uid, both flags stay false.
        if (cursor.moveToFirst()) {
            menuEnable = cursor.getInt(0) == 1 ? true : false;
            inputEnable = cursor.getInt(1) == 1 ? true : false;
        }
        cursor.close();

        // True if either flag is set. For example, menu_enable 0 with input_enable 1 gives true; 0
        // with 0 gives false.
        return menuEnable || inputEnable;
    }
}
