package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** setSubWidgetIsBindDevice's argument: whether a sub-widget's start report binds the device. */
public class SubWidgetBindDeviceVO {
    public String appId;
    public boolean isBindDevice;
}
