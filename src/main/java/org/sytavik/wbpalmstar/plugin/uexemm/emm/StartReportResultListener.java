package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.content.Context;

/** Told the plugins and windows a start report disables (the engine's widget keeps them). */
public interface StartReportResultListener {

    void disablePlugins(Context context, int responseStatus, String response, String widgetOneId);

    void disableWindows(Context context, int responseStatus, String response, String widgetOneId);
}
