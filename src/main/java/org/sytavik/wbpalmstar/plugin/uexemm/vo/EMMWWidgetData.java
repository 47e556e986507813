/*
 * Carries one widget's identity and settings (ids, version, channel, paths, app key, and three
 * lists of disabled plugins and windows) and passes them between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order: ten scalar
 * fields, then the three lists. Only the ArrayList fields are parcelled, so the String[] fields
 * come back null after a round trip. SafetyVerify reads the app id, key, name, version and channel
 * from it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMMWWidgetData implements Parcelable{

	public String m_appId;// Widget-in Id
	public String m_ver;// 版本号
	public String m_channelCode;// 渠道号
	public String m_widgetName;// 应用名称
	public String m_widgetPath;// 目录地址
	public String m_indexUrl;// 启动页面地址
	public int m_obfuscation;// 代码混淆模式
	public int m_wgtType;// 启动页模式
	public String m_updateurl;// Widget更新地址
	public String m_appkey;// appkey

	public String[] disablePlugins;
	public ArrayList<String> disablePluginsList = new ArrayList<String>();
	public String[] disableRootWindows;
	public ArrayList<String> disableRootWindowsList = new ArrayList<String>();
	public String[] disableSonWindows;
	public ArrayList<String> disableSonWindowsList = new ArrayList<String>();

	// Spa in Space标识
	public static final int F_SPACESTATUS_OPEN = 1;
	public static final int F_SPACESTATUS_CLOSE = 2;
	// My Space页面更多应用按钮标识:
	public static final int F_MYSPACEMOREAPP_CLOSE = 8;
	public static final int F_MYSPACEMOREAPP_OPEN = 4;
	// Wiget广告标识:
	public static final int F_WIDGETADSTATUS_OPEN = 1;
	public static final int F_WIDGETADSTATUS_CLOSE = 0;
	// window背景属性
	public static final String TAG_WIN_BG = "windowbackground";
	public static final String TAG_WIN_BG_OPAQUE = "opaque";
	public static final String TAG_WIN_BG_COLOR = "bgColor";

	public String getWidgetPath() {
		return m_widgetPath;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {  
        // This order is the parcel layout. Any field added or moved must be mirrored at the same
        // position in createFromParcel, or every later read gets the wrong value.
        dest.writeString(m_appId);  
        dest.writeString(m_ver);  
        dest.writeString(m_channelCode);  
        dest.writeString(m_widgetName);
        dest.writeString(m_widgetPath);
        dest.writeString(m_indexUrl);
        dest.writeInt(m_obfuscation);
        dest.writeInt(m_wgtType);
        dest.writeString(m_updateurl);
        dest.writeString(m_appkey);
        // The lists are written as string lists; the String[] fields beside them are not written
        // at all.
        dest.writeStringList(disablePluginsList);
        dest.writeStringList(disableRootWindowsList);
        dest.writeStringList(disableSonWindowsList);
    }  
  
    @Override
    public int describeContents() {  
        // 0 because no file descriptors are written into the parcel.
        return 0;  
    }  
  
    public static final Parcelable.Creator<EMMWWidgetData> CREATOR = new Creator<EMMWWidgetData>() {
  
        @Override
        public EMMWWidgetData[] newArray(int size) {
            return new EMMWWidgetData[size];
        }
  
        @Override
        public EMMWWidgetData createFromParcel(Parcel source) {
            // The three list fields are created by their initializers, so readStringList fills
            // those existing lists in place.
            EMMWWidgetData vo = new EMMWWidgetData();  
            vo.m_appId = source.readString();
            vo.m_ver = source.readString();
            vo.m_channelCode = source.readString();
            vo.m_widgetName = source.readString();
            vo.m_widgetPath = source.readString();
            vo.m_indexUrl = source.readString();
            vo.m_obfuscation = source.readInt();
            vo.m_wgtType = source.readInt();
            vo.m_updateurl = source.readString();
            vo.m_appkey = source.readString();
            if(vo.disablePluginsList != null){
                source.readStringList(vo.disablePluginsList);
            }
            if(vo.disableRootWindowsList != null){
                source.readStringList(vo.disableRootWindowsList);
            }
            if(vo.disableSonWindowsList != null){
                source.readStringList(vo.disableSonWindowsList);
            }
            return vo; 
        }
    };
	
	@Override
	public String toString() {
		// Lists only the ten scalar fields; the disabled-plugin and window lists are left out.
		return new StringBuffer().append("widgetInfo: ").append("\n")
				.append("m_appId: " + m_appId).append("\n")
				.append("m_ver: " + m_ver).append("\n")
				.append("m_channelCode: " + m_channelCode).append("\n")
				.append("m_widgetName: " + m_widgetName).append("\n")
				.append("m_widgetPath: " + m_widgetPath).append("\n")
				.append("m_indexUrl: " + m_indexUrl).append("\n")
				.append("m_obfuscation: " + m_obfuscation).append("\n")
				.append("m_wgtType: " + m_wgtType).append("\n")
				.append("m_updateurl: " + m_updateurl).append("\n")
				.append("m_appkey: " + m_appkey).append("\n").toString();
	}
}
