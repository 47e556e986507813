package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.io.InputStream;

/** Reads an installed widget's config.xml: the root element {@code <widget appId=".." version="..">}. */
public class WidgetDataMgr {

    public static WWidgetData getWidgetDataOfXML(InputStream in) {
        WWidgetData data = new WWidgetData();
        data.m_ver = BUtility.parserXmlLabel(in, "widget", "widget", "version");
        return data;
    }
}
