/*
 * Engine event listener that drives the EMM agent on widget start and feeds window, popup and app
 * lifecycle events into the analytics agent. onWidgetStart must run first: it initialises EMM,
 * captures the first Context and lazily creates analyticsAgent, which the window, popup and app
 * callbacks dereference. For the started widget it makes a plugin-side copy of the engine's widget
 * data, sets app status and certificates, and registers callbacks that write disabled plugins and
 * windows back onto the engine's own WWidgetData. It then reports start-up. onAppStop records
 * background and then clears both agents; binding and push callbacks are empty.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.EngineEventListener;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.StartReportResultListener;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.AppEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMEngineEventListener implements EngineEventListener {

    /**
     * Shared singleton fetched in the constructor, so it is set before any callback.
     */
    private EMMAgent emmAgent = null;
    /**
     * Null until the first onWidgetStart. The view and app callbacks below throw
     * NullPointerException if called earlier.
     */
    private AnalyticsAgent analyticsAgent = null;
    /**
     * Set only by the first onWidgetStart and reused by onAppResume, onAppPause and onAppStop,
     * even if later starts pass a different Context.
     */
    private Context mContext;

    public EMMEngineEventListener() {
        LogUtils.logDebug("EMMEngineEventListener Be Created!!");
        emmAgent = EMMAgent.getInstance();
    }

    @Override
    public void onWidgetStart(int override, final WWidgetData wgtData,
                              Context context) {
        LogUtils.logDebugO("EMMEngineEventListener onWidgetStart");
        // initEMM is called for every override value, before getEMMConfig reads the config object.
        emmAgent.initEMM(context);
        final EMMConfigVO emmConfigVO = EMMAgent.getEMMConfig();
        if (mContext == null) {
            mContext = context;
        }

        if (analyticsAgent == null) {
            analyticsAgent = AnalyticsAgent.getInstance(context);
        }

        // wData is a field-by-field copy, so setting its appkey below does not change wgtData.
        final EMMWWidgetData wData = EngineWDataManager.wWidgetData2Plugin(wgtData);

        // Only 0 and 1 are handled. Any other value stops after the shared setup above.
        switch (override) {
            case 0:
                String appKey = EUExUtil.getString("appkey");
                // The appkey string resource is decoded and stored only on the copy sent to the
                // EMM agent.
                wData.m_appkey = AppEncryption.decodeStr(appKey);
                //设置appStatus
                emmAgent.setAppStatus(EMMDataMgr.getAppStatus(context, wData.m_appId));

                // Certificate details are set only when automatic start reporting is on and the
                // app status requires a certificate. They are set before initApp and widgetStartup
                // use the agent.
                if (emmConfigVO.isAutoStartReport) {
                    if (EMMAgent.getAppStatus().isCertificate) {
                        String clientCerPath = SafetyVerify.getCertificatepath(context, EMMAgent.getAppStatus().isPatchUpdate);
                        String cerPswString = EUExUtil.getCertificatePsw(context, wData.m_appId);
                        emmAgent.setClientCertVO(clientCerPath, cerPswString);
                    }
                }

                // The callbacks receive wgtData, the engine's instance, not the copy, so the
                // disabled plugin and window lists are written onto the engine's object.
                emmAgent.initApp(context, wData, new StartReportResultListener() {
                    @Override
                    public void disablePlugins(Context context, int responseStatus,
                                               String response, String widgetOneId) {
                        ParserStartReportRes.saveDisablePlugins(context, wgtData, responseStatus, response, widgetOneId);
                    }

                    @Override
                    public void disableWindows(Context context, int responseStatus,
                                               String response, String widgetOneId) {
                        ParserStartReportRes.saveDisableWindows(context, wgtData, responseStatus, response, widgetOneId);
                    }
                });

                if (emmConfigVO.isAutoStartReport) {
                    // true is passed only on this path; the override 1 path passes false.
                    emmAgent.widgetStartup(context, wData, emmAgent.getEUExEMMInstance().cbHandler,
                            true, null);
                } else {
                    LogUtils.logError("config.xml set widget AutoStartReport for false!");
                }
                break;
            case 1:
                // Tests the engine's own appkey. The decoding done in case 0 does not run here, so
                // the copy keeps wgtData's appkey unchanged.
                if (!TextUtils.isEmpty(wgtData.m_appkey)) {
                    emmAgent.widgetStartup(context, wData, emmAgent.getEUExEMMInstance().cbHandler,
                            false, null);
                } else {
                    LogUtils.logDebug("subWidget appkey is null.");
                }
                break;
        }

    }

    @Override
    public void onWindowOpen(String windowName, String parentWindowName,
                             String[] childWindowName) {
        LogUtils.logDebug("EMMEngineEventListener onWindowOpen");
        analyticsAgent.setStartView(windowName, parentWindowName, 0, 0);
        analyticsAgent.setEndView(windowName, 1);
        // childWindowName must not be null because the for-each loop dereferences it. An empty
        // array just skips the loop, and the same holds for every array loop below.
        for (String childWindow : childWindowName) {
            analyticsAgent.setEndView(childWindow, 0);
        }
    }

    @Override
    public void onWindowClose(String windowName,
                              String parentWindowName,
                              String[] childWindowName,
                              String[] openerName) {
        LogUtils.logDebug("EMMEngineEventListener onWindowClose");
        analyticsAgent.setEndView(windowName, 0);
        analyticsAgent.setStartView(windowName, parentWindowName, 1, 0);
        for (String childWindow : childWindowName) {
            analyticsAgent.setEndView(childWindow, 0);
        }

        for (String openWindowName : openerName) {
            // For every opener, a view is started with parentWindowName first and the opener
            // second. onWindowBack and onWindowForward use the same pattern.
            analyticsAgent.setStartView(parentWindowName, openWindowName, 1, 1);
        }
    }

    @Override
    public void onWindowBack(String windowName,
                             String parentWindowName,
                             String[] childWindowName,
                             String[] openerName) {
        LogUtils.logDebug("EMMEngineEventListener onWindowBack");
        // Differs from onWindowClose only in ending the current window with 1 instead of 0.
        analyticsAgent.setEndView(windowName, 1);
        analyticsAgent.setStartView(windowName, parentWindowName, 1, 0);
        for (String childWindow : childWindowName) {
            analyticsAgent.setEndView(childWindow, 0);
        }
        for (String openWindowName : openerName) {
            analyticsAgent.setStartView(parentWindowName, openWindowName, 1, 1);
        }
    }

    @Override
    public void onWindowForward(String windowName,
                                String parentWindowName,
                                String[] childWindowName,
                                String[] openedName) {
        LogUtils.logDebug("EMMEngineEventListener onWindowForward");
        // Same sequence as onWindowBack, with the opened windows in place of the openers.
        analyticsAgent.setEndView(windowName, 1);
        analyticsAgent.setStartView(windowName, parentWindowName, 1, 0);
        for (String childWindow : childWindowName) {
            analyticsAgent.setEndView(childWindow, 0);
        }
        for (String openWindowName : openedName) {
            analyticsAgent.setStartView(parentWindowName, openWindowName, 1, 1);
        }

    }

    @Override
    public void onPopupOpen(String windowName, String openedName) {
        LogUtils.logDebug("EMMEngineEventListener onPopupOpen");
        analyticsAgent.setStartView(windowName, openedName, 0, 1);
    }

    @Override
    public void onPopupClose(String windowName) {
        LogUtils.logDebug("EMMEngineEventListener onPopupClose");
        analyticsAgent.setEndView(windowName, 0);

    }

    @Override
    public void onAppResume(String windowName,
                            String parentWindowName,
                            String[] childWindowName) {
        LogUtils.logDebug("EMMEngineEventListener onAppResume");
        analyticsAgent.setStartView(windowName, parentWindowName, 0, 0);
        for (String childWindow : childWindowName) {
            // Each child is restarted with the parent name first, the reverse of the argument
            // order used for the main window.
            analyticsAgent.setStartView(parentWindowName, childWindow, 0, 1);
        }
        analyticsAgent.setAppBecomeActive(mContext);
    }

    @Override
    public void onAppPause(String windowName,
                           String parentWindowName,
                           String[] childWindowName) {
        LogUtils.logDebug("EMMEngineEventListener onAppPause");
        // Unlike the window callbacks, the current window is ended with 2 here.
        analyticsAgent.setEndView(windowName, 2);

        for (String childWindow : childWindowName) {
            analyticsAgent.setEndView(childWindow, 0);
        }
        analyticsAgent.setAppBecomeBackground(mContext);
    }

    @Override
    public void onAppStart(String sourceAppId) {
        LogUtils.logDebug("EMMEngineEventListener onAppStart");
        String pkg = sourceAppId;
        // Keeps only the text after the last '/'. A slash at index 0 is stripped as well because the
        // test is start >= 0.
        int start = pkg.lastIndexOf('/');
        if (start >= 0) {
            pkg = pkg.substring(start + 1);
        }
        // The window argument is null and the trimmed source id goes in the second slot. The
        // online time is initialised after the view starts.
        analyticsAgent.setStartView(null, pkg, 0, 0);

        analyticsAgent.initAppOnlineTime();
    }

    @Override
    public void onAppStop() {
        LogUtils.logDebug("EMMEngineEventListener onAppStop");
        // Background is recorded before clear(), since both agents are cleared right after.
        analyticsAgent.setAppBecomeBackground(mContext);
        emmAgent.clear();
        analyticsAgent.clear();
    }

    /**
     * This overload and deviceUnBind with an EBrowserView are not interface overrides and do
     * nothing; the interface versions are empty as well.
     */
    public void deviceBind(String appId, String ecloudAccount, Context context, EBrowserView view) {

    }

    @Override
    public void deviceBind(String appId, String ecloudAccount, Context context) {
    }

    public void deviceUnBind(Context context, EBrowserView view) {

    }

    @Override
    public void deviceUnBind(Context context) {
    }

    @Override
    public void onOther(int type, Object obj) {
        LogUtils.logDebug("EMMEngineEventListener onOther");
    }

    @Override
    public void setPushInfo(Context context, List list) {

    }

    @Override
    public void setPushState(Context context, int state) {

    }

    @Override
    public void delPushInfo(Context context, List list) {

    }

    @Override
    public void getPushInfo(Context context, String type, String callbackFunction) {

    }
}
