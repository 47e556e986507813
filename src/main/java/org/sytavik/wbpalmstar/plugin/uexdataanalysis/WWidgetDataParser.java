/*
 * Copies the widget's identifying fields into an AppAnalysisInfo cached per app id, so repeated
 * calls for one app return and update the same object.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis;

import android.content.Context;

import java.util.HashMap;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics.AppAnalysisInfo;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class WWidgetDataParser {
	private static HashMap<String, AppAnalysisInfo> appInfos = new HashMap<String, AppAnalysisInfo>();
	private static String tenantId;
	public static AppAnalysisInfo parseNewInstance(Context context, WWidgetData newData) {
		AppAnalysisInfo info = appInfos.get(newData.m_appId);
		if (info == null) {
			info = new AppAnalysisInfo();
			appInfos.put(newData.m_appId, info);
		}
		info.m_appId = newData.m_appId;
		info.m_appkey = newData.m_appkey;
		info.m_channelCode = newData.m_channelCode;
		// The tenant id is looked up only on the first call, using that call's app id, and is then
		// shared by every app.
		if (tenantId == null) {
			tenantId = AnalyticsUtility.getTenantIdentifier(context, newData.m_appId);
		}
		info.m_tenantId = tenantId;
		info.m_ver = newData.m_ver;
		info.m_wgtType = newData.m_wgtType;
		info.m_widgetName = newData.m_widgetName;
		return info;
	}
}
