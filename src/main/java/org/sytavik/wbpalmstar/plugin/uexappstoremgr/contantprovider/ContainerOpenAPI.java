/*
 * Content provider that answers other apps through two entry points: call, keyed by a method name
 * with ids in an "&"-joined argument, and getType, keyed by a matched URI path with values in the
 * URI fragment. Both route to the same helpers, which return login details from AppStoreURLMgr, a
 * token from shared preferences, nothing for push, or the outcome of launching an installed app
 * found through AppBeanDao. Every other ContentProvider operation throws
 * UnsupportedOperationException.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.contantprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.Iterator;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;

public class ContainerOpenAPI extends ContentProvider {

    private static final String AUTHORITY = "com.android.gdmcc.service";
    private static final int CODE_PUSH = 3;
    private static final int CODE_START_APP = 4;
    private static final int CODE_TOKEN = 2;
    private static final int CODE_USER = 1;
    private static final String PATH_PUSH = "push";
    private static final String PATH_START_APP = "startApp";
    private static final String PATH_TOKEN = "token";
    private static final String PATH_USER = "user";
    /**
     * Maps the four paths user, token, push and startApp under the provider authority to their
     * codes; any other URI yields NO_MATCH (-1), which getType's switch does not handle, so it
     * returns null.
     */
    private static final UriMatcher URIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static final String ATTACH = "attach";
    static final String BODY = "body";
    static final String CONTENT = "content";
    static final String PUSH_LIST = "pushList";
    static final String TITLE = "title";
    static final String USER_NAME = "userName";
    static final String USER_PSW = "userPsw";
    static {
        URIMatcher.addURI(AUTHORITY, PATH_USER, CODE_USER);
        URIMatcher.addURI(AUTHORITY, PATH_TOKEN, CODE_TOKEN);
        URIMatcher.addURI(AUTHORITY, PATH_PUSH, CODE_PUSH);
        URIMatcher.addURI(AUTHORITY, PATH_START_APP, CODE_START_APP);
    }

    /**
     * A null method returns no bundle at all; any other method returns a bundle whose "result" is
     * null unless it names one of the four paths.
     */
    public Bundle call(String method, String arg, Bundle extras) {

        if (method == null)
            return null;
        String clientId = null, userId = null, appId = null;
        String[] ids = null;
        if (arg != null) {
            // Example: "c1&u1&app9" gives clientId c1, userId u1, appId app9; "c1&u1" leaves appId
            // null, and four or more parts leave all three null.
            ids = arg.split("&");
            // a single value is ignored here
            if(ids.length==2){
                clientId = ids[0];
                userId = ids[1];
            }else if(ids.length==3){
                clientId = ids[0];
                userId = ids[1];
                appId = ids[2];
            }

        }
        String res = null;
        // The four names differ, so at most one branch assigns res.
        if (PATH_USER.equals(method)) {
            res =  queryUser(clientId, userId, appId);
        }
        if (PATH_TOKEN.equals(method)) {
            res =  queryToken(clientId, userId, appId);
        }
        if (PATH_PUSH.equals(method)) {
            res =  queryPush(clientId, userId, appId);
        }
        if(PATH_START_APP.equals(method)){
            res = startApp(clientId, userId, appId, extras);
        }
        Bundle b = new Bundle();
        b.putString("result",res);
        return b;
    }

    /**
     * This and the other data and file operations below are not offered; only call and getType
     * serve requests.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, android.content.ContentProvider.PipeDataWriter<T> func) throws FileNotFoundException {
        throw new UnsupportedOperationException("Not supported by this provider");
    }


    public String getType(Uri uri) {
        int code = URIMatcher.match(uri);
        String res = null;
        String userName=null,userPsw=null,appId = null,extraStr = null;
        String[] ids = null;
        String ref = uri.getEncodedFragment();
        if (ref != null) {
            // The fragment is split on "&": one part goes to appId, two to userPsw and userName,
            // three adds extraStr. Example: "p&n&x" gives userPsw p, userName n, extraStr x.
            ids = ref.split("&");
            if(ids.length==1){
                appId = ids[0];
            }else if(ids.length==2){
                userPsw = ids[0];
                userName = ids[1];

            }else if(ids.length==3){
                userPsw = ids[0];
                userName = ids[1];
                extraStr = ids[2];
            }


        }
        switch (code) {
            case CODE_USER:
                res = queryUser(userPsw, userName, extraStr);break;
            case CODE_TOKEN:
                res = queryToken(userPsw, userName, extraStr);break;
            case CODE_PUSH:
                res = queryPush(userPsw, userName, extraStr);break;
            case CODE_START_APP:
                // a single fragment value is read as the JSON extras
                Bundle b =  makeExtras(appId);
                // startApp receives extraStr as its appId argument and its result is discarded;
                // getType returns null for this path.
                startApp(userPsw, userName, extraStr, b);
                return null;
            }
        return res;
    }


    /**
     * Returns null, so push requests get a null result through either entry point.
     */
    private String queryPush(String clientId, String userId, String appId) {
       //查询推送
        return null;
    }


    private String queryUser(String userPsw, String userName, String extraStr) {
         //查询登录后的信息
        String res = null;
        try {
            GSharePre.get(getContext()).getUserName();
            GSharePre.get(getContext()).getUserPsw();
            String userName1 = AppStoreURLMgr.getUserName();
            String userPsw1 = AppStoreURLMgr.getPassWord();

            // Keys userName and userPsw take the values read from AppStoreURLMgr, and attach is an
            // explicit JSON null; any exception makes the result null.
            JSONObject jo = new JSONObject();
            jo.put("userName",userName1);
            jo.put("userPsw",userPsw1);
            jo.put(ATTACH, JSONObject.NULL);
            res = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    private String queryToken(String clientId, String userId, String appId) {
        //查询token信息
        GSharePre.get(getContext()).getToken();
        // The returned value is what SharedPrefUtils reads for key "tgt" in "mamStatus", with null
        // as the fallback passed in.
        String tgt = SharedPrefUtils.getString(getContext(),"mamStatus","tgt",null);
        return tgt;
    }

    /**
     * Returns "success" only when AppBeanDao knows the app id, its package is installed, and
     * startActivity does not throw; every other case returns null.
     */
    private String startApp(String clientId,String userId, String appId, Bundle extras) {
        LogUtils.logDebug("ldx Provider: StartApp ++++");
        String res = null;
        boolean isInstall = false;
        AppBeanDao dao = new AppBeanDao(getContext());
        AppBean bean = dao.getAppBean(appId);
        if(bean!=null)
            isInstall = AppUtils.isNativeAppInstalled(getContext(),bean.getPackageName());
        if(bean!=null && isInstall){
            try {
                Intent intent = new Intent();
                // setPackage limits resolution to the app's own package, and the custom action
                // must be declared by one of its activities for startActivity to find it.
                intent.setPackage(bean.getPackageName());
                intent.setAction("android.intent.action.map.MAIN");
                if (extras != null)
                    intent.putExtras(extras);
                // A provider's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK; without it Android throws, which the catch turns into a
                // null result.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                res = "success";
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }
        }

        return res;
    }

    /**
     * Copies each top-level key of the JSON object into the bundle as a string, e.g. {"k":1} gives
     * k = "1". If parsing fails, the exception is printed and an empty bundle is returned.
     */
    private Bundle makeExtras(String extraStr) {
        Bundle b = new Bundle();
        try {
            JSONObject jo = new JSONObject(extraStr);
            Iterator<String> it = jo.keys();
            while (it.hasNext()){
                String key = it.next();
                String sv = jo.optString(key);
                if(key!=null && sv!=null)
                b.putString(key,sv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public boolean onCreate() {
        // Returning true reports that the provider loaded; no setup is needed here because the
        // helpers create what they use per call.
        return true;
    }
}
