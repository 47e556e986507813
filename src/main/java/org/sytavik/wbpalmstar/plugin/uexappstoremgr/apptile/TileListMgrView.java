/*
 * Shows the apps from the store's search list that are installed on the device, as an expandable
 * list inside a view. init inflates the layout, setupNewUI finds and configures the list, and
 * downloadTileList fetches the list on a background thread and hands it to updateTilseUI, which
 * builds the adapter once. init also sets the static TITLE_HEIGHT, either from a measured layout
 * or from the frame config and scale. The static appsTaskList, shared by every instance, decides
 * whether the back key is consumed, and detaching the view tells the plugin object to close the
 * tile screen.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppListBaseView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTaskList;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewFrameConfig;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.XExpandableListView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class TileListMgrView extends AppListBaseView implements AppStoreConstant {
    public static final int ACTION_ADD_APP_CODE = 0;
    public static final String INTENT_KEY_URL = "url";
    public static final String TAG = "TileListMgrActivity";
    public static final int GRID_ITEMS_PER_PAGER = 8;
    public static int ROWS = 3;
    public static int PAGER_TOP = 10;
    public static int DEFAULT_ITEM_HEIGHT = 130;
    public static int AD_HEIGHT = 0;
    /**
     * Written by init: mainActivityHeight minus the measured decor height when scale is 0, e.g.
     * 1920 - 1776 = 144, otherwise the config y times scale, e.g. 50 * 1.5 = 75. Being static, the
     * last instance initialised wins.
     */
    public static int TITLE_HEIGHT = 0;
    public static String IS_VISIBLE = "";

    private XExpandableListView mTileListMgrGridView;
    private ViewFrameConfig mViewFrameConfig = new ViewFrameConfig();
    private TileListMgrAdapter tileMgrAdapter;

    private Context mContext;
    private EUExAppStoreMgr mEuExAppStoreMgr;
    private WWidgetData mWgtData;
    private int mainActivityHeight;

    /**
     * Static, so one list is shared by all instances and both getters; while it is non-empty
     * onKeyDown consumes the back key.
     */
    private static AppTaskList appsTaskList = new AppTaskList();

    public TileListMgrView(Context context, EUExAppStoreMgr euExAppStoreMgr, WWidgetData wgtData, ViewFrameConfig viewFrameConfig, int mainActivityHeight, float scale) {
        super(context);
        mContext = context;
        EUExUtil.init(mContext);
        mEuExAppStoreMgr = euExAppStoreMgr;
        mWgtData = wgtData;
        mViewFrameConfig = viewFrameConfig;
        this.mainActivityHeight = mainActivityHeight;
        init(scale);
    }

    private void init(float scale) {
        // Inflating first with attachToRoot true makes the layout's children part of this view, so
        // findViewById in setupNewUI can find the list.
        LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_more_tiles_layout"), this, true);
        setupNewUI();
        // The request runs asynchronously, so the adapter is set later on the UI thread, after
        // init has returned.
        downloadTileList();
        if (scale == 0.0f) {
            // With scale 0 the context must be an Activity, otherwise this cast throws
            // ClassCastException.
            final View contextView = ((Activity) mContext).getWindow().getDecorView();
            contextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    int height = contextView.getMeasuredHeight();
                    LogUtils.logDebug("onGlobalLayoutheight==" + height + " width==" + contextView.getMeasuredWidth());
                    TITLE_HEIGHT = mainActivityHeight - height;
                    System.out.println("mainActivityHeight:" + mainActivityHeight + " height:" + height);
                    // Removing the listener after its first call keeps TITLE_HEIGHT from being
                    // recomputed on every later layout pass.
                    contextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            TITLE_HEIGHT = (int) (mViewFrameConfig.y * scale);
            System.out.println("TITLE_HEIGHT:" + TITLE_HEIGHT + " scale:" + scale);
        }
    }

    private void downloadTileList() {
        new AsyncTask<Void, Void, List<AppBean>>() {
            Dialog progressDialog = null;

            protected void onPreExecute() {
                progressDialog = DialogView.showLoadingDialog(mContext, EUExUtil.getString("plugin_appstore_load_app_list"));
                progressDialog.show();
            }

            @Override
            protected List<AppBean> doInBackground(Void... params) {
                // A JSONException is only printed, so the request is still sent with whatever
                // fields were added.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
                    jo.put("iswantTiles", "F");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The response's result is parsed for the "appList" key; the returned list reaches
                // onPostExecute on the UI thread.
                return AppStoteDataParser.parseAppListWithKey("appList",
                        AppStoteHttpURLConnection.downLoadAppList(AppStoreURLMgr.getUrlSearchList(), mContext, mWgtData, jo).getResult());
            }

            @Override
            protected void onPostExecute(List<AppBean> list) {
                refreshAppTileData(list);
                progressDialog.cancel();
            }
        }.execute();
    }

    private void setupNewUI() {
        mTileListMgrGridView = (XExpandableListView) findViewById(EUExUtil.getResIdID("more_app_tile_expandview"));
        // Pull-to-load and pull-to-refresh are off; the list is filled only by the one download
        // started in init.
        mTileListMgrGridView.setPullLoadEnable(false);
        mTileListMgrGridView.setPullRefreshEnable(false);
    }

    private void updateTilseUI(List<AppBean> list) {
        // Only the first call builds the adapter; later calls leave the existing one untouched.
        // The list is filtered to installed apps, and when nothing remains a toast is shown but an
        // adapter is still set.
        if (tileMgrAdapter == null) {
            List<AppBean> installtiles = AppBean.filterInstallApp(mContext, list);
            if (installtiles == null || installtiles.size() == 0) {
                ViewUtils.showToast(mContext, EUExUtil.getString("plugin_appstore_hint_no_data"), Toast.LENGTH_SHORT);
            }
            tileMgrAdapter = new TileListMgrAdapter(mContext, installtiles, mTileListMgrGridView);
            mTileListMgrGridView.setAdapter(tileMgrAdapter);
        }
    }

    protected void onDetachedFromWindow() {
        if (mEuExAppStoreMgr != null) {
            // Tells the plugin object the tile view is gone, before the superclass detaches the
            // view.
            mEuExAppStoreMgr.closeMoreTiles(new String[0]);
        }
        super.onDetachedFromWindow();
    }

    private void refreshAppTileData(List<AppBean> list) {
        updateTilseUI(list);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key while tasks remain in the shared list;
                // false lets the event go on to other handlers.
                if (appsTaskList != null && !appsTaskList.isEmpty()) {
                    LogUtils.logDebug("onBackKeyDown with AppTaskList isn't null");
                    return true;
                } else {
                    LogUtils.logDebug("onBackKeyDown");
                    return false;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back key release is never consumed here, whatever the task list holds.
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    public AppTaskList getAppsTaskList() {
        return appsTaskList;
    }

    /**
     * Static twin of getAppsTaskList, for callers without an instance; both return the same shared
     * list.
     */
    public static AppTaskList getAppsTaskList2() {
        return appsTaskList;
    }

    public void setEUExAppStoreMgr(EUExAppStoreMgr euExAppStoreMgr) {
        this.mEuExAppStoreMgr = euExAppStoreMgr;
    }

    public void finishWidget(String result) {
        // Needs mEuExAppStoreMgr set by the constructor or setEUExAppStoreMgr; with null this
        // throws NullPointerException.
        mEuExAppStoreMgr.cbToFinishWidget(result);
    }

}
