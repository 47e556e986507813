package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** A gateway (grid) of the store's server as the EMM plugin stores it (JSON, read by Gson). */
public class GridVO {

    public String url;
}
