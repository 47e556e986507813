/*
 * Runs a background loop that uploads one widget's analytics by a strategy code. Each pass
 * collects fresh data through AnalyticsUtility, usually joins it with the stored unsent payload,
 * posts it to the event-report URL with a token, and passes the reply to saveReportData so failed
 * payloads go back into storage. The constructor registers a local broadcast receiver; a
 * "doUpdateWithConfirm" broadcast for this widget's appId calls stopSelf, which unregisters it and
 * ends the loop after the current pass. ctx must be an Activity, because run casts it to post work
 * on the UI thread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.Date;

import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class SubWidgetAnalyticsThread extends Thread {

	private EMMWWidgetData mCurWData;
	private BroadcastReceiver mReceiver;
	/**
	 * Base wait in milliseconds (5 s) used by every wait in the loop.
	 */
	public static int INTERVAL_TIME = 1000 * 5;
	public static boolean dialogStatus = true;
	public static boolean dialogShow = false;
	private boolean isRun = true;
	private boolean isRunning = true;
	/**
	 * Makes the start strategy send stored data on its first pass only.
	 */
	private boolean strategyStartReport = false;
	/**
	 * Strategy codes: 0 start, 1 realtime, 2 daily, 3 Wi-Fi only, -2 store only; any other value
	 * just waits.
	 */
	private int mStrategy;
	public Context ctx = null;

	private SubWidgetAnalyticsThread() {
	}
	
	/**
	 * The receiver is registered here, before start, so it stays registered until stopSelf runs or
	 * a matching broadcast arrives, even if the thread never starts.
	 */
	public SubWidgetAnalyticsThread(final EMMWWidgetData data, final Context ct, int strategy) {
		super("AppCan-SubWidgetAnalyticsThread");
		mCurWData = data;
		ctx = ct;
		mStrategy = strategy;
		// Handles only broadcasts aimed at this package and this widget's appId;
		// "doUpdateWithConfirm" stops the loop. The receiver unregisters itself after the first
		// broadcast for this package carrying this widget's appId.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent == null) {
					return;
				}
				// Only intents explicitly addressed to this app's package are handled; others are
				// ignored and leave the receiver registered.
				if(context.getPackageName().equals(intent.getPackage())) {
					try {
						String appId = intent.getStringExtra("appId");
						String type = intent.getStringExtra("type");
						LogUtils.logDebug("SubWidgetAnalyticsThread OnReceive: " + appId + " " + type);
						if (intent != null && data.m_appId.equals(appId)) {
							if ("updateCancelled".equals(type)) {
								
							} else if ("doUpdateWithConfirm".equals(type)) {
								stopSelf();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mReceiver != null && data.m_appId.equals(intent.getStringExtra("appId"))) {
						LocalBroadcastManager.getInstance(ctx).unregisterReceiver(
								mReceiver);
						mReceiver = null;
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.sytavik.emm.widgetupdate.event.ack.action");
		LocalBroadcastManager.getInstance(ctx).registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Unregistering is guarded by the null check, so repeated calls, or a call after the receiver
	 * removed itself, do nothing more. The flag is checked only at the end of a pass, so the loop
	 * can still run up to two more waits before exiting.
	 */
	public void stopSelf() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(ctx).unregisterReceiver(
					mReceiver);
			mReceiver = null;
		}
		isRunning = false;
	}

	@Override
	public void run() {
		// Lowers this thread's priority so the polling and network calls yield to the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		((Activity)ctx).runOnUiThread(new Runnable() {
			public void run() {
				// The IP lookup runs on the UI thread; ctx is cast to Activity, so a non-Activity
				// context throws here.
				IPLocation.getIPLocation(ctx, mCurWData.m_appId);
			}
		});
		
		// A do-while, so at least one pass runs even if stopSelf was called before start.
		do {
			switch (mStrategy) {
			case 2: // daily
				LogUtils.logDebug("REPORT_STRATEGY_DAILY");
				String reportTime = AnalyticsUtility.getReportTime(ctx, mCurWData.m_appId);
				
				// Both sources are drained by this line, so every branch below must either send
				// newData or write it back through saveReportData.
				String newData = AnalyticsUtility.collectReportData(mCurWData) + 
						AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
				if(newData == null || newData.length() == 0) {
					try {
						synchronized(this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}	
					break;
				}
				// No successful upload recorded yet, so send at once; the report time is set only
				// on a "success" status.
				if (reportTime == null) {
					String res = EMMHttpURLConnection.sendPostRequestByStream(ctx, mCurWData,
							EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(ctx, mCurWData), newData).getResult();
					String status = AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, newData, res);
					if("success".equals(status)) {
						AnalyticsUtility.setReportTime(ctx, mCurWData.m_appId);
					}
					break;
				} else {
					String nowTime = SystemTime.getNowTime();
					// Both strings are parsed with Date(String), so SystemTime.getNowTime must
					// produce a format that constructor accepts.
					Date oldDate = new Date(reportTime);
					Date nowDate = new Date(nowTime);
					String res;
					// Sends only if more than 24 hours have passed since the last success, e.g.
					// last at 10:00 yesterday and now 11:00 gives 25 h and a send; otherwise the
					// combined data is appended back to storage unsent.
					if(nowDate.getTime() - oldDate.getTime() > 24*60*60*1000) {//一天
						res = EMMHttpURLConnection.sendPostRequestByStream(ctx, mCurWData,
								EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(ctx, mCurWData), newData).getResult();
						String status = AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, newData, res);
						if("success".equals(status)) {
							AnalyticsUtility.setReportTime(ctx, mCurWData.m_appId);
						}
					} else {
						AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, newData);
						res = null;
					}
					LogUtils.logDebug("REPORT_STRATEGY_DAILY res == " + res);
				}
				try {
					synchronized(this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}		
				break;
			case 3: // wifi only
				LogUtils.logDebug("subWidgetReportThread REPORT_STRATEGY_WIFI");
				String netName = NetworkUtils.getNetName(ctx);
				// Off Wi-Fi, only fresh data is collected and stored; a null reply counts as
				// failure in saveReportData.
				if("WIFI".equals(netName)) {
					String reportData = AnalyticsUtility.collectReportData(mCurWData) + 
							AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
					if(TextUtils.isEmpty(reportData)) {
						try {
							synchronized(this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}	
						break;
					}
					String res = EMMHttpURLConnection.sendPostRequestByStream(ctx, mCurWData,
							EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(ctx, mCurWData), reportData).getResult();
					// The returned status is ignored here, and this strategy never records a
					// report time.
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, reportData, res);
					LogUtils.logDebug("REPORT_STRATEGY_WIFI res == " + res);
				} else {
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, AnalyticsUtility.collectReportData(mCurWData), null);
					try {
						synchronized(this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}	
					break;
				}
				break;
			case 0: // report on start
				// The first pass sends only previously stored data; later passes only store fresh
				// data, which waits for the first pass of a later thread using this strategy.
				if(!strategyStartReport) {
					LogUtils.logDebug("subWidgetReportThread REPORT_STRATEGY_START");
					String reportTemp = AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
					if(TextUtils.isEmpty(reportTemp)) {
						try {
							synchronized(this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}	
					} else {
						String res = EMMHttpURLConnection.sendPostRequestByStream(ctx, mCurWData,
								EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(ctx, mCurWData), reportTemp).getResult();
						AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, reportTemp, res);
					}
					// Set even when nothing was stored, so no later pass uploads.
					strategyStartReport = true;
				} else {
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, AnalyticsUtility.collectReportData(mCurWData), null);
				}
				try {
					synchronized(this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}	
				break;
			case 1: // realtime
				LogUtils.logDebug("REPORT_STRATEGY_REALTIME");
				// Every pass tries to send all new and stored data, regardless of network type or
				// elapsed time.
				String realData = AnalyticsUtility.collectReportData(mCurWData) + 
						AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
				if(realData == null || realData.length() == 0) {
					try {
						synchronized(this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}	
					break;
				}
				String res = EMMHttpURLConnection.sendPostRequestByStream(ctx, mCurWData,
						EMMURLMgr.getUrlEventReport() + EMMTokenUtils.getSoftToken(ctx, mCurWData), realData).getResult();
				AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, realData, res);
				LogUtils.logDebug("REPORT_STRATEGY_REALTIME res == " + res);
				try {
					synchronized(this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}	
				break;
			case -2: // only store the collected data
				// Stores without waiting inside the switch, so its passes are spaced only by the
				// common wait below.
				AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, AnalyticsUtility.collectReportData(mCurWData));
				break;
			default:
				try {
					synchronized(this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
			// Common wait for every pass. Most branches also wait inside the switch, giving about
			// 10 s per pass; the daily first upload, a Wi-Fi upload and -2 get only this 5 s.
			try {
				synchronized(this) {
					wait(INTERVAL_TIME);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}	
		} while (isRun && isRunning);

	}
}
