/*
 * Keeps the store's view options in static fields, so one set is shared by every screen in the
 * process. Each setter replaces the value for all readers. Values hold their defaults until set,
 * and nothing here resets them. Readers get whatever was stored last, with no check tying one
 * option to another.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The store's view options that the page sets with open. */
public class AppStoreOptionVO {

    /**
     * Off by default: the MCM document, the ad view, putting the add button first, all apps on the
     * main screen, all views in the web page and the app-click callback to the web.
     */
    private static boolean showMCMDocument = false;
    private static boolean showAdView = false;
    /**
     * On by default: the add button, deleting apps, comments and the classified app list.
     */
    private static boolean showAddBtn = true;
    private static boolean canDelApp = true;
    private static boolean showAddBtnFirst = false;
    private static boolean showAllAppsInMain = false;
    private static boolean showDiscuss = true;
    private static boolean showClassificationAppList = true;
    private static boolean showAllViewsInWeb = false;
    private static boolean onAppClickCbToWeb = false;

    public static boolean isShowMCMDocument() { return showMCMDocument; }
    public static void setShowMCMDocument(boolean value) { showMCMDocument = value; }
    public static boolean isShowAdView() { return showAdView; }
    public static void setShowAdView(boolean value) { showAdView = value; }
    public static boolean isShowAddBtn() { return showAddBtn; }
    public static void setShowAddBtn(boolean value) { showAddBtn = value; }
    public static boolean isCanDelApp() { return canDelApp; }
    public static void setCanDelApp(boolean value) { canDelApp = value; }
    public static boolean isShowAddBtnFirst() { return showAddBtnFirst; }
    public static void setShowAddBtnFirst(boolean value) { showAddBtnFirst = value; }
    public static boolean isShowAllAppsInMain() { return showAllAppsInMain; }
    public static void setShowAllAppsInMain(boolean value) { showAllAppsInMain = value; }
    public static boolean isShowDiscuss() { return showDiscuss; }
    public static void setShowDiscuss(boolean value) { showDiscuss = value; }
    public static boolean isShowClassificationAppList() { return showClassificationAppList; }
    public static void setShowClassificationAppList(boolean value) { showClassificationAppList = value; }
    public static boolean isShowAllViewsInWeb() { return showAllViewsInWeb; }
    public static void setShowAllViewsInWeb(boolean value) { showAllViewsInWeb = value; }
    public static boolean isOnAppClickCbToWeb() { return onAppClickCbToWeb; }
    public static void setOnAppClickCbToWeb(boolean value) { onAppClickCbToWeb = value; }
}
