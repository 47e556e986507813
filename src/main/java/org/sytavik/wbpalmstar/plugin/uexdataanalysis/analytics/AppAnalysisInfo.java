package org.sytavik.wbpalmstar.plugin.uexdataanalysis.analytics;

/** What the analytics keeps of an app (filled from the engine's WWidgetData by WWidgetDataParser). */
public class AppAnalysisInfo {
	public String m_appId;
	public String m_appkey;
	public String m_channelCode;
	public String m_tenantId;
	public String m_ver;
	public String m_widgetName;
	public int m_wgtType;
}
