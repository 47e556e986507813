/*
 * Backs a grid of apps: it builds its own display list from the given app beans, adding an empty
 * placeholder bean for the "add app" cell at the front or the end when the store options ask for
 * one. getView binds each cell from several sources: the bean itself, the stored record from
 * AppBeanDao for the update badge, and AppLocalDataManager progress plus the main view's pause
 * list for the download arc. A shared delete-mode flag is turned on by a long press and turned off
 * by the main view's OK button. While it is on, cells show delete icons and normal taps are
 * ignored. Taps are routed by app type to open the app, install or unzip a file already
 * downloaded, or start a download.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownLoadDb;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownTask;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppLocalDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTaskList;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.imageloader.ImageLoaderManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.Arcs;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.HeaderGridView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Constants such as STATE_INSTALLED, TYPE_WEB and NEW_APP_STATUS_HAS_UPGRAD are used unqualified
 * through the AppStoreConstant interface.
 */
public class AppGridViewAdapter extends BaseAdapter implements AppStoreConstant {

    public static final String TAG = "AppsListAdapter";
    /**
     * The adapter's own list, refilled by setAppList with the caller's beans plus any placeholder.
     * getData hands out this same instance.
     */
    private List<AppBean> list = new ArrayList<AppBean>();
    private Context mContext;
    public LayoutInflater inflater;
    private ResoureFinder finder;

    public int mChildsInParent;
    /**
     * Maps an app id to the cell view it was last bound to. Entries are overwritten on each bind
     * and never removed here, so a lookup returns whichever recycled view most recently showed
     * that id.
     */
    private Map<String, View> ViewMap = new HashMap<String, View>();

    private HeaderGridView mGridView = null;

    /**
     * Delete mode flag, changed only through chengeViewStatus. getView reads it to show or hide
     * each cell's delete icon.
     */
    private boolean isShowDeleteView = false;
    private AppStoreMainView mAppStoreMainView;

    private WWidgetData mWgtData;
    private ImageLoaderManager loaderManager;
    /**
     * Loaded once in the constructor: the gray cover marks apps that are not installed, and the
     * default background is passed to the async icon loader.
     */
    private Drawable grayCover, defaultItemBg;
    private ViewDataManager2 viewDataManager;

    /**
     * The setup here is repeated by refresh: fill the list, fetch the shared task list, hook the
     * main view's OK button to leave delete mode, and check for new apps.
     */
    public AppGridViewAdapter(Context mContext, List<AppBean> appList, HeaderGridView gridView,
            WWidgetData mWWidgetData, AppStoreMainView mAppStoreMainView) {
        this.mWgtData = mWWidgetData;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        finder = ResoureFinder.getInstance(mContext);
        grayCover = finder.getDrawable("platform_myspace_grid_item_cover");
        defaultItemBg = finder.getDrawable("plugin_appstoremgr_icon_bg");
        loaderManager = ImageLoaderManager.initImageLoaderManager(mContext);
        this.mGridView = gridView;
        setAppList(appList);
        this.mAppStoreMainView = mAppStoreMainView;

        // Snapshot of the shared download task list, used by DeleteClick to cancel tasks. refresh
        // fetches it again.
        mAppTaskList = ViewDataManager2.getAppTaskList();
        this.mAppStoreMainView.getDeltetAppOkButton().setOnClickListener(new CompleteClick());
        containNewApp = AppUtils.checkNewApp(mContext);
        viewDataManager = ViewDataManager2.getInstance();
    }

    private AppTaskList mAppTaskList;
    /**
     * Controls only the new-app badge on the add cell.
     */
    private boolean containNewApp;

    /**
     * Example: with the add button shown first and appList [A, B], the list becomes [placeholder,
     * A, B]. With the add button last, it becomes [A, B, placeholder]. With a null or empty
     * appList, only the placeholder remains. The placeholder is an empty AppBean and is recognized
     * later by position, not by content.
     */
    private void setAppList(List<AppBean> appList) {
        list.clear();
        if (AppStoreOptionVO.isShowAddBtn()) {
            if (AppStoreOptionVO.isShowAddBtnFirst()) {
                list.add(new AppBean());
                if (appList != null && appList.size() > 0) {
                    list.addAll(appList);
                }
            } else {
                if (appList != null && appList.size() > 0) {
                    list.addAll(appList);
                }
                list.add(new AppBean());
            }
        } else {
            if (appList != null && appList.size() > 0) {
                list.addAll(appList);
            }
        }
    }

    /**
     * Rebuilds the list and reloads the task list and new-app flag the same way the constructor
     * does. The OK button gets a new CompleteClick, which replaces the previous listener, and then
     * the grid is redrawn.
     */
    public void refresh(List<AppBean> appList) {
        setAppList(appList);
        mAppTaskList = ViewDataManager2.getAppTaskList();
        mAppStoreMainView.getDeltetAppOkButton().setOnClickListener(new CompleteClick());
        containNewApp = AppUtils.checkNewApp(mContext);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an item is removed.
        return position;
    }

    /**
     * Out-of-range positions are ignored. For example, with a count of 3, pos 3 or -1 returns
     * without changing anything.
     */
    public void removeItemAtPostion(int pos) {

        if (pos < 0 || pos > (getCount() - 1)) {
            // overflow
            return;
        }

        list.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * The position comes from the grid, not from this adapter's list.
     */
    public int indexOfBindView(View convertView) {
        return mGridView.getPositionForView(convertView);
    }

    public View getBindViewByAppId(String appId) {

        if (appId == null) {
            return null;
        }

        return ViewMap.get(appId);
    }

    /**
     * Derived from the option flags and the current list size. For example, with the add button
     * last and 4 items, only position 3 is the add cell. This matches the layout that setAppList
     * builds.
     */
    private boolean isAddAppIcon(int pos) {

        if (!AppStoreOptionVO.isShowAddBtn()) {
            return false;
        }

        if (AppStoreOptionVO.isShowAddBtnFirst()) {
            return pos == 0;
        } else {
            return (list.size() - 1) == pos;
        }

    }

    /**
     * Caches the child views of one cell. It is stored as the cell's tag so recycled views skip
     * the findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvLabel;
        public Arcs rbPercent;
        public ImageView delIcon;
        public ImageView newAppIcon;
        public TextView pushIcon;
        public ImageView updateIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppBean vo = getItem(position);
        ViewHolder holder = null;
        View convertView2 = null;
        // A null convertView means nothing can be recycled, so a cell is inflated without a parent
        // and its children are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView2 = inflater
                    .inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_grid_item"), null);

            holder.ivIcon = (ImageView) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_app_icon"));
            holder.tvLabel = (TextView) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_app_name"));
            holder.rbPercent = (Arcs) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_app_download_indicator"));
            holder.delIcon = (ImageView) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_del_app_icon"));
            holder.newAppIcon = (ImageView) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_new_app_icon"));
            holder.pushIcon = (TextView) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_push_icon"));
            holder.updateIcon = (ImageView) convertView2
                    .findViewById(EUExUtil.getResIdID("plugin_appstoremgr_app_update_icon"));

            convertView2.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView2 = convertView;
        }

        // Listeners are recreated on every bind because a recycled view may now show another
        // position. The click listener gets the live list, so it reads the item at click time.
        convertView2.setOnClickListener(
                new GrideItemClickListener(list, holder.delIcon, position));
        convertView2.setOnLongClickListener(new OnLongClick(position));
        boolean isAddAppIcon = isAddAppIcon(position);
        // The add cell uses the add drawable as its background and clears the image. It hides
        // every badge and the progress arc, showing only the new-app badge when containNewApp is
        // set.
        if (isAddAppIcon) {
            holder.ivIcon
                    .setBackgroundDrawable(finder.getDrawable("plugin_appstoremgr_add_app"));
            holder.ivIcon.setImageDrawable(null);
            holder.tvLabel.setText(EUExUtil.getString("plugin_appstore_add_app"));
            holder.delIcon.setVisibility(View.GONE);
            holder.pushIcon.setVisibility(View.INVISIBLE);
            holder.updateIcon.setVisibility(View.INVISIBLE);
            holder.newAppIcon.setVisibility(containNewApp ? View.VISIBLE : View.GONE);
            holder.rbPercent.setVisibility(View.GONE);
        } else {
            // The update badge appears only when the stored record both flags an upgrade and is in
            // the installed state.
            AppBeanDao appBeanDao = new AppBeanDao(mContext);
            /*检测是否有未完成的更新*/
            AppBean pbean = appBeanDao.getAppBean(vo.getAppId());
            // With no stored record, updateIcon is hidden.
            if (pbean != null) {
                if (pbean.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD
                        && pbean.getState() == STATE_INSTALLED) {
                    holder.updateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.updateIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.updateIcon.setVisibility(View.INVISIBLE);
            }

            if (isShowDeleteView) {
                holder.delIcon.setVisibility(View.VISIBLE);
            } else {
                holder.delIcon.setVisibility(View.GONE);
            }

            // A recycled view may come from the add cell, whose new-app badge would otherwise stay
            // visible on an app cell.
            if (holder.newAppIcon.getVisibility() == View.VISIBLE) {
                holder.newAppIcon.setVisibility(View.GONE);
            }

            // 判断App图标的状态
            if (((vo.getState() == STATE_INSTALLED) && (AppUtils
                    .isAppInstalled(mContext, vo))) || vo.getType() == TYPE_WEB) {
                holder.ivIcon.setImageDrawable(null);
            } else {
                holder.ivIcon.setImageDrawable(grayCover);
            }

            int progress = AppLocalDataManager.getProgress(mContext, vo.getAppId());
            // A running download with progress below 100 shows the arc and clears any leftover
            // pause; at 100 the arc is hidden and its pause cleared.
            if (ViewDataManager.downloadTaskRun(vo)) {
                if (progress < 100) {
                    holder.rbPercent.setVisibility(View.VISIBLE);
                    holder.rbPercent
                            .setProgress(AppLocalDataManager.getProgress(mContext, vo.getAppId()));
                    if (holder.rbPercent.getPause()) {
                        holder.rbPercent.setPause(false);
                    }
                } else {
                    holder.rbPercent.setVisibility(View.GONE);
                    holder.rbPercent.setPause(false);
                }
            } else {
                // Paused case: the bean is in the main view's pause list and progress is below
                // 100. For example, progress 40 gives a visible arc in the paused state, while
                // progress 100 falls through to the hidden-arc branch.
                if (AppStoreMainView.APP_PAUSE_LIST.indexOf(vo) > -1 && (progress < 100)) {
                    holder.rbPercent.setVisibility(View.VISIBLE);
                    holder.rbPercent.setPause(true);
                } else {
                    // Progress is kept only for apps that AppUtils reports as installed. Otherwise
                    // the stored progress for this id is dropped.
                    if (!AppUtils.isAppInstalled(mContext, vo)) {
                        // deleted app,clear data
                        AppLocalDataManager.removeProgress(mContext, vo.getAppId());
                    }
                    // notifyDataSetChanged is called from inside getView here, only while the
                    // stored record is not yet marked installed.
                    if (vo.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD && pbean != null && pbean.getState() != STATE_INSTALLED) {
                        //将其状态更新为已安装
                        AppBeanDao apBeanDao = new AppBeanDao(mContext);
                        apBeanDao.updateAppState(vo.getAppId(), STATE_INSTALLED,
                                vo.getInstallPath());
                        notifyDataSetChanged();
                    }
                    holder.rbPercent.setVisibility(View.GONE);
                    holder.rbPercent.setPause(false);
                }
            }

            String iconLoc = vo.getIconLoc();
            // The icon loads asynchronously into ivIcon, with defaultItemBg passed along to the
            // loader.
            NetworkUtils.asyncLoadImage(mContext, holder.ivIcon, iconLoc, defaultItemBg, loaderManager);
            // Records this cell for getBindViewByAppId. It happens only for app cells, so the add
            // cell never enters the map.
            ViewMap.put(vo.getAppId(), convertView2);
            holder.tvLabel.setText(vo.getAppName());
            // Each bind attaches a delete listener for the bean currently shown in this cell.
            holder.delIcon.setOnClickListener(new DeleteClick(vo, holder.ivIcon));
        }

        return convertView2;
    }

    /**
     * 切换删除模式的界面显示
     */
    private void chengeViewStatus(boolean deleteSwitch) {
        if (mGridView != null) {
            isShowDeleteView = deleteSwitch;
            mAppStoreMainView.getDeltetAppOkButton()
                    .setVisibility(isShowDeleteView ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }
    }

    /**
     * 完成按钮的点击侦听器
     */
    class CompleteClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            chengeViewStatus(false);
        }
    }

    /**
     * 删除按钮的点击侦听器
     */
    class DeleteClick implements View.OnClickListener {
        AppBean appBean;
        ImageView appIcon;
        int position;
        View convertView;

        public DeleteClick(AppBean mAppBean, ImageView appIcon) {
            this.appBean = mAppBean;
            this.appIcon = appIcon;
        }

        @Override
        public void onClick(View v) {

            // Every task whose id equals the app id is cancelled, including when the stored record
            // check below then returns early.
            int size = mAppTaskList.size();
            for (int i = 0; i < size; i++) {
                AppDownTask task = mAppTaskList.getTask(i);
                if (task != null && appBean.getAppId().equals(task.getTaskId())) {
                    mAppTaskList.getTask(i).cancel(true);
                }
            }
            final String appId = appBean.getAppId();

            AppBeanDao appBeanDao = new AppBeanDao(mContext);
            AppBean storedBean = appBeanDao.getAppBean(appId);
            // With no stored record, nothing is deleted and the cell stays in the grid.
            if (storedBean == null) {
                LogUtils.logDebug(appId + "应用已经不存在");
                return;
            }

            AppUtils.deleteApp(mContext, mWgtData, appBean);

            // Native-type apps stay in the grid after deletion. Other types are removed from the
            // list by object equality and the grid is redrawn.
            if (!AppUtils.isNativeApp(appBean.getType())) {
                list.remove(appBean);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 对所有的项设置长按事件
     */
    class OnLongClick implements View.OnLongClickListener {

        private int pos;

        public OnLongClick(int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed when deletion is disabled, or when
            // the press is on the add cell.
            if (!AppStoreOptionVO.isCanDelApp()) {
                LogUtils.logDebugO("canDelAddAppIcon: do not allow del app icon");
                return false;
            }

            if (isAddAppIcon(pos)) {
                return false;
            }

            // Returning true consumes the press, so it works as the delete-mode trigger even when
            // delete mode is already on.
            if (!isShowDeleteView) {
                chengeViewStatus(true);
            }

            return true;
        }
    }

    /**
     * 处理项的单击事件
     */
    class GrideItemClickListener implements View.OnClickListener {

        private List<AppBean> appBeans;

        private ImageView deleteView;

        private int position;

        public GrideItemClickListener(List<AppBean> appBeans, ImageView deleteView, int position) {
            this.appBeans = appBeans;
            this.deleteView = deleteView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // A visible delete icon means delete mode is on for this app cell, so the tap is
                // ignored.
                if (deleteView != null && View.VISIBLE == deleteView.getVisibility()) {
                    return;
                }
                LogUtils.logDebug("GrideItemClickListener App Name: " + appBeans.get(position)
                        .getAppName());

                // The add cell has no delete icon, so delete mode is checked through the flag
                // before opening the store.
                if (isAddAppIcon(position)) {
                    if (!isShowDeleteView) {
                        mAppStoreMainView.getEUExAppStoreMgrInstance().enterAppStore(new String[0]);
                    }
                } else {
                    AppTaskList appTaskList = ViewDataManager2.getAppTaskList();
                    AppBean appBean = appBeans.get(position);
                    String appId = appBean.getAppId();
                    if (appBean != null) {
                        // Types other than web, native, AppCan native and widget fall through the
                        // switch and do nothing.
                        switch (appBean.getType()) {
                            case TYPE_WEB:
                                viewDataManager.onWebAppClicked(mContext, mWgtData, appBean);
                                return;
                            case TYPE_NATIVE:
                            case TYPE_APPCAN_NATIVE:
                                AppBeanDao appBeanDao = new AppBeanDao(mContext);
                                AppBean gAppBean = appBeanDao.getAppBean(appId);
                                // A missing stored record leaves the state at 0, which is treated
                                // as not installed.
                                int storedState = 0;
                                if (gAppBean != null) {
                                    storedState = gAppBean.getState();
                                }
                                // If the package is on the device and the record says installed,
                                // the app is opened. If the package is present but the record
                                // disagrees, the record is moved to installed and the grid
                                // redrawn, without opening the app on this tap.
                                if (AppUtils.isNativeAppInstalled(mContext, appBean.getPackageName())) {
                                    if (STATE_INSTALLED == storedState) {
                                        AppUtils.openApp(mContext, appBean,
                                                AppStoreUtils.getOpenSubAppInfo(mContext, appId),
                                                true);
                                    } else {
                                        AppUtils.changeAppStateToInstall(mContext, mWgtData,
                                                appBean);
                                        notifyDataSetChanged();
                                    }
                                    return;
                                } else {
                                    // An existing task for this id means a download is already in
                                    // progress, so the tap does nothing.
                                    if (appTaskList.isExistTask(appId, mContext)) {
                                        return;
                                    }
                                    // The download record for this URL gives a file path at index
                                    // 0 and an expected size at index 1.
                                    String[] filePathFromDownload = AppDownLoadDb.getFilePathFromDownload(
                                            mContext, appBean.getDownloadUrl());
                                    if (filePathFromDownload != null) {
                                        String filePath = filePathFromDownload[0];
                                        String fileSize = filePathFromDownload[1];
                                        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(
                                                fileSize)) {
                                            int iFileSize = Integer.parseInt(fileSize);
                                            File downloadFile = new File(filePath);
                                            //检查是否已下载完毕
                                            if (downloadFile.exists()) {
                                                long lFileSize = downloadFile.length();
                                                // Example: a recorded size of "1048576" and a file
                                                // of 1048576 bytes counts as complete, so the file
                                                // is installed, its path saved and the stored
                                                // progress cleared. A 524288-byte file falls through
                                                // and starts a new download.
                                                if (lFileSize == iFileSize) {
                                                    //已下载
                                                    EUExAppStoreMgr.getInstance()
                                                            .installApp(appBean, downloadFile);
                                                    AppLocalDataManager.saveApkPath(mContext,
                                                            appBean.getAppId(),
                                                            downloadFile.getAbsolutePath());
                                                    AppLocalDataManager.removeProgress(mContext,
                                                            appBean.getAppId());
                                                    return;
                                                }
                                            }

                                        }
                                    }
                                    // Reached when there is no record, no file, or a size
                                    // mismatch.
                                    viewDataManager.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                                }
                                return;
                            case TYPE_APPCAN_WIDGET:
                                // A widget is opened only when the bean's state is installed or
                                // downloaded and AppUtils reports the widget as installed.
                                if ((appBean.getState() == STATE_INSTALLED
                                        || appBean.getState() == STATE_DOWNLOADED)
                                        && AppUtils.isWidgetInstalled(appBean.getAppId())) {
                                    AppBeanDao aBeanDao = new AppBeanDao(mContext);
                                    // The update record gives a package path at index 0 and a
                                    // version at index 1. It is used only when the path ends in
                                    // .zip and the version is non-empty.
                                    String[] updatePw = aBeanDao.getUpdate(appBean.getAppId());
                                    if (updatePw != null) {
                                        String widgetPath = updatePw[0];
                                        String updateVersion = updatePw[1];
                                        if (!TextUtils.isEmpty(widgetPath) && widgetPath.endsWith(
                                                ".zip") && !TextUtils.isEmpty(updateVersion)) {
                                            File updateWgt = new File(widgetPath);
                                            if (updateWgt.exists()) {
                                                // The bean's current version is set to the update
                                                // version before unzipping, and the unzip carries
                                                // the open action instead of a plain launch.
                                                appBean.setCurVersion(updateVersion);
                                                viewDataManager.unzip(mContext, appBean, widgetPath,
                                                        TYPE_ACTION_APP_OPEN);
                                                return;
                                            } else {
                                                //更新包已被删除，删除记录
                                                aBeanDao.deleteUpdate(appBean.getAppId());
                                            }
                                        }
                                    }
                                    // Reached when there is no usable update package. This
                                    // includes the case where the package file was missing and its
                                    // record has just been deleted.
                                    notifyDataSetChanged();
                                    viewDataManager.launch(mContext, appBean, TYPE_ACTION_APP_OPEN);
                                    return;
                                } else {
                                    LogUtils.logDebug("尚未下载，开始下载");
                                    // Same sequence as the native branch: skip the tap if a task
                                    // exists, and reuse a complete downloaded file if its length
                                    // matches.
                                    if (appTaskList.isExistTask(appId, mContext)) {
                                        return;
                                    }
                                    String[] filePathFromDownload = AppDownLoadDb.getFilePathFromDownload(
                                            mContext, appBean.getDownloadUrl());
                                    if (filePathFromDownload != null) {
                                        String filePath = filePathFromDownload[0];
                                        String fileSize = filePathFromDownload[1];
                                        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(
                                                fileSize)) {
                                            int iFileSize = Integer.parseInt(fileSize);
                                            File downloadFile = new File(filePath);
                                            //检查是否已下载完毕
                                            if (downloadFile.exists()) {
                                                long lFileSize = downloadFile.length();
                                                if (lFileSize == iFileSize) {
                                                    //已下载
                                                    viewDataManager.unzip(mContext, appBean,
                                                            filePath, TYPE_ACTION_APP_DOWNLOAD);
                                                    return;
                                                }
                                            }

                                        }
                                    }
                                    viewDataManager.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                                }
                                return;

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it appear in the grid only after
     * notifyDataSetChanged.
     */
    public List<AppBean> getData() {
        return list;
    }

}
