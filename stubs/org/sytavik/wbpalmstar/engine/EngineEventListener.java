package org.sytavik.wbpalmstar.engine;

import android.content.Context;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.util.List;

/**
 * Stand-in for the hybrid engine's listener of its life-cycle events (the engine is not in the
 * tree): the engine calls a registered listener when a widget starts, windows open and close, the
 * app goes to the front or back, and for device binding and push settings.
 */
public interface EngineEventListener {

    void onWidgetStart(int override, WWidgetData wgtData, Context context);

    void onWindowOpen(String windowName, String parentWindowName, String[] childWindowName);

    void onWindowClose(String windowName, String parentWindowName, String[] childWindowName, String[] openerName);

    void onWindowBack(String windowName, String parentWindowName, String[] childWindowName, String[] openerName);

    void onWindowForward(String windowName, String parentWindowName, String[] childWindowName, String[] openedName);

    void onPopupOpen(String windowName, String openedName);

    void onPopupClose(String windowName);

    void onAppResume(String windowName, String parentWindowName, String[] childWindowName);

    void onAppPause(String windowName, String parentWindowName, String[] childWindowName);

    void onAppStart(String sourceAppId);

    void onAppStop();

    void deviceBind(String appId, String ecloudAccount, Context context);

    void deviceUnBind(Context context);

    void onOther(int type, Object obj);

    void setPushInfo(Context context, List list);

    void setPushState(Context context, int state);

    void delPushInfo(Context context, List list);

    void getPushInfo(Context context, String type, String callbackFunction);
}
