package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The page's auto-download option: whether to download the store's apps, on which network, with tiles. */
public class AutoDownloadAppOptionVO {

    private boolean isAutoDownloadApp;
    private String autoDownloadNetwork;
    private boolean isWantTile;

    public boolean getIsAutoDownloadApp() { return isAutoDownloadApp; }
    public void setIsAutoDownloadApp(boolean value) { isAutoDownloadApp = value; }
    public String getAutoDownloadNetwork() { return autoDownloadNetwork; }
    public void setAutoDownloadNetwork(String value) { autoDownloadNetwork = value; }
    public boolean getIsWantTile() { return isWantTile; }
    public void setIsWantTile(boolean value) { isWantTile = value; }
}
