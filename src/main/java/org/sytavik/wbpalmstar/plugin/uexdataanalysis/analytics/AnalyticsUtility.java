/*
 * Keeps everything in one private SharedPreferences file, with per-app keys made of a prefix plus
 * the app id, and builds each event on a common base from base(). Settings and session measures
 * are written with commit(), so each is on disk before the call returns. The usage and error
 * factories report a thing once only: generateUsageEvent removes its keys after reading them, and
 * generateErrorEvent records the reported crash file's modification time so the next call passes
 * over it. The page, custom and startup factories keep no state.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import base.CrashHandler;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventBase;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventCustom;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventError;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventPage;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventStartup;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.event.EventUsage;

/**
 * The analytics' settings (host, tenant) and what it measures between starts (the last session's
 * use time and traffic, the last crash reported), kept in the SharedPreferences "dataAnalysis";
 * and the factories that fill the events with the app's and the device's fields.
 */
public class AnalyticsUtility {
	private static final String PREFS = "dataAnalysis";
	private static final String PLATFORM = "android";

	/**
	 * Every accessor goes through here, so all keys live in the same MODE_PRIVATE file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Null when no tenant was stored for that app id; base() asks with the main app's id, so one
	 * stored tenant applies to the events of every app.
	 */
	public static String getTenantIdentifier(Context context, String appId) {
		return prefs(context).getString("tenantId_" + appId, null);
	}

	public static void setPrivateTenantIdentifier(Context context, String tenantId, String mainAppId) {
		prefs(context).edit().putString("tenantId_" + mainAppId, tenantId).commit();
	}

	public static void setHost(Context context, String host) {
		prefs(context).edit().putString("host", host).commit();
	}

	/**
	 * Null until setHost is called; AnalyticsHandlerThread.upload then returns without sending,
	 * and its reports keep their events.
	 */
	public static String getHost(Context context) {
		return prefs(context).getString("host", null);
	}

	/** The use time of the session so far; the next start reports it. */
	public static void setSingleUseDurationSecs(Context context, AppAnalysisInfo info, long secs) {
		// Each call overwrites the last value, so what the next start reports is the figure from
		// the latest call.
		prefs(context).edit().putLong("useSecs_" + info.m_appId, secs).commit();
	}

	/** The traffic of the session so far; the next start reports it. */
	public static void setSingleUseTrafficBytes(Context context, long up, long down, AppAnalysisInfo info) {
		// Both counters go in a single commit, so they are written together.
		prefs(context).edit().putLong("upBytes_" + info.m_appId, up).putLong("downBytes_" + info.m_appId, down).commit();
	}

	private static EventBase base(Context context, AppAnalysisInfo info) {
		// The tenant stored for the main app wins; info.m_tenantId is used only when that lookup
		// gives null.
		String tenantId = getTenantIdentifier(context, AnalyticsAgent.sMainAppId);
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new EventBase(info.m_appId, info.m_ver, info.m_channelCode, PLATFORM, deviceId,
				tenantId != null ? tenantId : info.m_tenantId);
	}

	public static EventStartup generateStartupEvent(Context context, AppAnalysisInfo info) {
		EventStartup event = new EventStartup(base(context, info));
		// Reading the active network can throw SecurityException without the needed permission;
		// the network field is then left unset and the rest is still filled. "none" means no
		// network is active.
		try {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			event.setNetwork(network != null ? network.getTypeName() : "none");
		} catch (SecurityException e) {
			LogUtils.oe("generateStartupEvent", e);
		}
		event.setCarrier(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
		event.setDeviceStyle(Build.MODEL);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width, an asterisk, then height in pixels, e.g. 1080*1920.
		event.setScreenSize(metrics.widthPixels + "*" + metrics.heightPixels);
		event.setOsType(PLATFORM + " " + Build.VERSION.RELEASE);
		event.setBrand(Build.BRAND);
		return event;
	}

	/** The last session's use time and traffic, once; null when none is kept. */
	public static EventUsage generateUsageEvent(Context context, AppAnalysisInfo info) {
		SharedPreferences prefs = prefs(context);
		// The use-time key marks a kept session; the traffic keys are not checked and read as 0
		// when absent.
		if (!prefs.contains("useSecs_" + info.m_appId)) {
			return null;
		}
		EventUsage event = new EventUsage(base(context, info));
		event.setSingleUseDurationSecs(prefs.getLong("useSecs_" + info.m_appId, 0));
		event.setSingleUploadTraffic(prefs.getLong("upBytes_" + info.m_appId, 0));
		event.setSingleDownloadTraffic(prefs.getLong("downBytes_" + info.m_appId, 0));
		// All three keys are removed once read, so the same session is not reported by a later
		// call.
		prefs.edit().remove("useSecs_" + info.m_appId).remove("upBytes_" + info.m_appId)
				.remove("downBytes_" + info.m_appId).commit();
		return event;
	}

	/**
	 * The newest crash the app's crash handler wrote (base.CrashHandler) since the last one
	 * reported; null when there is none.
	 */
	public static EventError generateErrorEvent(Context context, AppAnalysisInfo info) {
		// listFiles gives null when the directory is missing or unreadable; the loop guard then
		// finds nothing and the method returns null.
		File[] files = new File(CrashHandler.getCrashDirectory()).listFiles();
		// 0 when nothing has been reported yet, so any crash file with a positive modification
		// time qualifies.
		long reported = prefs(context).getLong("errorReportedAt_" + info.m_appId, 0);
		File newest = null;
		for (int i = 0; files != null && i < files.length; i++) {
			// Only the newest file later than the mark is picked. With the mark at 100 and files
			// at 90, 150 and 200, the file at 200 is reported and becomes the mark; the next call
			// finds none above 200 and returns null, so the file at 150 is never sent.
			if (files[i].lastModified() > reported && (newest == null || files[i].lastModified() > newest.lastModified())) {
				newest = files[i];
			}
		}
		if (newest == null) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(newest);
			String detail;
			try {
				// Reads as many bytes as the file's length, cast to int, and decodes them as
				// UTF-8.
				detail = new String(BUtility.transStreamToBytes(in, (int) newest.length()), "UTF-8");
			} finally {
				in.close();
			}
			EventError event = new EventError(base(context, info));
			event.setCreatedAtMs(newest.lastModified());
			event.setOsType(PLATFORM + " " + Build.VERSION.RELEASE);
			event.setDeviceStyle(Build.MODEL);
			// The crash file's name serves as the brief; its whole content is the detail.
			event.setErrorBrief(newest.getName());
			event.setErrorDetail(detail);
			// The mark moves only after the file was read; if reading throws, nothing is stored
			// and the next call tries the same file again.
			prefs(context).edit().putLong("errorReportedAt_" + info.m_appId, newest.lastModified()).commit();
			return event;
		} catch (Exception e) {
			LogUtils.oe("generateErrorEvent", e);
			return null;
		}
	}

	public static EventPage generatePageEvent(Context context, AppAnalysisInfo info, String pageId, int visitIndex,
			String nextPage, long stayDurationSecs) {
		EventPage event = new EventPage(base(context, info));
		event.setPageId(pageId);
		event.setVisitIndex(visitIndex);
		event.setNextPage(nextPage);
		event.setStayDurationSecs(stayDurationSecs);
		return event;
	}

	public static EventCustom generateCustomEvent(Context context, AppAnalysisInfo info, long eventDurationSecs,
			String eventId, Map<String, String> params) {
		EventCustom event = new EventCustom(base(context, info));
		event.setEventId(eventId);
		event.setEventDurationSecs(eventDurationSecs);
		event.setParamKeyValueMap(params);
		return event;
	}
}
