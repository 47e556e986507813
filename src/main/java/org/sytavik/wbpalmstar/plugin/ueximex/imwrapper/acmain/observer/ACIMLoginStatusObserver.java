package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer;

/**
 * 登录或注销状态相关回调
 */
public interface ACIMLoginStatusObserver {

    /**
     * 用户登录
     */
    void onLoginCallback(String resultJson);

    /**
     * 用户注销
     */
    void onLogoutCallback();

    /**
     * 掉线
     */
    void onDisconnected();

    /**
     * 强制下线，faultMsg为内容
     */
    void onForceOffline(String faultMsg);

    /**
     * 冲突，多端登录，后登录踢出前登录
     */
    void onConflictOffline();

}
