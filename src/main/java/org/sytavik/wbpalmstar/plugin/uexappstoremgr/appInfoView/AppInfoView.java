/*
 * Shows one app store item's detail screen: a title bar with the app name and a tappable progress
 * bar with a state or percent label, above a two-page pager. The pager holds a details page and a
 * comments page, and a horizontal tab strip is kept in step with it. The constructor inflates the
 * layout and builds the pages. It then fills the label from saved progress and the local app
 * record, and registers a broadcast receiver that updates the bar and label as download status
 * arrives. A tap on the bar runs AddAppListener, which installs, opens, unzips or downloads the
 * app through ViewDataManager2. Detaching unregisters the receiver and asks the plugin to close
 * the screen.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.BroadcastReciver.DownloadStateAppInfoReceiver;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppDownLoadDb;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppLocalDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTaskList;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.ViewDataManager2;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.MyHorizontalScrollView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AppInfoView extends AppInfoBaseView implements
        AppStoreConstant {

    public static final String TAG = "AppInfoActivityTAG";

    private Context mContext;
    private EUExAppStoreMgr mEuExAppStoreMgr;
    private WWidgetData mWgtData;
    private AppBean mAppBean;

    private ViewPager mViewPager;// 页卡内容

    private ArrayList<String> myTitleList = new ArrayList<String>();
    private DownloadStateAppInfoReceiver downloadStatusRcv;
    private MyHorizontalScrollView scrollView;
    private TextView title;
    private TextView downloadPercent;
    private ImageView back;
    private ProgressBar appState;
    private View titleLayout;
    private ArrayList<AppInfoBaseView> fragmentsList;
    private boolean isTitleClick = false;

    public AppInfoView(Context context, final EUExAppStoreMgr eubApp, final WWidgetData eubWgt,
                       final AppBean appBean) {
        super(context);
        this.mContext = context;
        this.mEuExAppStoreMgr = eubApp;
        this.mWgtData = eubWgt;
        this.mAppBean = appBean;

        LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_app_info_main"), this, true);

        mViewPager = (ViewPager) this
                .findViewById(EUExUtil
                        .getResIdID("viewpager"));// 页卡内容
        scrollView = (MyHorizontalScrollView) this.findViewById(EUExUtil.getResIdID("scrollView"));
        title = (TextView) this.findViewById(EUExUtil.getResIdID("centerTitle"));
        downloadPercent = (TextView) findViewById(EUExUtil.getResIdID("downloadPercent"));
        back = (ImageView) this.findViewById(EUExUtil.getResIdID("back"));
        appState = (ProgressBar) findViewById(EUExUtil.getResIdID("appState"));
        back.setImageResource(EUExUtil.getResDrawableID("plugin_appstoremgr_back"));
        titleLayout = this.findViewById(EUExUtil.getResIdID("title"));
        // The saved title height overrides the layout only when it is positive. The cast requires
        // the title bar's parent to be a RelativeLayout.
        if (AppStoreMainView.TITLE_HEIGHT > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout
                    .getLayoutParams();
            params.height = AppStoreMainView.TITLE_HEIGHT;
            titleLayout.setLayoutParams(params);
        }
        // When every view is rendered in the web layer, the native title bar is removed from
        // layout entirely.
        if (AppStoreOptionVO.isShowAllViewsInWeb() == true) {
            titleLayout.setVisibility(View.GONE);
        }

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mEuExAppStoreMgr != null) {
                    // Closing goes through the plugin rather than removing this view directly. The
                    // empty array stands for no arguments.
                    mEuExAppStoreMgr.closeAppDetial(new String[0]);
                }
            }
        });

        // 初始化应用详情与评论Tab
        fragmentsList = new ArrayList<AppInfoBaseView>();
        AppInfoDetailsView appInfoDetails = new AppInfoDetailsView(mContext,
                mAppBean);
        AppInfoDiscussView appInfoDiscuss = new AppInfoDiscussView(mContext,mEuExAppStoreMgr,appBean,eubWgt);
        // Insertion order sets page indexes: 0 is details and 1 is comments. These must match the
        // title indexes added just below.
        fragmentsList.add(appInfoDetails);
        fragmentsList.add(appInfoDiscuss);
        myTitleList.add(0, EUExUtil.getString("plugin_appstore_app_details"));
        myTitleList.add(1, EUExUtil.getString("plugin_appstore_ueser_evalute"));
        scrollView.setAnim(true);
        scrollView.setPager(mViewPager);
        scrollView.setAllTitle1(myTitleList, this);
        mViewPager.setAdapter(new TabPagerAdapter(mViewPager, fragmentsList));
        mViewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both page views attached, so the adapter never
        // has to destroy or re-create either one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Moves the tab strip to the selected page index. It also tells that page it is
                // now visible, so it can do its visible-only work.
                scrollView.setViewPager(arg0);
                fragmentsList.get(arg0).setUserVisibleHint(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Runs after every widget has been looked up, because both calls use the bar and the
        // label.
        initAppDetailData();
        onStart();
    }


    /**
     * Sets the name, then the bar and label from saved progress, and finally replaces the label
     * with an install state unless a download is in progress. Example: saved progress 45 gives a
     * bar at 45 and "45%". With a local record in the downloading state, that "45%" is left in
     * place.
     */
    private void initAppDetailData() {
        title.setText(mAppBean.getAppName());
        int progress = AppLocalDataManager.getProgress(mContext,
                mAppBean.getAppId());
        // A value of 100 means a finished download. The bar and percent are skipped so that the
        // switch below can write an install state instead.
        if (progress != 100) {
            appState.setProgress(progress);
            downloadPercent.setText(progress + "%");
        }

        appState.setClickable(false);
        String appId = mAppBean.getAppId();
        AppBeanDao dao = new AppBeanDao(mContext);
        AppBean appInfo = dao.getAppBean(appId);

        // Android makes a view clickable when it gets a click listener. So only the
        // setClickable(false) calls inside the switch actually turn taps off.
        appState.setOnClickListener(new AddAppListener(mAppBean));

        switch (mAppBean.getType()) {
            // Web apps have no package to check. Having a local record is enough to count as
            // installed.
            case TYPE_WEB:
                if (appInfo == null) {
                    downloadPercent.setText(EUExUtil.getString("plugin_appstore_not_install"));
                    break;
                }
                downloadPercent.setText(EUExUtil
                        .getString("plugin_appstore_installed"));
                appState.setClickable(false);
                break;
            case TYPE_NATIVE:
            case TYPE_APPCAN_NATIVE:
                // Shows "complete" only when all four hold: a local record exists, it is marked
                // installed, it has no pending upgrade, and the package is really on the device. A
                // record marked installed whose package is gone falls through to "not installed".
                if (appInfo != null
                        && appInfo.getState() == STATE_INSTALLED
                        && appInfo.getNewApp() != NEW_APP_STATUS_HAS_UPGRAD
                        && AppUtils.isNativeAppInstalled(
                        mContext, appInfo.getPackageName())) {
                    downloadPercent.setText(EUExUtil
                            .getString("plugin_appstore_install_complete"));
                    appState.setClickable(false);
                } else if (appInfo != null && appInfo.getState() == STATE_INSTALLED
                        && appInfo.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD) {
                    downloadPercent.setText(EUExUtil.getString("plugin_appstore_to_be_updated"));
                } else if (appInfo != null && appInfo.getState() == STATE_DOWNLOADING) {
                    // 状态为2时保留当前的进度显示
                } else {
                    downloadPercent.setText(EUExUtil.getString("plugin_appstore_not_install"));
                }
                break;
            case TYPE_APPCAN_WIDGET:
                // Uses the same rules as native apps, but presence is checked as an installed
                // widget by appId rather than by package name.
                if (appInfo != null
                        && appInfo.getState() == STATE_INSTALLED
                        && appInfo.getNewApp() != NEW_APP_STATUS_HAS_UPGRAD
                        && AppUtils.isWidgetInstalled(appId)) {
                    downloadPercent.setText(EUExUtil
                            .getString("plugin_appstore_install_complete"));
                    appState.setClickable(false);
                } else if (appInfo != null && appInfo.getState() == STATE_INSTALLED
                        && appInfo.getNewApp() == NEW_APP_STATUS_HAS_UPGRAD) {
                    downloadPercent.setText(EUExUtil
                            .getString("plugin_appstore_to_be_updated"));
                } else if (appInfo != null && appInfo.getState() == STATE_DOWNLOADING) {
                    // 状态为2时保留当前的进度显示
                } else {
                    downloadPercent.setText(EUExUtil.getString("plugin_appstore_not_install"));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Handles taps on the progress bar. Each tap re-reads the local record and picks one action
     * from the app type and its stored state.
     */
    class AddAppListener implements OnClickListener {
        AppBean appBean;

        public AddAppListener(AppBean appBean) {
            this.appBean = appBean;
        }

        @Override
        public void onClick(View v) {
            String appId = appBean.getAppId();
            AppBeanDao dao = new AppBeanDao(mContext);
            AppBean appInfo = dao.getAppBean(appId);
            // The first tap on an unknown app stores its bean in the "app_list" table. Later taps
            // swap the held bean for the stored record, so stored state and version drive every
            // decision after that.
            if (appInfo == null) {
                AppBeanDao addAppDao = new AppBeanDao(mContext);
                addAppDao.addAppBean("app_list", appBean);
            } else {
                AppBeanDao relaodAppDao = new AppBeanDao(mContext);
                appBean = relaodAppDao.getAppBean(appId);
            }
            // Web apps need no download. The record is switched to installed only if it is not
            // already, and the label is always updated.
            if (appBean.getType() == TYPE_WEB) {
                if (appBean.getState() != STATE_INSTALLED) {
                    AppUtils.changeAppStateToInstall(mContext, mWgtData, appBean);
                }
                downloadPercent.setText(EUExUtil.getString("plugin_appstore_installed"));
                return;
            }

            AppTaskList appTaskList = ViewDataManager2.getAppTaskList();
            String appId1 = appBean.getAppId();
            // Refreshes the main list's local data before acting. This uses the AppStoreMainView
            // singleton, which must exist at this point.
            AppStoreMainView.getInstance().refreshLocalAppData();
            ViewDataManager2 viewDataMgr = ViewDataManager2.getInstance();
            switch (appBean.getType()) {
                case TYPE_APPCAN_WIDGET: {
                    // 判断任务是否存在，存在 直接返回
                    if (appTaskList.isExistTask(appId1, mContext)) {
                        return;
                    }
                    if ((STATE_DOWNLOADED == appBean.getState() || STATE_INSTALLED == appBean.getState())
                            && AppUtils.isWidgetInstalled(appBean.getAppId())) {
                        AppBeanDao appBeanDao = new AppBeanDao(mContext);
                        String[] updateArr = appBeanDao
                                .getUpdate(appBean.getAppId());
                        // getUpdate gives the path of a pending update package at index 0 and its
                        // version at index 1.
                        if (updateArr != null) {
                            String downloadPath = updateArr[0];
                            String version = updateArr[1];

                            // Only a .zip with a version is used. If the file is still on disk,
                            // the app is unzipped and opened at that version. If it is gone, the
                            // stale update record is deleted and the app is opened as it is.
                            if (!TextUtils.isEmpty(downloadPath)
                                    && downloadPath.endsWith(".zip")
                                    && !TextUtils.isEmpty(version)) {
                                File zipFile = new File(downloadPath);
                                if (zipFile.exists()) {
                                    appBean.setCurVersion(version);
                                    viewDataMgr.unzip(mContext, appBean,
                                            downloadPath, TYPE_ACTION_APP_OPEN);
                                    return;
                                }
                                appBeanDao.deleteUpdate(appBean.getAppId());
                            }
                        }
                        viewDataMgr.launch(mContext, appBean, TYPE_ACTION_APP_OPEN);
                    } else {
                        LogUtils
                                .logDebug("lll==============尚未下载，验证登陆，开始下载");
                        // Looks up an earlier download of the same URL. It returns the file path
                        // at index 0 and the expected total size at index 1.
                        String[] filePathArr = AppDownLoadDb
                                .getFilePathFromDownload(mContext,
                                        appBean.getDownloadUrl());
                        if (filePathArr != null) {
                            String filePath = filePathArr[0];
                            String total = filePathArr[1];
                            if (TextUtils.isEmpty(filePath)
                                    || TextUtils.isEmpty(total)) {
                                viewDataMgr.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                                return;
                            }
                            // A total that is not an integer makes parseInt throw here.
                            int totalSize = Integer.parseInt(total);

                            File installFile = new File(filePath);
                            // The download counts as complete only when the file length equals the
                            // recorded total. Example: total "2048000" with a 2048000-byte file is
                            // unzipped; a 1024000-byte file goes back to download.
                            if (installFile.exists()
                                    && (installFile.length() == totalSize)) {
                                viewDataMgr.unzip(mContext, appBean, filePath, TYPE_ACTION_APP_DOWNLOAD);
                                return;
                            } else {
                                viewDataMgr.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                                return;
                            }
                        }
                        viewDataMgr.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                    }
                    break;
                }
                case TYPE_NATIVE:
                case TYPE_APPCAN_NATIVE: {
                    // A missing local record gives state 0, so the installed check below cannot
                    // match it.
                    AppBean localAppBean = dao.getAppBean(appId1);
                    int localState = localAppBean != null ? localAppBean.getState() : 0;
                    // If the package is already on the device but the record does not say
                    // installed, the record is synced to installed. Nothing is downloaded in that
                    // case.
                    if (AppUtils.isNativeAppInstalled(mContext,
                            appBean.getPackageName()) && localState != STATE_INSTALLED) {
                        AppUtils.changeAppStateToInstall(mContext,
                                mWgtData, appBean);
                        break;
                    }
                    if (appTaskList.isExistTask(appId1, mContext)) {
                        return;
                    }
                    String[] filePathArr = AppDownLoadDb
                            .getFilePathFromDownload(mContext,
                                    appBean.getDownloadUrl());
                    if (filePathArr != null) {
                        String filePath = filePathArr[0];
                        String total = filePathArr[1];
                        if (!TextUtils.isEmpty(filePath)
                                && !TextUtils.isEmpty(total)) {
                            int totalSize = Integer.parseInt(total);
                            File installFile = new File(filePath);
                            if (installFile.exists()
                                    && (installFile.length() == totalSize)) {
                                // A complete package is installed directly. Its path is saved and
                                // its stored progress removed, so the detail screen no longer
                                // shows a stale percent for it.
                                EUExAppStoreMgr.getInstance().installApp(appBean, installFile);

                                AppLocalDataManager.saveApkPath(mContext,appBean.getAppId(),installFile.getAbsolutePath());
                                AppLocalDataManager.removeProgress(mContext,appBean.getAppId());

                                return;
                            }
                        }
                    }
                    viewDataMgr.launch(mContext, appBean, TYPE_ACTION_APP_DOWNLOAD);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Registers the download-status receiver once; the null check stops a second registration. The
     * receiver is given the bar and label to update. In this view only the constructor calls it,
     * and onDetachedFromWindow undoes it.
     */
    protected void onStart() {
        if (downloadStatusRcv ==null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("plugin_appstore_notify_download_status");
            downloadStatusRcv = new DownloadStateAppInfoReceiver(mContext, mAppBean, appState, downloadPercent);
            mContext.registerReceiver(downloadStatusRcv, filter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters the receiver and clears the field, so each registration is paired with
        // exactly one unregister.
        if (downloadStatusRcv != null) {
            mContext.unregisterReceiver(downloadStatusRcv);
            downloadStatusRcv = null;
        }
        if (mEuExAppStoreMgr != null) {
            mEuExAppStoreMgr.closeAppDetial(new String[0]);
        }
        super.onDetachedFromWindow();
    }

    public boolean isTitleClick() {
        return isTitleClick;
    }

    public void setTitleClick(boolean isTitleClick) {
        this.isTitleClick = isTitleClick;
    }

    /**
     * Serves the prebuilt page views instead of creating them. Each page object is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    public static class TabPagerAdapter extends PagerAdapter {
        private ArrayList<AppInfoBaseView> fragmentList;
        private ViewPager mViewPager;

        public TabPagerAdapter(ViewPager vp, ArrayList<AppInfoBaseView> list) {
            this.fragmentList = list;
            mViewPager = vp;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A position past the end of the list returns null, and nothing is added to the pager.
            if(position<fragmentList.size()){
                view = fragmentList.get(position).rootView;
                // Adds the page's root view to the pager held here at index position, rather than
                // to the container argument. In this screen both are the same pager.
                mViewPager.addView(view, position);
            }
            return view;
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public AppInfoBaseView getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the PagerAdapter default, POSITION_UNCHANGED, so pages are never removed or
            // reordered on data changes.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


}
