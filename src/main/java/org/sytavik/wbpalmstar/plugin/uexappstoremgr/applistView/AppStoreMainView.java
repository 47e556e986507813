/*
 * Builds one screen from top to bottom: the tile view, a hidden "complete" button, a 4-column grid
 * of local apps from AppBeanDao, and a hidden store panel with tabs, a search row and a list.
 * showStore reveals the panel and loads the recommended list through ViewDataManager2, and each
 * loaded list is written to the local databases before the grid is read again. Search and the
 * category tab instead post a JSON body with softToken from an AsyncTask and set the list's
 * adapter when the answer comes. The last built view is held statically for getInstance, and the
 * download and pause collections are wrapped to be synchronized for use across threads.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter.AppGridViewAdapter;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter.AppListViewAdapter;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter.CategoryListTabAdapter;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile.AppTileMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTileBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.HeaderGridView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store in the page: the home tiles, the user's apps (a grid; its "+" cell opens the store)
 * and the store (recommended, ranking and category lists, search).
 */
public class AppStoreMainView extends AppListBaseView {

    public static int TITLE_HEIGHT = 0;
    /** Apps whose update is downloading. */
    public static final Map<String, AppBean> APP_DOWNLOAD_LIST = Collections.synchronizedMap(new HashMap<String, AppBean>());
    /** Apps whose download is paused. */
    public static final List<AppBean> APP_PAUSE_LIST = Collections.synchronizedList(new ArrayList<AppBean>());
    /**
     * Each construction overwrites this, so the last built view wins, and clearInstance sets it
     * back to null.
     */
    private static AppStoreMainView sInstance;

    private final Context mContext;
    private final EUExAppStoreMgr mMgr;
    private final WWidgetData mWgtData;
    private final Button mDeleteOk;
    private final HeaderGridView mGrid;
    private final AppGridViewAdapter mGridAdapter;
    private final View mStore;
    private final ListView mList;
    private final AppListViewAdapter mListAdapter;
    private final EditText mSearch;

    public AppStoreMainView(Context context, EUExAppStoreMgr mgr, WWidgetData wgtData) {
        super(context);
        sInstance = this;
        mContext = context;
        mMgr = mgr;
        mWgtData = wgtData;
        // The manager is given this view but is not stored here.
        new ViewDataManager2(context, wgtData, mgr, this);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Building the tile view also sets AppTileMainView's static instance, which
        // refreshLocalData relies on.
        page.addView(new AppTileMainView(context, mgr, wgtData));
        mDeleteOk = new Button(context);
        mDeleteOk.setText(EUExUtil.getString("plugin_appstore_complete"));
        mDeleteOk.setVisibility(GONE);
        page.addView(mDeleteOk);
        mGrid = new HeaderGridView(context);
        mGrid.setNumColumns(4);
        // The grid has height 0 and weight 1, and the store has weight 2. With the store shown,
        // the grid gets a third of the height under the tiles and the store gets two thirds. With
        // the store GONE, the grid takes it all.
        page.addView(mGrid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The grid starts from the local app list as it is at construction, and
        // refreshLocalAppData reads it again later.
        mGridAdapter = new AppGridViewAdapter(context, new AppBeanDao(context).getAppBeanList(), mGrid, wgtData, this);
        mGrid.setAdapter(mGridAdapter);

        LinearLayout store = new LinearLayout(context);
        store.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        tabs.addView(tab("plugin_appstore_tab_great", AppStoreURLMgr.getUrlGreatAppList()));
        tabs.addView(tab("plugin_appstore_tab_rank", AppStoreURLMgr.getUrlRankingList()));
        if (AppStoreOptionVO.isShowClassificationAppList()) {
            // A null url is what tab() takes to mean the category list, which is loaded by load
            // instead of showList.
            tabs.addView(tab("plugin_appstore_tab_category", null));
        }
        store.addView(tabs);
        LinearLayout searchRow = new LinearLayout(context);
        mSearch = new EditText(context);
        mSearch.setHint(EUExUtil.getString("plugin_appstore_search_hint"));
        searchRow.addView(mSearch, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(context);
        search.setText(EUExUtil.getString("plugin_appstore_search"));
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed and sent as keyWords, and the answer is read under
                // "appList".
                load(AppStoreURLMgr.getUrlSearchList(), "keyWords", mSearch.getText().toString().trim(), "appList");
            }
        });
        searchRow.addView(search);
        store.addView(searchRow);
        mList = new ListView(context);
        // The adapter starts with no apps and is filled by reload after each load.
        mListAdapter = new AppListViewAdapter(context, wgtData, null);
        mList.setAdapter(mListAdapter);
        store.addView(mList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mStore = store;
        // The panel stays hidden until showStore.
        mStore.setVisibility(GONE);
        page.addView(store, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 2));
    }

    /**
     * Makes one tab label: a null url loads the categories, any other url is shown through
     * showList.
     */
    private TextView tab(String name, final String url) {
        TextView tab = new TextView(mContext);
        tab.setText(EUExUtil.getString(name));
        tab.setPadding(32, 16, 32, 16);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    load(AppStoreURLMgr.getUrlCategoryList(), null, null, "appTypeList");
                } else {
                    showList(url);
                }
            }
        });
        return tab;
    }

    public static AppStoreMainView getInstance() {
        return sInstance;
    }

    /** The view left the page. */
    public static void clearInstance() {
        sInstance = null;
    }

    public static boolean isDownloadRunning(String appId) {
        // Either source counts: an entry in APP_DOWNLOAD_LIST or a task for this id in the
        // manager's task list.
        return APP_DOWNLOAD_LIST.containsKey(appId) || ViewDataManager.getAppTaskList().getTaskInfoByAppId(appId) != null;
    }

    /** Opens the store under the user's apps, at its recommended list. */
    public void showStore() {
        mStore.setVisibility(VISIBLE);
        showList(AppStoreURLMgr.getUrlGreatAppList());
    }

    /** A store list: its apps, their tiles and, when the page asks, all of them among the user's apps. */
    private void showList(String url) {
        // A category load may have swapped in a CategoryListTabAdapter, so the shared adapter is
        // put back first.
        mList.setAdapter(mListAdapter);
        ViewDataManager2.performAsyncLoadMyAppListDataAction(mContext, mWgtData, url,
                new ViewDataManager2.AppStoreDataCallback() {
                    @Override
                    public void callBackAllRes(ViewDataManager2.AppStoreData data) {
                        // With no data nothing changes, and the grid is not refreshed either.
                        if (data == null) {
                            return;
                        }
                        // A null appList makes reload clear the list.
                        mListAdapter.reload(data.appList == null ? null : new ArrayList<AppBean>(data.appList));
                        // The store list is written into "app_list" only when this option is on,
                        // so only then do store apps join the user's grid on the refresh below.
                        // Tiles are written every time.
                        if (AppStoreOptionVO.isShowAllAppsInMain()) {
                            new AppBeanDao(mContext).addAppList("app_list", data.appList);
                        }
                        new AppTileBeanDao(mContext).addTileList("app_tile_list", data.tileList);
                        // Runs after the database calls, and refreshLocalAppData reads the grid
                        // again later too.
                        refreshLocalAppData();
                    }
                }, AppStoreUtils.isMCMExist(), AppStoreOptionVO.isShowAdView(), true);
    }

    /** A search or the categories: the list under key of the answer to url (with name=value). */
    private void load(final String url, final String name, final String value, final String key) {
        // The request runs in doInBackground off the UI thread, and onPostExecute sets adapters on
        // the UI thread.
        new AsyncTask<Void, Void, ArrayList<AppBean>>() {
            @Override
            protected ArrayList<AppBean> doInBackground(Void... params) {
                JSONObject body = new JSONObject();
                // A JSON failure is only logged, and the request is still sent with whatever the
                // body holds.
                try {
                    body.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
                    // The category tab passes null here, so its body carries only softToken.
                    if (name != null) {
                        body.put(name, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same key names both the request and the part of the answer that is parsed.
                return AppStoteDataParser.parseAppListWithKey(key, AppStoteHttpURLConnection.downLoadAppList(
                        mContext, mWgtData, url, body, key).getResult());
            }

            @Override
            protected void onPostExecute(ArrayList<AppBean> apps) {
                // The category answer gets a new CategoryListTabAdapter each time. Any other
                // answer goes to the shared adapter, where a null result clears the list.
                if ("appTypeList".equals(key)) {
                    mList.setAdapter(new CategoryListTabAdapter(mContext, apps, mWgtData));
                } else {
                    mList.setAdapter(mListAdapter);
                    mListAdapter.reload(apps);
                }
            }
        }.execute();
    }

    /** Shows the user's apps again, now and once more when the database's writes (on their own threads) are done. */
    public void refreshLocalAppData() {
        // The grid is read at once and then again later, because the database writes finish on
        // their own threads.
        mGridAdapter.refresh(new AppBeanDao(mContext).getAppBeanList());
        mListAdapter.notifyDataSetChanged();
        final Runnable again = new Runnable() {
            @Override
            public void run() {
                mGridAdapter.refresh(new AppBeanDao(mContext).getAppBeanList());
                mListAdapter.notifyDataSetChanged();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first repeat is posted after 500 ms and the second 1500 ms after that,
                    // about 2 s after the call. post runs them on the UI thread, and an interrupt
                    // skips whichever posts are left.
                    Thread.sleep(500);
                    post(again);
                    Thread.sleep(1500);
                    post(again);
                } catch (InterruptedException e) {
                    // no second look
                }
            }
        }).start();
    }

    @Override
    public void refreshLocalData() {
        refreshLocalAppData();
        // Relies on AppTileMainView's static instance, which this view's constructor sets by
        // building a tile view.
        AppTileMainView.getInstance().refreshLocalAppTileData();
    }

    /**
     * This view only hides the button; showing it is left to whoever gets it here.
     */
    public View getDeltetAppOkButton() {
        return mDeleteOk;
    }

    public EUExAppStoreMgr getEUExAppStoreMgrInstance() {
        return mMgr;
    }

    public HeaderGridView getMyAppListGridView() {
        return mGrid;
    }
}
