package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

import android.content.Context;

import java.io.File;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;

/**
 * The app's status flags that the analytics obeys, from the app's string resource "appstatus"
 * (comma-separated flags, kept the way the EMM and app-store plugins read them: hex, RC4 with the
 * app id as key). Without that resource the defaults hold: analytics on, no client certificate.
 */
public class AppStatus {
	public static boolean widgetAnalytics = true;
	public static boolean isCertificate = false;
	/** The widget runs from an update unpacked into the app's files, not from its assets. */
	public static boolean isUpdateWidget = false;

	public static void checkAppStatus(Context context, String appId) {
		widgetAnalytics = true;
		isCertificate = false;
		isUpdateWidget = new File(context.getFilesDir(), "widget/config.xml").exists();
		int id = context.getResources().getIdentifier("appstatus", "string", context.getPackageName());
		if (id == 0) {
			return;
		}
		try {
			byte[] data = HexConverter.hexStringToBinary(context.getString(id));
			String[] flags = new String(RC4Encryption.encryption(data, data.length, appId)).split(",");
			// flag 0 is the start report, 5 the analytics, 8 the client certificate
			widgetAnalytics = !"0".equals(flags[0]) && !"0".equals(flags[5]);
			isCertificate = "1".equals(flags[8]);
		} catch (Exception e) {
			LogUtils.oe("checkAppStatus", e);
		}
	}
}
