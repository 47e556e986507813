/*
 * Bridges the engine's WWidgetData and the plugin's EMMWWidgetData by copying fields one by one.
 * Reflection decides whether the engine class exposes the disabled plugins and windows as lists or
 * as arrays.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import java.lang.reflect.Field;

import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EngineWDataManager {
    /**
     * Convert WWidgetData instance to EMMWWidgetData instance.
     *
     * @param wData
     *      Original instance
     * @return
     *      A new instance of EMMWWidgetData which contains WWidgetData's members exactly.
     */
    public static EMMWWidgetData wWidgetData2Plugin(WWidgetData wData) {
        // The copies are by reference: the disabled lists or arrays are shared with wData, so
        // edits through either object show in both.
        EMMWWidgetData verifyWData = new EMMWWidgetData();
        try {
            verifyWData.m_appId = wData.m_appId;
            verifyWData.m_ver = wData.m_ver;
            verifyWData.m_channelCode = wData.m_channelCode;
            verifyWData.m_widgetName = wData.m_widgetName;
            verifyWData.m_widgetPath = wData.m_widgetPath;
            verifyWData.m_indexUrl = wData.m_indexUrl;
            verifyWData.m_obfuscation = wData.m_obfuscation;
            verifyWData.m_wgtType = wData.m_wgtType;
            verifyWData.m_updateurl = wData.m_updateurl;
            verifyWData.m_appkey = wData.m_appkey;

            // Probing one field decides all three: list fields when disablePluginsList exists,
            // array fields otherwise.
            if (hasMemberInWWidgetData("disablePluginsList")) {
                verifyWData.disablePluginsList = wData.disablePluginsList;
                verifyWData.disableRootWindowsList = wData.disableRootWindowsList;
                verifyWData.disableSonWindowsList = wData.disableSonWindowsList;
            } else {
                verifyWData.disablePlugins = wData.disablePlugins;
                verifyWData.disableRootWindows = wData.disableRootWindows;
                verifyWData.disableSonWindows = wData.disableSonWindows;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verifyWData;
    }

    /**
     * getField sees only public fields, inherited ones included. A miss prints a stack trace on
     * every call, and this runs on each conversion and save.
     */
    public static boolean hasMemberInWWidgetData(String memberName) {
        Field f = null;
        try {
            f = WWidgetData.class.getField(memberName);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (f != null) {
            return true;
        }
        return false;
    }
}
