/*
 * Loads the evaluation list for one app, shows it in a pull-to-refresh list, and shows a
 * placeholder when there is nothing to show. The first load runs through downloadAppEvalute when
 * the visibility hint changes while no adapter exists. That load caches the raw response per app
 * id in shared preferences and falls back to the cache when a response comes back empty. Pull-down
 * calls refreshData, which replaces the list contents, and pull-up calls loadMoreData, which
 * appends the next page. Paging relies on the shared indexIdDown field. A static field tracks the
 * current instance for getInstance.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView.adapter.AppDiscussListViewAdapter;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppHttpDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.XListView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppEvaluteVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AppInfoDiscussView extends AppInfoBaseView implements View.OnClickListener , AppStoreConstant {
    private String TAG = "StoreDiscuss";
    /**
     * Holds the most recently constructed or attached view; getInstance returns null until one has
     * been built, and again once that view has left the window.
     */
    private static AppInfoDiscussView mAppInfoDiscussView ;
    /**
     * Stays null until a response callback builds it; setUserVisibleHint treats null as "nothing
     * loaded yet".
     */
    private AppDiscussListViewAdapter adapter;

    private Context mContext;
    private WWidgetData mWgtData;
    private XListView list;
    private EUExAppStoreMgr mEuExAppStoreMgr ;
    private AppBean appBean;
    /**
     * Placeholder made visible when offline without cache or when no entries arrive; tapping it
     * starts submitting an evaluation.
     */
    private LinearLayout pinglun;


    /**
     * indexId of the last entry of the newest page from the initial load or a load-more, sent as
     * startIndex on the next pull-up; null until such a page arrives, and refreshData leaves it
     * alone.
     */
    private String indexIdDown;

    /**
     * Registers itself as the static instance before building the view, so getInstance returns it
     * even before the view is attached.
     */
    public AppInfoDiscussView(Context context, EUExAppStoreMgr euExAppStoreMgr , AppBean app, WWidgetData wgtData) {
        super(context);
        mContext = context ;
        mEuExAppStoreMgr = euExAppStoreMgr ;
        appBean = app;
        mWgtData = wgtData;
        mAppInfoDiscussView = this;
        onCreateView();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //尚未加载过评论时，加载评论数据
        if (adapter==null){
            GetAppEvaluteVO appEvaluteVO = new GetAppEvaluteVO();
            appEvaluteVO.setAppId(appBean.getAppId());
            downloadAppEvalute(appEvaluteVO);
        }
    }

    public View onCreateView() {
        // Inflated with attachToRoot false, so rootView is only returned and not added to this
        // view here.
        rootView = LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_app_details_discuss_listview"), this, false);
        pinglun = (LinearLayout)rootView.findViewById(EUExUtil.getResIdID("pinglun"));
        list = (XListView)rootView.findViewById(EUExUtil.getResIdID("listView"));
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(true);
        list.setXListViewListener(new ListViewIXListViewListener(list));
        // Formats the current time as hours and minutes, e.g. "09:07", for the list's last-refresh
        // label.
        String currentDateTime = new SimpleDateFormat("HH:mm").format(new Date().getTime());
        list.setRefreshTime(currentDateTime);

        pinglun.setOnClickListener(this);
        // Keeps the static instance in step with attachment, so getInstance tracks whichever view
        // is on screen.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mAppInfoDiscussView = AppInfoDiscussView.this;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears the reference only if it still points here, so detaching an old view
                // cannot erase a newer instance registered meanwhile.
                if (mAppInfoDiscussView == AppInfoDiscussView.this) {
                    mAppInfoDiscussView = null;
                }
            }
        });
        return rootView;
    }



    /**
     * One request object is reused for every pull. onRefresh sets only the action, so startIndex
     * keeps whatever the last load-more set.
     */
    class ListViewIXListViewListener implements XListView.IXListViewListener {
        XListView mListView;
        GetAppEvaluteVO evaluteVO = new GetAppEvaluteVO();
        public ListViewIXListViewListener(XListView list) {
            this.mListView = list;
            evaluteVO.setAppId(appBean.getAppId());
        }

        @Override
        public void onRefresh() {
            //下拉刷新
            evaluteVO.setAction("up");
            refreshData(mListView, evaluteVO);
        }

        @Override
        public void onLoadMore() {
            //上拉加载更多
            evaluteVO.setAction("down");
            evaluteVO.setStartIndex(indexIdDown);
            loadMoreData(mListView, evaluteVO);
        }
    }


    /**
     * Reads the cached response before any network check; the request is skipped only when offline
     * with no cache. resCache is captured here, so a response cached later in this same call is
     * not used as the fallback.
     */
    private void downloadAppEvalute(GetAppEvaluteVO evaluate){
        String resCache = SharedPrefUtils.getString(mContext,"main_prefs",appBean.getAppId(),"");
        if (!NetworkUtils.isOnline(mContext) && TextUtils.isEmpty(resCache)){
            Toast.makeText(mContext,EUExUtil.getString("plugin_appstore_hint_error_network"),Toast.LENGTH_SHORT).show();
            pinglun.setVisibility(View.VISIBLE);
            return;
        }

        // Dismissed inside the callback on both the success and empty-response paths.
        final Dialog progressDialog = DialogView.showLoadingDialog(mContext, EUExUtil.getString("plugin_appstore_download_evalute"));
        progressDialog.show();

        AppHttpDataManager.getAppEvalute(mContext,mWgtData,evaluate, new AppStoteHttpURLConnection.HttpRequestMgr() {
            @Override
            public void onRequestComplete(String response) {
                ArrayList<AppBean> appList;
                if (!TextUtils.isEmpty(response)){
                    appList = AppStoteDataParser.parseAppListWithKey("evaluteList", response);
                    SharedPrefUtils.putString(mContext,"main_prefs",appBean.getAppId(),response) ;
                }else {
                    LogUtils.logError("NetworkUnavailable or appList is null");
                    //获取缓存
                    if (!AppStatusVO.isForceConnected() && !TextUtils.isEmpty(resCache)){
                        appList = AppStoteDataParser.parseAppListWithKey("evaluteList", resCache);
                    }else {
                        appList =null;
                    }
                }
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                // A null or empty list leaves the list view's visibility unchanged and only shows
                // the placeholder and a toast.
                if (appList!=null && appList.size()!=0){
                    list.setVisibility(View.VISIBLE);
                    pinglun.setVisibility(View.GONE);
                    // 当前页最后一条的indexId将被作为下一页查询条件的startIndex
                    int lastIndex = appList.size()-1;
                    // With three entries lastIndex is 2, and that entry's indexId becomes the next
                    // startIndex.
                    indexIdDown = appList.get(lastIndex).getIndexId();
                    if (adapter == null){
                        adapter = new AppDiscussListViewAdapter(mContext,mEuExAppStoreMgr,appList,appBean);
                        list.setAdapter(adapter);
                        LogUtils.logDebug("setAdapter");
                    }else {
                        LogUtils.logDebug("resumeLoad");
                        // Reached when the adapter already exists, for example after refresh() is
                        // called on a loaded view.
                        adapter.resumeLoad(appList);
                    }
                }else {
                    Toast.makeText(mContext,EUExUtil.getString("plugin_appstore_hint_no_data"),Toast.LENGTH_SHORT).show();
                    pinglun.setVisibility(View.VISIBLE);
                    LogUtils.logDebug("no data");
                }
            }
            });
    }


    /**
     * Stops the refresh spinner and returns at once when offline. Otherwise it parses the response
     * directly, with no cache fallback.
     */
    private void refreshData(final XListView mListView, GetAppEvaluteVO appEvaluteVO) {
        if (!NetworkUtils.isOnline(mContext)){
            Toast.makeText(mContext,EUExUtil.getString("plugin_appstore_hint_error_network"),Toast.LENGTH_SHORT).show();
            mListView.stopRefresh();
            return;
        }

        AppHttpDataManager.getAppEvalute(mContext, mWgtData,appEvaluteVO , new AppStoteHttpURLConnection.HttpRequestMgr() {
            @Override
            public void onRequestComplete(String response) {
                ArrayList<AppBean> appList = AppStoteDataParser.parseAppListWithKey("evaluteList", response);
                if (appList == null || appList.size()==0){
                    mListView.stopRefresh();
                    Toast.makeText(mContext,EUExUtil.getString("plugin_appstore_no_evalute"),Toast.LENGTH_SHORT).show();
                }
                // Runs even for a null or empty result, so the displayed list is replaced by
                // whatever was parsed.
                if (adapter != null){
                    adapter.reload(appList);
                }else{
                    adapter = new AppDiscussListViewAdapter(mContext,mEuExAppStoreMgr,appList,appBean);
                    mListView.setAdapter(adapter);
                }
                mListView.stopRefresh();
                //刷新时间
                String currentDateTime = new SimpleDateFormat("HH:mm").format(new Date().getTime());
                mListView.setRefreshTime(currentDateTime);
            }
        });
    }

    /**
     * Appends only non-empty pages. An empty page leaves indexIdDown unchanged, so the next
     * pull-up asks from the same start again.
     */
    private void loadMoreData(final XListView listView, GetAppEvaluteVO appEvaluteVO) {
        if (!NetworkUtils.isOnline(mContext)){
            Toast.makeText(mContext,EUExUtil.getString("plugin_appstore_hint_error_network"),Toast.LENGTH_SHORT).show();
            listView.stopLoadMore();
            return;
        }
        AppHttpDataManager.getAppEvalute(mContext, mWgtData,appEvaluteVO, new AppStoteHttpURLConnection.HttpRequestMgr() {
            @Override
            public void onRequestComplete(String response) {
                ArrayList<AppBean> appList = AppStoteDataParser.parseAppListWithKey("evaluteList", response);
                if (appList!=null && appList.size()!=0){
                    // 当前页最后一条的indexId将被作为下一页查询条件的startIndex
                    int lastIndex = appList.size()-1;
                    indexIdDown = appList.get(lastIndex).getIndexId();
                    if (adapter != null){
                        adapter.addList(appList);
                    }else {
                        adapter = new AppDiscussListViewAdapter(mContext,mEuExAppStoreMgr,appList,appBean);
                        listView.setAdapter(adapter);
                    }
                    // Called on both branches so the footer's loading state always ends once the
                    // response is handled.
                    listView.stopLoadMore();
                }else {
                    listView.stopLoadMore();
                    Toast.makeText(mContext,EUExUtil.getString("plugin_appstore_no_more_evalute"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // When isShowAllViewsInWeb is false, the native submit screen is opened with the app id.
        // Otherwise the whole bean goes to onSubmitAppEvaluateClick, but only when the manager is
        // non-null.
        if (v == pinglun ){//发表评论
            if (!AppStoreOptionVO.isShowAllViewsInWeb()){
                mEuExAppStoreMgr.openSubmitAppEvaluate(appBean.getAppId());
            }else if (mEuExAppStoreMgr != null){
                mEuExAppStoreMgr.onSubmitAppEvaluateClick(appBean);
            }
        }
    }

    /**
     * Reloads through the same cached path as the first load, with a fresh request that has no
     * startIndex. Once the adapter exists, results reach it through resumeLoad.
     */
    public void refresh() {
        GetAppEvaluteVO appEvaluteVO = new GetAppEvaluteVO();
        appEvaluteVO.setAppId(appBean.getAppId());
        downloadAppEvalute(appEvaluteVO);
    }


    /**
     * Returns null before any instance is built or after the registered view detaches, so callers
     * must check.
     */
    public static AppInfoDiscussView getInstance() {
        return mAppInfoDiscussView;
    }

}
