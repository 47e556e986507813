/*
 * Carries one tile's fields as strings, with no checks on what they hold. getTileListFromAppList
 * gathers the tiles of a list of apps into one flat list, and isShowAtHomeMark reads a tile's
 * home-page flag.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A tile (a page of an app shown on the home grid). An empty bean is the grid's "+" cell.
 * addHomePage is "true" (on the home page), "false" or "not_set".
 */
public class AppTileBean {

    private String jsonStr, id, appId, appName, tileName, icon, linkUrl, startPage, version, defaultTab, addHomePage;

    /** The tiles of the given apps, in order. */
    public static ArrayList<AppTileBean> getTileListFromAppList(List<AppBean> apps) {
        // A null app list gives an empty list. Tiles are appended app by app in each app's own
        // order: app A with tiles a1, a2 and app B with b1 give a1, a2, b1. The tile objects are
        // shared with the apps, not copied.
        ArrayList<AppTileBean> tiles = new ArrayList<AppTileBean>();
        if (apps != null) {
            for (AppBean app : apps) {
                tiles.addAll(app.getTilesList());
            }
        }
        return tiles;
    }

    public static boolean isShowAtHomeMark(AppTileBean tile) {
        // Only the exact string "true" counts; "false", "not_set", "TRUE" and a null field all
        // give false. The tile itself must not be null.
        return "true".equals(tile.getAddHomePage());
    }

    public String getJsonStr() { return jsonStr; }
    public void setJsonStr(String jsonStr) { this.jsonStr = jsonStr; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getTileName() { return tileName; }
    public void setTileName(String tileName) { this.tileName = tileName; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public String getStartPage() { return startPage; }
    public void setStartPage(String startPage) { this.startPage = startPage; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDefaultTab() { return defaultTab; }
    public void setDefaultTab(String defaultTab) { this.defaultTab = defaultTab; }
    public String getAddHomePage() { return addHomePage; }
    public void setAddHomePage(String addHomePage) { this.addHomePage = addHomePage; }
}
