/*
 * Keeps two static tile options shared across the process; each holds the last value set.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The home tiles' options that the page sets with open. */
public class AppTileOptionVO {

    /**
     * Both read false until their setters run.
     */
    private static boolean showAllTileInMain = false;
    private static boolean showAllTileInOnePage = false;

    public static boolean isShowAllTileInMain() { return showAllTileInMain; }
    public static void setShowAllTileInMain(boolean value) { showAllTileInMain = value; }
    public static boolean isShowAllTileInOnePage() { return showAllTileInOnePage; }
    public static void setShowAllTileInOnePage(boolean value) { showAllTileInOnePage = value; }
}
