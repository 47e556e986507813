/*
 * The plugin object of one browser view. The constructor records it as the static instance used by
 * the static getters and callbacks, and registers a receiver for update broadcasts. A map of tag
 * to view keeps at most one overlay view per tag, each laid out with the frame parsed by open.
 * Results reach the page through callback, which builds a javascript: call guarded by a check that
 * the named handler exists. clean closes the overlays and unregisters the receiver, so an instance
 * should be cleaned once.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView.AppInfoView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView.SubmitAppDiscussView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile.TileListMgrView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppHttpDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager3;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewFrameConfig;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AutoDownloadAppOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetTilesVO;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app-store plugin (uexAppStoreMgr). open sets the store's server, options and user and, with a
 * view frame, shows the store in the page; the other methods ask the server and answer with the
 * callback of their name. The store's views lie over the page; close takes them away. It also
 * hears the EMM plugin's update offers for the widgets it installed.
 */
public class EUExAppStoreMgr extends EUExBase {

    /**
     * Set by open when a view frame is given and cleared by close. The update receiver uses it to
     * pick ViewDataManager2 or ViewDataManager3.
     */
    public static boolean isVisibleAppStroe;
    /**
     * The most recently built instance; the static getters and callbacks throw
     * NullPointerException if none has been built.
     */
    private static EUExAppStoreMgr sInstance;

    public Context mBrowserContext;
    /**
     * The default config until open parses one; frame, getWebScale and the tile view read it.
     */
    private ViewFrameConfig mFrameConfig = new ViewFrameConfig();
    /**
     * Tag to the view now laid over the page under it.
     */
    private final Map<String, View> mViews = new HashMap<String, View>();
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An app unknown to the local database is treated as a widget with only its id set.
            String appId = intent.getStringExtra("updateAppId");
            AppBean bean = new AppBeanDao(context).getAppBean(appId);
            if (bean == null) {
                bean = new AppBean();
                bean.setAppId(appId);
                bean.setType(AppStoreConstant.TYPE_APPCAN_WIDGET);
            }
            // isCheckAppStatus defaults to false when the broadcast omits it.
            ViewDataManager manager = isVisibleAppStroe ? ViewDataManager2.getInstance() : ViewDataManager3.getInstance();
            manager.checkUpdate(mContext, bean, intent.getStringExtra("updateInfo"),
                    intent.getBooleanExtra("isCheckAppStatus", false), isVisibleAppStroe, manager.getViewDataMgrCallBack());
        }
    };

    public EUExAppStoreMgr(Context context, EBrowserView view) {
        super(context, view);
        sInstance = this;
        mBrowserContext = context;
        EUExUtil.init(context);
        IntentFilter updateFilter = new IntentFilter("org.sytavik.emm.widgetupdate.event.action");
        // The flagged overload exists from Android 13; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mUpdateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mUpdateReceiver, updateFilter);
        }
    }

    public static EUExAppStoreMgr getInstance() {
        return sInstance;
    }

    public static WWidgetData getRootWData() {
        // Like getCurrentWidget, reads the view of the last built instance.
        return sInstance.mBrwView.getRootWidget();
    }

    public static WWidgetData getCurrentWidget() {
        return sInstance.mBrwView.getCurrentWidget();
    }

    /**
     * params[0]: {"host": the store server, "appStoreOption", "tileOption", "userInfo",
     * "viewFrameConfig": {"appListViewFrame": {x, y, width, height, scale}}, "autoDownloadAppOption"}.
     */
    public void open(String[] params) throws Exception {
        // getString throws when host is missing, so open fails before it changes any state.
        JSONObject json = new JSONObject(params[0]);
        AppStoreURLMgr.setAppStoreHost(json.getString("host"));
        AppStoreUtils.initAppStore(mContext, getCurrentWidget());
        if (json.has("appStoreOption")) {
            AppStoteDataParser.parseAppStoreOption(json.getString("appStoreOption"));
        }
        if (json.has("tileOption")) {
            AppStoteDataParser.parseTileOption(json.getString("tileOption"));
        }
        // A missing userInfo parses as an empty object.
        AppStoteDataParser.parseUserInfo(json.optString("userInfo", "{}"));
        mFrameConfig = AppStoteDataParser.parseViewFrameConfig(json.optString("viewFrameConfig"));
        // The main view is added only when the parsed frame reports isInit.
        if (mFrameConfig.isInit) {
            isVisibleAppStroe = true;
            addViewToWebView("AppStoreMainView", new AppStoreMainView(mContext, this, getCurrentWidget()), frame());
        }
        // Auto download runs whether or not the store is shown.
        AutoDownloadAppOptionVO auto = AppStoteDataParser.parseAutoDownloadAppOption(json.optString("autoDownloadAppOption", "{}"));
        if (auto.getIsAutoDownloadApp()) {
            ViewDataManager2.autoDownloadApp(mContext, getCurrentWidget(), auto.getIsWantTile());
        }
    }

    /** Takes the store's views away from the page. */
    public void close(String[] params) {
        isVisibleAppStroe = false;
        // The keys are copied first because removeView changes the map during the loop.
        for (String tag : mViews.keySet().toArray(new String[0])) {
            removeView(tag);
        }
        AppStoreMainView.clearInstance();
    }

    /** params[0]: {type, key, pageSize, indexId, ...}; params[1]: more request fields (JSON). */
    public void getAppList(String[] params) {
        // params[1] is optional and passed as null when absent.
        AppHttpDataManager.getAppList(mContext, params[0], params.length > 1 ? params[1] : null, this, getCurrentWidget());
    }

    public void getTiles(String[] params) {
        // A missing params[0] parses "{}" into a default request.
        AppHttpDataManager.getTiles(mContext, this, getCurrentWidget(),
                DataHelper.gson.fromJson(params.length > 0 ? params[0] : "{}", GetTilesVO.class));
    }

    public void getCategoryList(String[] params) {
        AppHttpDataManager.getCategoryList(mContext, this, getCurrentWidget());
    }

    public void getAppVersionInfo(String[] params) {
        AppHttpDataManager.getAppVersionInfo(mContext, this, getCurrentWidget(),
                AppStoteDataParser.parseGetAppVersionVO(params.length > 0 ? params[0] : "{}"));
    }

    /** params[0]: {"appId"}. */
    public void getAppDetail(String[] params) throws Exception {
        AppHttpDataManager.getAppDetailForAppId(mContext, getCurrentWidget(), new JSONObject(params[0]).getString("appId"), this);
    }

    /** params[0]: {"appId"}: asks whether the installed app has an update, and offers it. */
    public void checkUpdate(String[] params) throws Exception {
        // A missing appId makes getString throw before any request is sent.
        String appId = new JSONObject(params[0]).getString("appId");
        AppBean bean = new AppBeanDao(mContext).getAppBean(appId);
        // An app unknown locally is checked with a bean holding only its id.
        if (bean == null) {
            bean = new AppBean();
            bean.setAppId(appId);
        }
        final AppBean app = bean;
        AppHttpDataManager.checkUpdata(mContext, this, getCurrentWidget(), app, new AppStoteHttpURLConnection.HttpRequestMgr() {
            @Override
            public void onRequestComplete(String result) {
                // A result that is not JSON leaves answer null and falls into the failure branch
                // below.
                JSONObject answer = null;
                try {
                    answer = new JSONObject(result);
                } catch (Exception e) {
                    // no answer
                }
                // Any failure answers cbCheckUpdate with code 0 and the raw result.
                if (answer == null || !"ok".equals(answer.optString("status"))) {
                    cbCheckUpdate(0, result);
                    return;
                }
                EMMStartUpVO vo = AppStoteDataParser.parseEmmStartUpInfo(answer.optString("info", "{}"));
                ViewDataManager3.getInstance().checkUpdate(mContext, EUExAppStoreMgr.this, app, vo, vo.getNewAppUrl());
            }
        });
    }

    /** params[0]: the app as getAppList gives it: opens it, downloading and installing it first if needed. */
    public void loadWidget(String[] params) throws Exception {
        AppBean bean = AppStoteDataParser.parseAppBean(new JSONObject(params[0]));
        // An app that parses to null is ignored without a callback.
        if (bean != null) {
            AppBean local = new AppBeanDao(mContext).getAppBean(bean.getAppId());
            if (local != null) {
                // The locally stored state replaces the one sent by the page.
                bean.setState(local.getState());
            }
            ViewDataManager3.loadWidget(mContext, getCurrentWidget(), bean);
        }
    }

    public void enterAppStore(String[] params) {
        // Does nothing until open has created the main view.
        AppStoreMainView main = AppStoreMainView.getInstance();
        if (main != null) {
            main.showStore();
        }
    }

    public void openAppDetail(AppBean app) {
        addViewToWebView("AppInfoView", new AppInfoView(mContext, this, getCurrentWidget(), app), frame());
    }

    public void closeAppDetial(String[] params) {
        removeView("AppInfoView");
    }

    public void openSubmitAppEvaluate(String appId) {
        addViewToWebView("SubmitAppDiscussView", new SubmitAppDiscussView(mContext, this, getCurrentWidget(), appId), frame());
    }

    public void closeSubmitAppEvaluate(String[] params) {
        removeView("SubmitAppDiscussView");
    }

    public void openMoreTiles(String[] params) {
        // The tile view gets the full screen height in pixels.
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        addViewToWebView("TileListMgrView", new TileListMgrView(mContext, this, getCurrentWidget(), mFrameConfig, height,
                mFrameConfig.scale), frame());
    }

    public void closeMoreTiles(String[] params) {
        removeView("TileListMgrView");
        // The main view reloads its local data after the tiles may have changed.
        AppStoreMainView main = AppStoreMainView.getInstance();
        if (main != null) {
            main.refreshLocalData();
        }
    }

    /** Hands the downloaded package to the system installer. */
    public void installApp(AppBean app, File apk) {
        BUtility.internalInstallApk(mContext, apk.getAbsolutePath());
    }

    public ViewFrameConfig getUserViewFrameConfig() {
        return mFrameConfig;
    }

    public float getWebScale() {
        // A scale of zero or below counts as 1.
        return mFrameConfig.scale > 0 ? mFrameConfig.scale : 1f;
    }

    /** Lays a view over the page (in place of the view shown under the same tag). */
    public void addViewToWebView(String tag, View view, RelativeLayout.LayoutParams params) {
        // Removing first keeps views under the same tag from stacking; mContext must be an
        // Activity, or the cast below throws ClassCastException.
        removeView(tag);
        mViews.put(tag, view);
        ((Activity) mContext).addContentView(view, params);
    }

    /** Takes a view away; a view calls this again as it leaves, which finds nothing more to do. */
    private void removeView(String tag) {
        // A view that has no parent is still dropped from the map.
        View view = mViews.remove(tag);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private RelativeLayout.LayoutParams frame() {
        // Frame values are cut to int, so an x of 10.7 gives a left margin of 10.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) mFrameConfig.width, (int) mFrameConfig.height);
        params.leftMargin = (int) mFrameConfig.x;
        params.topMargin = (int) mFrameConfig.y;
        return params;
    }

    /**
     * Strings are quoted and escaped with JSONObject.quote, and other values use their string
     * form, so null prints null: callback("cbCheckUpdate", 0, "a") gives
     * javascript:if(uexAppStoreMgr.cbCheckUpdate){uexAppStoreMgr.cbCheckUpdate(0,"a");}.
     */
    private void callback(String name, Object... args) {
        StringBuilder sb = new StringBuilder("javascript:if(uexAppStoreMgr.").append(name).append("){uexAppStoreMgr.")
                .append(name).append("(");
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? "," : "").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : args[i]);
        }
        onCallback(sb.append(");}").toString());
    }

    public static void cbLoadWidget(int code, AppBean app, String msg) {
        // Arguments are the code, the app as JSON and the message.
        sInstance.callback("cbLoadWidget", code, AppStoteDataParser.appBeanToJsonStr(app), msg);
    }

    public static void onStartDownload() {
        sInstance.callback("onStartDownload");
    }

    public void cbGetAppList(String json) { callback("cbGetAppList", json); }
    public void cbGetTiles(String json) { callback("cbGetTiles", json); }
    public void cbGetCategoryList(String json) { callback("cbGetCategoryList", json); }
    public void cbGetAppVersionInfo(String json) { callback("cbGetAppVersionInfo", json); }
    public void cbGetAppDetail(String json) { callback("cbGetAppDetail", json); }
    /**
     * Null or empty data is sent as an empty string.
     */
    public void cbCheckUpdate(int code, String data) { callback("cbCheckUpdate", code, TextUtils.isEmpty(data) ? "" : data); }
    public void cbToFinishWidget(String appId) { callback("cbToFinishWidget", appId); }
    public void onAppClick(AppBean app) { callback("onAppClick", AppStoteDataParser.appBeanToJsonStr(app)); }
    public void onAppDetialClick(AppBean app) { callback("onAppDetialClick", AppStoteDataParser.appBeanToJsonStr(app)); }
    public void onSubmitAppEvaluateClick(AppBean app) { callback("onSubmitAppEvaluateClick", AppStoteDataParser.appBeanToJsonStr(app)); }
    public void onSubmitAppEvaluateComplete(String appId) { callback("onSubmitAppEvaluateComplete", appId); }
    public void onTileClick(String tileJson) { callback("onTileClick", tileJson); }

    @Override
    protected boolean clean() {
        // close does not read its params, so null is allowed here.
        close(null);
        mContext.unregisterReceiver(mUpdateReceiver);
        return true;
    }
}
