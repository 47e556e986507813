/*
 * Shows store apps as list rows and carries out the install or download that a row's button asks
 * for. The adapter keeps its own copy of the beans. getView binds each row and reads the stored
 * record for the same app id through AppBeanDao to pick the button label. A tap on the row opens
 * the app's detail through EUExAppStoreMgr. A tap on the button goes through
 * FastOperationsThrottle and is posted back to the UI thread, where it installs from a finished
 * local file, unzips an update, or starts a download through ViewDataManager2. On the paths that
 * reach the end, it then refreshes both the local-app grid held by AppStoreMainView and this list.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownLoadDb;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppLocalDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTaskList;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.imageloader.ImageLoaderManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import cn.rongcloud.rce.lib.utils.FastOperationsThrottle;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.HeaderGridView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AppListViewAdapter extends BaseAdapter implements AppStoreConstant {
    private ImageLoaderManager loaderManager;
    /**
     * The adapter's own list: the constructor, addList and reload copy the beans out of the
     * caller's list, so later changes to that ArrayList do not reach the rows until one of these
     * is called again.
     */
    private LinkedList<AppBean> apps = new LinkedList<AppBean>();
    private Context mContext = null;
    private WWidgetData mWWidgetData;
    private LayoutInflater mInflater;
    /**
     * Shared across calls: each getView call overwrites it with the holder of the row being bound,
     * so it only describes that row until the next call.
     */
    private ListViewHolder holder = null;
    private ResoureFinder finder;
    /**
     * Placeholder drawable passed with each icon load in getView.
     */
    private Drawable defaultItemBg;

    /**
     * Null or empty input leaves the list empty; the resource finder, placeholder and image loader
     * are set up once here and reused for every row.
     */
    public AppListViewAdapter(Context context, WWidgetData widgetData, ArrayList<AppBean> apps) {
        mContext = context;
        this.mWWidgetData = widgetData;
        mInflater = LayoutInflater.from(mContext);
        if (apps != null && apps.size() > 0) {
            for (AppBean app : apps) {
                this.apps.add(app);
            }
        }
        finder = ResoureFinder.getInstance(context);
        defaultItemBg = finder.getDrawable("plugin_appstoremgr_icon_bg");
        loaderManager = ImageLoaderManager.initImageLoaderManager(mContext);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows; null is ignored without a refresh, while an empty list still
     * triggers one.
     */
    public void addList(ArrayList<AppBean> apps) {
        if (apps == null) {
            return;
        }
        for (AppBean app : apps) {
            this.apps.addLast(app);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows: the list is cleared first, so null leaves the adapter empty, and the
     * refresh runs either way.
     */
    public void reload(ArrayList<AppBean> apps) {
        this.apps.clear();
        if (apps != null) {
            for (AppBean app : apps) {
                this.apps.add(app);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of the bean; each row carries its bean in the listeners set in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a reload the same id can point at another app.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled: a new row inflates its layout and stores the holder in its tag,
        // and a recycled row takes the holder back from the tag.
        if (convertView == null) {
            holder = new ListViewHolder();
            // Layout and view ids are resolved by name at run time through EUExUtil, not through R
            // constants.
            convertView = mInflater.inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_app_listview_item"),
                    null);
            holder.appIcon = (ImageView) convertView.findViewById(EUExUtil.getResIdID("imageView"));
            holder.appName = (TextView) convertView.findViewById(EUExUtil.getResIdID("appName"));
            holder.appDownloadCnt = (TextView) convertView
                    .findViewById(EUExUtil.getResIdID("appDownloadCnt"));
            holder.appScore = (RatingBar) convertView.findViewById(EUExUtil.getResIdID("appScore"));
            holder.downloadState = (Button) convertView
                    .findViewById(EUExUtil.getResIdID("downloadState"));
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // 确定相应的 App 应用
        final AppBean app = apps.get(position);
        String downloadTimes = app.getDownloadNum();
        holder.appName.setText(app.getAppName());
        holder.appDownloadCnt.setText(downloadTimes + " " + EUExUtil.getString(
                "plugin_appstore_download_time"));
        // The rating falls back to 0 when the level cannot be parsed: "3.5" gives 3.5, while null
        // or "abc" throws, is caught, and leaves 0.
        float score = 0f;
        try {
            score = Float.parseFloat(app.getStartLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.appScore.setRating(score);
        // The rating bar is hidden when the discussion option is off.
        if (!AppStoreOptionVO.isShowDiscuss()) {
            holder.appScore.setVisibility(View.GONE);
        }

        String appId = app.getAppId();
        // 从数据库中获取比较，是否是安装或者正在下载的应用
        AppBeanDao appBeanDao = new AppBeanDao(mContext);
        final AppBean bean = appBeanDao.getAppBean(appId);

        // A fresh listener is made on each bind, so a recycled button acts on the app now shown in
        // this row.
        holder.downloadState.setOnClickListener(new AddAppListener(app, mWWidgetData));
        // Label and clickability come from the stored record, not from the list bean; only the
        // installed cases make the button unclickable.
        switch (app.getType()) {
        case TYPE_WEB:
            if (bean != null) {
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_installed"));
                holder.downloadState.setClickable(false);
            } else {
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_not_install"));
                holder.downloadState.setClickable(true);
            }
            break;
        case TYPE_NATIVE:
        case TYPE_APPCAN_NATIVE:
            // 判断是否在安装列表
            if (bean != null && bean.getState() == STATE_INSTALLED && bean.getNewApp() != NEW_APP_STATUS_HAS_UPGRAD
                    && AppUtils.isNativeAppInstalled(mContext, bean.getPackageName())) {
                // 已安装
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_installed"));
                holder.downloadState.setClickable(false);
            } else if (bean != null && bean.getState() == STATE_INSTALLED && bean.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD) {
                // 有新版本
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_to_be_updated"));
                holder.downloadState.setClickable(true);
            } else if (bean != null && bean.getState() == STATE_DOWNLOADING){
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_downloading"));
                holder.downloadState.setClickable(true);
            }else {
                // 不在安装列表
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_not_install"));
                holder.downloadState.setClickable(true);
            }
            break;
        case TYPE_APPCAN_WIDGET:
            // 应用商城
            if (bean != null && bean.getState() == STATE_INSTALLED && bean.getNewApp() != NEW_APP_STATUS_HAS_UPGRAD
                    && AppUtils.isWidgetInstalled(appId)) {
                // 已安装
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_installed"));
                holder.downloadState.setClickable(false);
            } else if (bean != null && bean.getState() == STATE_INSTALLED && bean.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD) {
                // 有新版本
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_to_be_updated"));
                holder.downloadState.setClickable(true);
            } else if (bean != null && bean.getState() == STATE_DOWNLOADING){
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_downloading"));
                holder.downloadState.setClickable(true);
            }else {
                // 不在安装列表
                holder.downloadState.setText(EUExUtil.getString("plugin_appstore_not_install"));
                holder.downloadState.setClickable(true);
            }
            break;
        }

        String url = app.getIconLoc() ;
        // The icon loads asynchronously into the possibly recycled ImageView, with defaultItemBg
        // passed along as the default drawable.
        NetworkUtils.asyncLoadImage(mContext, holder.appIcon, url, defaultItemBg, loaderManager);
        // Row taps open the detail; taps on the button are handled separately by the
        // AddAppListener set above.
        AppListener listener = new AppListener(app);
        convertView.setOnClickListener(listener);
        return convertView;
    }

    /**
     * Opens the detail of one app: natively through openAppDetail unless the option to show all
     * views in the web layer is on, in which case the click goes to onAppDetialClick.
     */
    class AppListener implements View.OnClickListener {
        private AppBean appBean;

        public AppListener(AppBean app) {
            appBean = app;
        }

        @Override public void onClick(View v) {
            if (!AppStoreOptionVO.isShowAllViewsInWeb()) {
                EUExAppStoreMgr.getInstance().openAppDetail(appBean);
            } else {
                if (EUExAppStoreMgr.getInstance() != null) {
                    EUExAppStoreMgr.getInstance().onAppDetialClick(appBean);
                } 
            }
        }
    }
    
    /**
     * Handles the state button; appBean starts as the list bean and is swapped for the stored
     * record on the first click, so later clicks on this listener work on that record.
     */
    class AddAppListener implements View.OnClickListener {
        private AppBean appBean;
        private WWidgetData mWidgetData;
        
        public AddAppListener(AppBean app, WWidgetData widgetData) {
            this.appBean = app;
            this.mWidgetData = widgetData;  

            LogUtils.logDebug("AddAppListener appBean==" + appBean);
        }
        
        @Override public void onClick(final View v) {
            // Taps go to the throttle keyed by this listener, with PERIOD_FIRST and a window of
            // 300, so taps on one button are limited to what the throttle lets through in that
            // window.
            FastOperationsThrottle.getInstance()
                                  .submitOperation(this, FastOperationsThrottle.ThrottleType.PERIOD_FIRST, 300,
                                                   new Runnable() {
                                                       @Override public void run() {
                                                           // the throttle runs this on its timer thread; the views change on the UI thread
                                                           v.post(new Runnable() {
                                                               @Override public void run() {
                                                                   onClickOperation(v);
                                                               }
                                                           });
                                                       }
                                                   });
        }
        
        /**
         * Order matters here: the stored record is fetched or created first, local app data is
         * refreshed next, and only then is the install, unzip or download chosen from the record's
         * type and state.
         */
        private void onClickOperation(View v) {
            // The grid is fetched before any work; its wrapped adapter is cast to
            // AppGridViewAdapter for the final refresh.
            HeaderGridView grid = AppStoreMainView.getInstance().getMyAppListGridView();
            
            LogUtils.logDebug("onClick appBean==" + appBean);
            
            String id = appBean.getAppId();
            AppBean newAppBean = new AppBeanDao(mContext).getAppBean(id);
            // Makes sure a stored record exists, inserting the list bean under "app_list" if
            // needed. Later steps then work on the stored copy (or the list bean just inserted).
            if (newAppBean == null) {
                new AppBeanDao(mContext).addAppBean("app_list", appBean);
                // the insert runs on its own thread, so the list bean stands for the stored one
                newAppBean = appBean;
            } else {
                newAppBean = new AppBeanDao(mContext).getAppBean(id);
            }
            // If the lookup gives nothing, the click ends with only a log and no refresh of either
            // view.
            if (newAppBean != null) {
                appBean = newAppBean;
            } else {
                LogUtils.logErrorO("can not get appBean from db!");
                return;
            }
            // Refreshes the local app data held by the main view before the decision below.
            AppStoreMainView.getInstance().refreshLocalAppData();
            AppGridViewAdapter gridAdapter =
                    (AppGridViewAdapter) grid.getWrapedAdapter();
            if (appBean.getType() == TYPE_WEB) {
                // Web apps need no download: an app not yet installed is only switched to the
                // installed state, and an installed one changes nothing before the refresh at the
                // end.
                if (appBean.getState() != STATE_INSTALLED) {
                    AppUtils.changeAppStateToInstall(mContext, mWidgetData, appBean);
                }
            } else {
                AppTaskList taskList = ViewDataManager2.getAppTaskList();
                String appId = appBean.getAppId();
                ViewDataManager2 viewManager = ViewDataManager2.getInstance();
                switch (appBean.getType()) {
                case TYPE_NATIVE:
                case TYPE_APPCAN_NATIVE:
                    boolean isInstall = AppUtils.isNativeAppInstalled(mContext, appBean.getPackageName());
                    // If the package is already on the device but its record is not installed, the
                    // record is just marked installed; otherwise the click leads to a local
                    // install or a download.
                    if (isInstall && appBean.getState() != STATE_INSTALLED) {
                        // 本地有对应的App, 安装 App
                        AppUtils.changeAppStateToInstall(mContext, mWidgetData, appBean);
                        notifyDataSetChanged();
                    } else {
                        // 每一次下载前判断是否在下载队列中，如果是不做任何操作，
                        // 否则则加入等待队列
                        if (taskList.isExistTask(appId, mContext)) {
                            // An app that is already queued returns at once, with no refresh of
                            // either view.
                            return;
                        }
                        // 判断是否有绿色版
                        String[] arrPath = AppDownLoadDb.getFilePathFromDownload(
                                mContext, appBean.getDownloadUrl());
                        if (arrPath != null) {
                            String filePath = arrPath[0];
                            String fileSize = arrPath[1];
                            // 如果绿色版本地路径有效，安装App即可
                            if (!(TextUtils.isEmpty(filePath) || TextUtils
                                    .isEmpty(fileSize))) {
                                int totalSize = Integer.parseInt(fileSize);
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // Only a complete file is installed: a recorded size of
                                    // "1048576" with a file of 1048576 bytes installs directly,
                                    // while a shorter partial file falls through to a new
                                    // download.
                                    if (file.length() == totalSize) {
                                        // 直接实现安装操作
                                        EUExAppStoreMgr.getInstance()
                                                .installApp(appBean, file);
                                        // After the file goes to the installer, its path is saved
                                        // and the stored download progress is removed; this return
                                        // refreshes only this list.
                                        AppLocalDataManager.saveApkPath(
                                                mContext, appBean.getAppId(),
                                                file.getAbsolutePath());
                                        AppLocalDataManager.removeProgress(
                                                mContext, appBean.getAppId());
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                        // 走到这里说明本地没有绿色安装文件，进入下载流程
                        viewManager.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                    }
                    break;
                case TYPE_APPCAN_WIDGET:
                    if (taskList.isExistTask(appId, mContext)) {
                        return;
                    }
                    // 判断该程序是否在应用商城里面
                    if ((STATE_INSTALLED == appBean.getState() || 
                            STATE_DOWNLOADED == appBean.getState()) && 
                            AppUtils.isWidgetInstalled(appBean.getAppId())) {
                        // 已安装，查询是否对应的更新文件
                        AppBeanDao dao = new AppBeanDao(mContext);
                        // The update record gives the zip path at index 0 and the version at index
                        // 1; it is used only if the path ends in .zip and the version is not
                        // empty.
                        String[] updatePaths = dao.getUpdate(appBean.getAppId());
                        if (updatePaths != null) {
                            String updateFilePath = updatePaths[0];
                            String updateVersion = updatePaths[1];
                            if (!TextUtils.isEmpty(updateFilePath)
                                    && updateFilePath.endsWith(".zip")
                                    && !TextUtils.isEmpty(updateVersion)) {
                                boolean isExist = new File(updateFilePath).exists();
                                if (isExist) {
                                    // 升级文件存在，直接解压升级
                                    appBean.setInstallVersion(updateVersion);
                                    viewManager.unzip(mContext, appBean,
                                            updateFilePath, TYPE_ACTION_APP_OPEN);
                                    notifyDataSetChanged();
                                    return;
                                } else {
                                    // If the recorded zip no longer exists, its update record is
                                    // deleted and control falls to the launch below.
                                    new AppBeanDao(mContext).deleteUpdate(appBean.getAppId());
                                }
                            }
                        }
                        // 如果没有升级文件，下载更新
                        viewManager.launch(mContext, appBean, TYPE_ACTION_APP_OPEN);
                    } else {
                        // 判断是否有绿色版，如果有直接安装
                        String[] arrPath = AppDownLoadDb.getFilePathFromDownload(
                                mContext, appBean.getDownloadUrl());
                        if (arrPath != null) {
                            String filePath = arrPath[0];
                            String fileSize = arrPath[1];
                            // 如果绿色版本地路径有效，直接进行解压安装操作
                            if (!(TextUtils.isEmpty(filePath) || TextUtils
                                    .isEmpty(fileSize))) {
                                int totalSize = Integer.parseInt(fileSize);
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // This is the same completeness test as in the native case:
                                    // only a file whose length equals the recorded size is
                                    // unzipped, and anything else is downloaded again.
                                    if (file.length() == totalSize) {
                                        // 直接实现安装操作
                                        viewManager.unzip(mContext, appBean, 
                                                filePath, TYPE_ACTION_APP_DOWNLOAD);
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                        viewManager.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                    }
                    break;
                }
            }    

            // Refreshes both the grid of local apps and this list. The early returns above only
            // refresh this list, and the returns with no notifyDataSetChanged refresh neither.
            gridAdapter.notifyDataSetChanged();
            AppListViewAdapter.this.notifyDataSetChanged();
        }
    } 
    
    
    /**
     * Holds the views of one row; it is created once per inflated row and kept in that row's tag.
     */
    private class ListViewHolder {
        public Button downloadState;
        public TextView appName;
        public TextView appDownloadCnt;
        public RatingBar appScore;
        public ImageView appIcon;
    }
}
