package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventAppReport;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventBase;

/**
 * The queue of events: each goes into its app's EventAppReport, and once the events queued
 * together are in, each report is uploaded to the host. A report whose upload fails keeps its
 * events, and the next upload sends them with the new ones.
 */
public class AnalyticsHandlerThread extends HandlerThread {
	private static final int MSG_EVENT = 1;
	private static final int MSG_UPLOAD = 2;

	private final Context mContext;
	private Handler mHandler;
	/** app id -> the report of its events not yet uploaded */
	private final Map<String, EventAppReport> mReports = new LinkedHashMap<String, EventAppReport>();

	public AnalyticsHandlerThread(Context context, AnalyticsOptions options) {
		super("AnalyticsHandlerThread");
		mContext = context.getApplicationContext();
	}

	public void startAnalysis() {
		start();
		mHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_EVENT) {
					add((EventBase) msg.obj);
				} else {
					upload();
				}
			}
		};
	}

	public void stopAnalysis() {
		quit();
	}

	public void handleEvent(AppAnalysisInfo info, EventBase event, AnalyticsOptions options) {
		mHandler.obtainMessage(MSG_EVENT, event).sendToTarget();
		mHandler.removeMessages(MSG_UPLOAD);
		mHandler.sendEmptyMessage(MSG_UPLOAD);
	}

	private void add(EventBase event) {
		EventAppReport report = mReports.get(event.getAppId());
		if (report == null) {
			report = new EventAppReport();
			try {
				report.initWithJSONObject(new EventBase(event).toJSONObject());
			} catch (Exception e) {
				LogUtils.oe("AnalyticsHandlerThread add", e);
				return;
			}
			mReports.put(event.getAppId(), report);
		}
		report.addEvent(event);
	}

	private void upload() {
		String host = AnalyticsUtility.getHost(mContext);
		if (host == null) {
			return;
		}
		for (Iterator<EventAppReport> it = mReports.values().iterator(); it.hasNext(); ) {
			if (AnalyticsHttpConnection.upload(host, it.next().toJSONObject())) {
				it.remove();
			}
		}
	}
}
