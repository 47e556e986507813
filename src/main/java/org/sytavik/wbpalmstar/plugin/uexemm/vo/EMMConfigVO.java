package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** The EMM settings of the widget's config.xml (tag EMMConfig); only "false" turns a flag off. */
public class EMMConfigVO {
    public String baiduLocationAK = "";
    public boolean isAutoStartReport = true;
    public boolean isShowUpgradeAuto = true;
    public boolean isShowUpgradeManual = true;
    public boolean isRealTimePatchUpdate = true;
    public boolean isExitApp = true;
}
