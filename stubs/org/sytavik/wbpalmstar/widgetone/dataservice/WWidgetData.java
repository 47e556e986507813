package org.sytavik.wbpalmstar.widgetone.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for the hybrid engine's description of a widget (a web app the engine runs; the engine
 * is not in the tree): its ids, version, folder, start page and disabled plugins and windows.
 */
public class WWidgetData implements Parcelable {

    public String m_appId;
    public String m_ver;
    public String m_channelCode;
    public String m_widgetName;
    public String m_widgetPath;
    public String m_indexUrl;
    public String m_updateurl;
    public String m_appkey;
    public int m_obfuscation;
    public int m_wgtType;

    public String[] disablePlugins;
    public String[] disableRootWindows;
    public String[] disableSonWindows;
    public ArrayList<String> disablePluginsList = new ArrayList<String>();
    public ArrayList<String> disableRootWindowsList = new ArrayList<String>();
    public ArrayList<String> disableSonWindowsList = new ArrayList<String>();

    public WWidgetData() {
    }

    public String getWidgetPath() {
        return m_widgetPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{m_appId, m_ver, m_channelCode, m_widgetName, m_widgetPath,
                m_indexUrl, m_updateurl, m_appkey});
        dest.writeInt(m_obfuscation);
        dest.writeInt(m_wgtType);
        dest.writeStringList(disablePluginsList);
        dest.writeStringList(disableRootWindowsList);
        dest.writeStringList(disableSonWindowsList);
    }

    public static final Creator<WWidgetData> CREATOR = new Creator<WWidgetData>() {
        @Override
        public WWidgetData createFromParcel(Parcel in) {
            WWidgetData data = new WWidgetData();
            String[] s = in.createStringArray();
            data.m_appId = s[0];
            data.m_ver = s[1];
            data.m_channelCode = s[2];
            data.m_widgetName = s[3];
            data.m_widgetPath = s[4];
            data.m_indexUrl = s[5];
            data.m_updateurl = s[6];
            data.m_appkey = s[7];
            data.m_obfuscation = in.readInt();
            data.m_wgtType = in.readInt();
            in.readStringList(data.disablePluginsList);
            in.readStringList(data.disableRootWindowsList);
            in.readStringList(data.disableSonWindowsList);
            return data;
        }

        @Override
        public WWidgetData[] newArray(int size) {
            return new WWidgetData[size];
        }
    };
}
