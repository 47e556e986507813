/*
 * Collects usage analytics for one main app id per instance and hands events to a single
 * background handler thread shared by all instances. init records the context, the app data, a
 * start time and the process's traffic counters. widgetStartup then checks AppStatus, sets the
 * HTTP certificate, starts the thread and queues the error, usage and startup events. Foreground
 * and background callbacks accumulate seconds of use and traffic, and page calls build a chain of
 * page events indexed by visit order. Custom events are either sent at once or held by key between
 * beginEvent and endEvent, and the lifecycle, page and event methods all return early while
 * AppStatus.widgetAnalytics is false.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.EUtil;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventBase;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventCustom;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventPage;

public class AnalyticsAgent {
	private final static String TAG = "DataAnalysis4";

	/**
	 * Set by init; setHost, getHost and widgetStartup refuse to run until it is true.
	 */
	private boolean isInit = false;
	private AppAnalysisInfo mCurData;

	/**
	 * Foreground time in whole seconds, summed across background transitions and reset to 0 by
	 * init.
	 */
	private long mCurrentAppTime;
	/**
	 * Byte counts for this process's uid taken at init; recordUseTraffic subtracts them to get the
	 * traffic used since then.
	 */
	private long mAppStartUploadTraffic;    
	private long mAppStartDownloadTraffic;
	/**
	 * Wall-clock milliseconds of the last move to the foreground and to the background;
	 * setAppBecomeBackground measures the span between them.
	 */
	private long mAppBecomeActiveTime;
	private long mAppBecomeBackgroundTime;
	private Context mContext;
	/**
	 * Open timed events keyed by eventId, a semicolon and primarykey. The map is created lazily by
	 * beginEvent.
	 */
	private Map<String, EventCustom> m_eventMap;
	/**
	 * Static, so one handler thread serves every instance, and clear on any instance stops it for
	 * all of them.
	 */
	private static AnalyticsHandlerThread mAnalyticsHandlerThread;
	/**
	 * Page events keyed by visit index; mVisitIndex selects the page currently shown.
	 */
	private Map<Integer, EventPage> mPageEvents = new Hashtable<Integer, EventPage>();
	private int mVisitIndex = 0;//进入页面顺序编号
	/**
	 * Holds the id passed to the first getInstance call that created an instance; later ids do not
	 * replace it.
	 */
	public static String sMainAppId;
	private AnalyticsOptions mAnalyticsOptions = AnalyticsOptions.getDefaultAnalyticsOptions();

	private static HashMap<String, AnalyticsAgent> sInstances = new HashMap<String, AnalyticsAgent>();

	private AnalyticsAgent() {
	}

	public static AnalyticsAgent getInstance(String mainAppId) {
		AnalyticsAgent instance = sInstances.get(mainAppId);
		if (instance == null) {
			instance = new AnalyticsAgent();
			if (sMainAppId == null) {
				sMainAppId = mainAppId;
			}
			sInstances.put(mainAppId, instance);
		}
		return instance;
	}

	public AnalyticsOptions getAnalyticsOptions() {
		return mAnalyticsOptions;
	}

	public void setAnalyticsOptions(AnalyticsOptions mAnalyticsOptions) {
		this.mAnalyticsOptions = mAnalyticsOptions;
	}

	/**
	 * Calling it again, as setAppBecomeActive does, restarts the foreground counter and the
	 * traffic baseline but keeps an active time that is already set.
	 */
	public AnalyticsAgent init(AppAnalysisInfo aCurData,Context context) {
		mContext = context;
		mCurData = aCurData;
		initAppOnlineTime();
		initAppTraffic();
		isInit = true;
		return this;
	}
	
	public AnalyticsAgent setHost(String host) {
		if (!isInit) {
			LogUtils.e(TAG, "AnalyticsAgent hasn't been initialized");
			// Returns null instead of this when uninitialised, so a chained call on the result
			// would fail.
			return null;
		}
		AnalyticsUtility.setHost(mContext, host);
		return this;
	}

	public String getHost() {
		if (!isInit) {
			LogUtils.e(TAG, "AnalyticsAgent hasn't been initialized");
			return null;
		}
		return AnalyticsUtility.getHost(mContext);
	}

	public void widgetStartup() {
		LogUtils.i(TAG, "widgetStartup");
		if (!isInit) {
			LogUtils.e(TAG, "AnalyticsAgent hasn't been initialized");
			return;
		}

		//analytics is off
		AppStatus.checkAppStatus(mContext, mCurData.m_appId);
		// Read only after checkAppStatus has run for this app id. When it is off, no thread starts
		// and no events are queued.
		if (!AppStatus.widgetAnalytics) {
			LogUtils.o("DataAnalysis is off !!!");
			return;
		}
		//Suppport for certificate
		if (AppStatus.isCertificate) {
			LogUtils.o("Analysis need certificate");
			String certificatePath;
			
			// An updated widget keeps its certificate under the app's files directory; otherwise
			// the certificate is read from the bundled assets.
			if (AppStatus.isUpdateWidget) {
				certificatePath = mContext.getFilesDir().getPath() + File.separator
			            + "widget/wgtRes/clientCertificate.p12";
			}
			else {
				certificatePath = "file:///android_asset/"
			            + "widget/wgtRes/clientCertificate.p12";
			}
            AnalyticsHttpConnection.setCertificate(AppStatus.isCertificate, EUtil.getCertificatePsw(mContext,mCurData.m_appId),
                    certificatePath, mContext);
		} else {
			AnalyticsHttpConnection.setCertificate(AppStatus.isCertificate, null, null, null);
		}

		// Starts the thread before the three events are queued, in the order error, usage,
		// startup.
		initAnalyticsHandlerThread();
		handleEvent(AnalyticsUtility
				.generateErrorEvent(mContext, mCurData));
		handleEvent(AnalyticsUtility
				.generateUsageEvent(mContext, mCurData));
		handleEvent(AnalyticsUtility
				.generateStartupEvent(mContext, mCurData));
	}

	/**
	 * Stops the shared thread and clears the static reference, so the next handled event or
	 * startup creates a fresh thread.
	 */
	public void clear() {
		try {
			if (mAnalyticsHandlerThread != null) {
				mAnalyticsHandlerThread.stopAnalysis();
				mAnalyticsHandlerThread = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//开启流程
	private void initAnalyticsHandlerThread() {
		// The thread is built with the options of the instance that creates it, though each event
		// still carries its own instance's options.
		if (mAnalyticsHandlerThread == null) {
			mAnalyticsHandlerThread = new AnalyticsHandlerThread(mContext,
					mAnalyticsOptions);
			mAnalyticsHandlerThread.startAnalysis();
		} else {
			LogUtils.o("AnalyticsHandlerThread is Running");
		}
	}
	
	/**
	 * Skips null events with a log line. Any exception is written to the log file and swallowed,
	 * so callers never see it.
	 */
	private void handleEvent(EventBase eventBase) {
		try {
			if (eventBase != null) {
				LogUtils.e("analysisdebug", "handleEvent: "+eventBase.eventTypeName);
				if (mAnalyticsHandlerThread != null) {
					LogUtils.e("analysisdebug", "handleEvent: "+eventBase.eventTypeName +" mAnalyticsHandlerThread != null");
					mAnalyticsHandlerThread.handleEvent(mCurData, eventBase,
							mAnalyticsOptions);
				} else {
					LogUtils.e("analysisdebug", "handleEvent: "+eventBase.eventTypeName +" mAnalyticsHandlerThread == null");
					initAnalyticsHandlerThread();
					mAnalyticsHandlerThread.handleEvent(mCurData, eventBase,
							mAnalyticsOptions);
				}
			} else {
				LogUtils.o("handle Event null, skip");
			}
		} catch (Exception ex) {
			LogUtils.oe("handleEvent", ex);
			ex.printStackTrace();
		}
	}

	private void initAppOnlineTime() {
		mCurrentAppTime = 0;
		// Keeps an active time that is already non-zero, so a re-init after returning from the
		// background keeps the moment setAppBecomeActive just recorded.
		if (mAppBecomeActiveTime == 0)
			mAppBecomeActiveTime = System.currentTimeMillis();
		LogUtils.d(TAG, "initAppOnlineTime==" + mAppBecomeActiveTime);
	}

	private void initAppTraffic() {
		int uid = android.os.Process.myUid();
		LogUtils.i(TAG, "Process Uid " + android.os.Process.myUid());
		LogUtils.i(TAG, "getApplicationInfo Uid " + mContext.getApplicationInfo().uid);
		mAppStartUploadTraffic = TrafficStats.getUidTxBytes(uid);
		mAppStartDownloadTraffic = TrafficStats.getUidRxBytes(uid);
		LogUtils.d(TAG, "AppStartUploadTraffic==" + mAppStartUploadTraffic);
		LogUtils.d(TAG, "AppStartDownloadTraffic==" + mAppStartDownloadTraffic);
	}
	
	public void setAppBecomeActive() {
		if (!AppStatus.widgetAnalytics) {
			return;
		}
		mAppBecomeActiveTime = System.currentTimeMillis();
		LogUtils.d(TAG, "setAppBecomeActive==" + mAppBecomeActiveTime);
		if (mAppBecomeBackgroundTime > 0) {
			// Example: background at 10 000 ms and active again at 75 000 ms gives 65 s. With a
			// session interval of 60, the agent re-inits and runs widgetStartup, starting a new
			// session.
			long backgroundSecs = (mAppBecomeActiveTime - mAppBecomeBackgroundTime) / 1000;
			if (backgroundSecs > mAnalyticsOptions.getSessionInterval()) {
				LogUtils.o("backgroundSecs is longer than sessionInterval, new session will start.");
				init(mCurData, mContext);
				widgetStartup();
			}
		}
	}
    
    /*
     * widget进入后台设置当前时间
	 */
	public void setAppBecomeBackground() {
		if (!AppStatus.widgetAnalytics) {
			return;
		}
		mAppBecomeBackgroundTime = System.currentTimeMillis();
		// Integer division drops the partial second: active at 1 000 ms and background at 62 500
		// ms adds 61 s to the running total that is then stored.
		mCurrentAppTime += ((mAppBecomeBackgroundTime - mAppBecomeActiveTime) / 1000);
		if (mContext == null)
			return;
		AnalyticsUtility.setSingleUseDurationSecs(mContext, mCurData, mCurrentAppTime);
		LogUtils.d(TAG, "setAppBecomeBackground m_currentAppTime  ==" + mCurrentAppTime);
		recordUseTraffic();
	}
	
	private void recordUseTraffic() {
		int uid = android.os.Process.myUid();
		long endUploadTraffic = TrafficStats.getUidTxBytes(uid);
		long endDownloadTraffic = TrafficStats.getUidRxBytes(uid);
		// Both readings are cumulative for the uid, so the difference covers everything since the
		// last init, including earlier background periods.
		long useUploadTraffic = endUploadTraffic - mAppStartUploadTraffic;
		long useDownloadTraffic = endDownloadTraffic - mAppStartDownloadTraffic;
		AnalyticsUtility.setSingleUseTrafficBytes(mContext, useUploadTraffic, useDownloadTraffic, mCurData);
		StringBuilder sBuilder=new StringBuilder();
		sBuilder.append(useUploadTraffic).append(",").append(useDownloadTraffic);
        String string=new String(sBuilder);
		LogUtils.d(TAG, "setSingleUseTrafficBytes ==" + string);
	}

	public void setStartView (String currentPageId, String nextPageId,
							  int pageGroup, int pageStartMode) {
		LogUtils.d(TAG, "setStartView : " + currentPageId + "-->"+ nextPageId);

		if (!AppStatus.widgetAnalytics) {
			return;
		}
		// Only mode 0 is tracked; calls with any other mode do nothing.
		if (pageStartMode == 0) {
			EventPage currentPage = mPageEvents.get(mVisitIndex);
			if (currentPage != null) {
				// A null current page id re-stamps the start time of the page already shown and
				// resends it without advancing the index.
				if (currentPageId == null) {
					currentPage.setPageStartAtMillis(System.currentTimeMillis());
					handleEvent(currentPage);
					return;
				}
				currentPage.setNextPage(nextPageId);
				handleEvent(currentPage);
				// Example: page A at index 0 moving to B sets A's next page to B, sends A, then
				// stores and sends B at index 1.
				mVisitIndex = currentPage.getVisitIndex() + 1;
				EventPage nextPage = AnalyticsUtility.generatePageEvent(mContext,
									mCurData, nextPageId, mVisitIndex, null, 0);
				mPageEvents.put(mVisitIndex, nextPage);
				handleEvent(nextPage);

			} else {
				// When no page sits at the current index, as on the first call, the new page takes
				// that index, which starts at 0.
				EventPage nextPage = AnalyticsUtility.generatePageEvent(
						mContext, mCurData, nextPageId, mVisitIndex, null, 0);
				mPageEvents.put(mVisitIndex, nextPage);
				handleEvent(nextPage);
			}
		}
	}

	//Start和End粒度统一
	public void setEndView(String pageId, int pageGroup, int pageStartMode) {
		LogUtils.d(TAG, "setEndView : " + pageId);
		if (!AppStatus.widgetAnalytics) {
			return;
		}
		if (TextUtils.isEmpty(pageId)) {
			return;
		}
		if (pageStartMode == 0) {
			EventPage page = mPageEvents.get(mVisitIndex);
			// Ends only the page at the current visit index, and only if its id matches; any other
			// case falls through to the log line.
			if (page != null && pageId.equals(page.getPageId())) {
				page.setPageEndAtMillisAndComputeDurationSecs(System
						.currentTimeMillis());
				handleEvent(page);
				return;
			}
		}
		LogUtils.o("setEndView: " + pageId + " ,pageEvents is not exists!");
	}
	
	public void setEvent(String eventName, Map<String, String> data) {
		try {
			if (!AppStatus.widgetAnalytics) {
				return;
			}
			handleEvent(AnalyticsUtility.generateCustomEvent(mContext,
					mCurData, 0, eventName, data));
		} catch (Exception ex) {
			LogUtils.oe("setEvent", ex);
			ex.printStackTrace();
		}
	}
	
	public void beginEvent(String eventId, String primarykey,
			Map<String, String> attributes) {
		try {
			if (!AppStatus.widgetAnalytics) {
				return;
			}
			if (m_eventMap == null) {
				m_eventMap = new Hashtable<String, EventCustom>();
			}
			EventCustom event = m_eventMap.get(eventId + ";"
					+ primarykey);
			// A second beginEvent with the same key keeps the first event, so its start time and
			// attributes win.
			if (event == null) {
				event = AnalyticsUtility.generateCustomEvent(mContext, mCurData, 0,
						eventId, attributes);
				m_eventMap.put(eventId + ";" + primarykey, event);
			}
		} catch (Exception ex) {
			LogUtils.oe("beginEvent", ex);
			ex.printStackTrace();
		}
	}

	public void endEvent(String eventId, String primarykey) {
		try {
			if (!AppStatus.widgetAnalytics) {
				return;
			}
			if (m_eventMap == null) {
				return;
			}
			// Removing the event makes a repeated endEvent a no-op.
			EventCustom event = m_eventMap.remove(eventId + ";" + primarykey);
			if (event == null)
				return;
			long now = System.currentTimeMillis();
			event.setEndAtMs(now);
			// Duration is in whole seconds since the event was created: created at 1 000 ms and
			// ended at 4 999 ms gives 3.
			event.setEventDurationSecs((now - event.getCreatedAtMs()) / 1000);
			handleEvent(event);
		} catch (Exception ex) {
			LogUtils.oe("endEvent", ex);
			ex.printStackTrace();
		}
	}

	public void onKillProcess() {
	}
	
	public boolean setTenantId(String tenantId) {
		try {
			// Stores the tenant id under the first main app id rather than this instance's; any
			// exception makes the method return false.
			AnalyticsUtility.setPrivateTenantIdentifier(mContext,tenantId,sMainAppId);
		} catch (Exception ex) {
			LogUtils.oe("setTenantId", ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

}
