package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

/** Where the page wants the store's views: a frame in the page and the page's scale. */
public class ViewFrameConfig {

    public float x, y, width, height, scale;
    public boolean isInit;
}
