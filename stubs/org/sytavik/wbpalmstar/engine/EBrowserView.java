package org.sytavik.wbpalmstar.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import org.sytavik.wbpalmstar.platform.push.PushDataInfo;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hybrid engine's browser view (a web view in the engine, which is not in the
 * tree). It runs no page: it records, in order, every script and callback that plugins send to
 * the page, so a run can print them, and the pushes the engine receives (PUSH_ACTION, recorded
 * as "push" and the push's data). Plugins may send from any thread. Its widget's start page is
 * a file in the app's assets; its version, channel and name are the {@code widget} element's of
 * the assets' widget/config.xml.
 */
public class EBrowserView {

    /** The broadcast that hands the engine a push (PushDataInfo in extra "pushDataInfo"). */
    public static final String PUSH_ACTION = "org.sytavik.push.receive";
    private final Context mContext;
    private final WWidgetData mWidget = new WWidgetData();
    private final List<String> mScripts = new ArrayList<String>();

    public EBrowserView(Context context) {
        mContext = context;
        mWidget.m_indexUrl = "file:///android_asset/widget/index.html";
        mWidget.m_appId = "main";
        mWidget.m_widgetPath = context.getFilesDir() + "/widget/apps/main/";
        BroadcastReceiver push = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                PushDataInfo info = (PushDataInfo) intent.getSerializableExtra("pushDataInfo");
                loadUrl("push " + info.getPushDataString());
            }
        };
        context.registerReceiver(push, new IntentFilter(PUSH_ACTION), Context.RECEIVER_NOT_EXPORTED);
        try {
            InputStream in = context.getAssets().open("widget/config.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "widget".equals(parser.getName())) {
                    mWidget.m_ver = parser.getAttributeValue(null, "version");
                    mWidget.m_channelCode = parser.getAttributeValue(null, "channelCode");
                    mWidget.m_widgetName = parser.getAttributeValue(null, "name");
                }
            }
            in.close();
        } catch (Exception e) {
            // no widget config: no version, channel or name
        }
    }

    /** The widget (web app) whose page this view shows; the stand-in has one. */
    public WWidgetData getCurrentWidget() {
        return mWidget;
    }

    public WWidgetData getRootWidget() {
        return mWidget;
    }

    /** The window the page is shown in: the engine's activity. */
    public Activity getBrowserWindow() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    /** Runs a script in the page: recorded. */
    public synchronized void loadUrl(String script) {
        mScripts.add(script);
    }

    /** The scripts and callbacks recorded since the last call, oldest first. */
    public synchronized List<String> takeScripts() {
        List<String> scripts = new ArrayList<String>(mScripts);
        mScripts.clear();
        return scripts;
    }
}
