/*
 * Collects app usage analytics in process-wide buffers for the report threads to drain: page start
 * and end records, instant events grouped by source, timed events keyed by event ID and label, and
 * foreground time. Every recording method returns early unless EMMAgent reports startReport, and
 * most call AlterAnalyTime.fastAnalytics so the report threads poll fast for a while. The shared
 * lists and maps are locked on themselves while they are written. getError separately turns the
 * latest crash in the system log into a type-5 record.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;

public class AnalyticsAgent {
    private static AnalyticsAgent sAnalyticsAgent;
    public static AnalyticsThread analyticsThread;
    public static SubWidgetAnalyticsThread subWidgetReportThread;

    /**
     * Per source, instant event strings in the form "2;eventID;time;[params]".
     */
    public static HashMap<String, ArrayList<String>> sShowViewListMap = new HashMap<String, ArrayList<String>>();
    /**
     * Per source, timed events keyed "eventID;label"; endEvent also places these per-source maps
     * into AnalyticsThread.sEventMap.
     */
    public static HashMap<String, HashMap<String, Event>> sEventMap = new HashMap<String, HashMap<String, Event>>();
    /**
     * Each entry is [target, source, time, pageType, showType] from setStartView; endViewList
     * holds [target, pageType, time].
     */
    public static List<String[]> startViewList = new ArrayList<String[]>();
    public static List<String[]> endViewList = new ArrayList<String[]>();

    /**
     * Zero means the app has not yet gone to the background, which lets setAppBecomeActive skip
     * the idle check.
     */
    private long m_appBecomeBackgroundTime = 0;
    private long m_appBecomeActiveTime;// 应用程序变为活动状态的时间
    /**
     * Accumulated foreground seconds, added on each move to the background.
     */
    private long m_currentAppTime;
    public int m_status = -1;
    public String certificatePsw = null;

    public static AnalyticsAgent getInstance(Context context) {
        if (sAnalyticsAgent == null) {
            sAnalyticsAgent = new AnalyticsAgent();
        }
        return sAnalyticsAgent;
    }

    /**
     * finish runs before interrupt so the loop flag is off and the last collected data are stored
     * before the thread's wait is broken; the interval thread is then stopped too.
     */
    public void clear() {
        if (analyticsThread != null) {
            try {
                analyticsThread.finish();
                analyticsThread.interrupt();
                analyticsThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AlterAnalyTime.finish();
    }

    public void initAppOnlineTime() {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        AlterAnalyTime.getInstance().fastAnalytics();

        // Only the first call sets the active time; later calls keep the earlier start.
        if (m_appBecomeActiveTime == 0) {
            m_appBecomeActiveTime = System.currentTimeMillis();
        }
        LogUtils.logDebug("initAppOnlineTime=="+m_appBecomeActiveTime);
    }

    public void setAppBecomeActive(Context context) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        AlterAnalyTime.getInstance().fastAnalytics();

        m_appBecomeActiveTime = System.currentTimeMillis();
        // Returning after more than 30 minutes (1,800,000 ms) in the background reruns the root
        // widget startup; background at 0 and active at 31 minutes gives 1,860,000 ms, which
        // triggers it.
        if (m_appBecomeBackgroundTime != 0
                && (m_appBecomeActiveTime - m_appBecomeBackgroundTime) > 1000 * 60 * 30) {
            EMMAgent.getInstance().widgetStartup(context, EMMAgent.s_rootWgt,
                    EMMAgent.getInstance().getEUExEMMInstance().cbHandler, true,
                    null);
        }

        LogUtils.logDebug("setAppBecomeActive=="+m_appBecomeActiveTime);
    }

    public void setAppBecomeBackground(Context context) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        AlterAnalyTime.getInstance().fastAnalytics();

        m_appBecomeBackgroundTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds: 65,500 ms in the foreground adds 65.
        m_currentAppTime += ((m_appBecomeBackgroundTime - m_appBecomeActiveTime) / 1000);
        // The in-memory total is updated even without a context; only persisting it under
        // "app"/"appTotalTime" needs one.
        if (null == context) {
            return;
        }
        SharedPrefUtils.putLong(context, "app", "appTotalTime", m_currentAppTime);
        LogUtils.logDebug("setAppBecomeBackground m_currentAppTime  =="+m_currentAppTime);
    }

    public void setStartView(String target, String source, int pagetype,
                             int showType) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        AlterAnalyTime.getInstance().fastAnalytics();

        String[] strs = new String[5];
        // An empty target becomes "application" and an empty source falls back to the target, so a
        // call with both empty records "application" twice.
        strs[0] = TextUtils.isEmpty(target) ? "application" : target;
        strs[1] = TextUtils.isEmpty(source) ? strs[0] : source;
        strs[2] = SystemTime.getNowTime();
        strs[3] = String.valueOf(pagetype);
        strs[4] = String.valueOf(showType);
        LogUtils.logDebug("setStartView == "+target+"=="+source);
        synchronized (startViewList) {
            startViewList.add(strs);
        }

    }

    public void setEndView(String target, int pageType) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        // An end record without a target is dropped before any interval switch.
        if(TextUtils.isEmpty(target)){
            return;
        }
        AlterAnalyTime.getInstance().fastAnalytics();

        String[] strs = new String[3];
        strs[0] = target;
        strs[1] = String.valueOf(pageType);
        strs[2] = SystemTime.getNowTime();
        LogUtils.logDebug("setEndView == "+target);
        synchronized (endViewList) {
            endViewList.add(strs);
        }

    }

    public static void setEvent(String source, String eventID, String param) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        // The JSON params become a map that AnalyticsUtility flattens into the bracketed part of
        // the record.
        Map<String, String> map = StringUtils.jsonStrToMap(param);
        AlterAnalyTime.getInstance().fastAnalytics();

        // Get-then-put on the shared map is locked on the map; the per-source list is locked
        // when appending.
        ArrayList<String> list;
        synchronized (sShowViewListMap) {
            list = sShowViewListMap.get(source);
            if (list == null) {
                list = new ArrayList<String>();
                sShowViewListMap.put(source, list);
            }
        }
        synchronized (list) {
            list.add(2 + ";" + eventID + ";" + SystemTime.getNowTime() + ";["
                    + AnalyticsUtility.getMapToString(map) + "]");
        }
    }

    public static void beginEvent(String source, String eventID, String label,
                                  String param) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        Map<String, String> map = StringUtils.jsonStrToMap(param);
        HashMap<String, Event> events;
        synchronized (sEventMap) {
            events = sEventMap.get(source);
            if (events == null) {
                events = new HashMap<String, Event>();
                sEventMap.put(source, events);
            }
        }
        // Beginning the same ID and label again reuses the event: the click count rises, the begin
        // time restarts and the params are replaced, so the duration counts from the latest begin.
        synchronized (events) {
            Event event = events.get(eventID + ";" + label);
            if (event == null) {
                event = new Event();
                events.put(eventID + ";" + label, event);
            }
            // Type 3 marks a timed event.
            event.m_type = 3;
            event.m_beginTime_int = System.currentTimeMillis();
            event.m_clickNum++;
            event.m_dict = AnalyticsUtility.getMapToString(map);
        }
    }

    public static void endEvent(String source, String eventID, String label) {
        if (!EMMAgent.getAppStatus().startReport) {
            return;
        }
        AlterAnalyTime.getInstance().fastAnalytics();

        // An end with no earlier begin for this source, ID and label records nothing.
        HashMap<String, Event> events = sEventMap.get(source);
        if (events != null) {
            Event event = events.get(eventID + ";" + label);
            if (event != null) {
                synchronized (events) {
                    // Whole seconds since the latest begin; a begin at 10,000 ms and an end at
                    // 12,700 ms gives 2.
                    event.m_totalTime = (System.currentTimeMillis() - event
                            .m_beginTime_int) / 1000;
                    events.put(eventID + ";" + label, event);
                    // Hands the whole per-source map object to the report thread's map, so both
                    // maps refer to the same events.
                    AnalyticsThread.sEventMap.put(source, events);
                }
            }
        }
    }

    /**
     * Returns an empty string when no qualifying crash is found or when any step fails, because
     * every exception in the main block is swallowed.
     */
    public static String getError(Context ctx) {
        String info = "";
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            String pname = ctx.getPackageName();
            String errorMessage = "";
            String errorTime = null;
            // -d dumps the current log and exits instead of streaming, -v time adds timestamps,
            // and -s with AndroidRuntime:E keeps only that tag's error entries.
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("time");
            commandLine.add("-s");
            commandLine.add("AndroidRuntime:E");
            commandLine.add("-p");
            commandLine.add(pname);
            process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()]));
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            Time ti = new Time();
            ti.setToNow();
            String line = bufferedReader.readLine();
            int sIndex = 0;
            int exceptionFound = 0;
            int packageFound = 0;
            while (line != null) {
                // Skips logcat's buffer banner lines.
                if (line.indexOf("------- beginning") > 0) {
                    line = bufferedReader.readLine();
                    continue;
                }
                // In the time format, "):" closes the header that holds the timestamp, tag and
                // process ID.
                int headPos = line.indexOf("):");
                // 分割时间头及主体
                if (headPos > 0) {
                    sIndex = line.indexOf(")");
                    // Only the first header fixes errorTime: the text before ")" is cut at the
                    // first '.' to drop milliseconds and is prefixed with the current year, since
                    // the time format carries no year.
                    if (errorTime == null) {
                        String head = line.substring(0, sIndex);
                        errorTime = ti.year + "-" + head.substring(0, head.indexOf("."));
                    }
                    // Keeps only the message body after "): ".
                    line = line.substring(sIndex + 2);
                }
                // Lines mentioning "thread attach failed" stay out of the message but still count
                // toward the exception and package checks.
                sIndex = line.indexOf("thread attach failed");
                if (sIndex < 0) {
                    errorMessage = errorMessage + line + "\n";
                }
                if (exceptionFound == 0
                        && line.toLowerCase().indexOf("exception") >= 0) {
                    exceptionFound = 1;
                }
                if (packageFound == 0 && line.indexOf(pname) >= 0) {
                    packageFound = 1;
                }
                line = bufferedReader.readLine();
            }
            // A record is built only if some line mentions "exception" in any case and some line
            // contains the package name, so runtime errors that never name this app produce
            // nothing.
            if (errorMessage.length() > 0 && exceptionFound != 0 && packageFound != 0) {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pinfo;
                try {
                    pinfo = pm.getPackageInfo(ctx.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
                    String versionName = pinfo.versionName;
                    String model = Build.MODEL; // 手机型号
                    String os = Build.VERSION.RELEASE; // 手机系统版本
                    // Fields are separated by ";", led by record type 5, with the collected
                    // message in braces.
                    info = "5;" + errorTime + ";" + versionName + ";" + model
                            + ";Android " + os + ";{" + errorMessage + "}";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Clears the log so the same crash is not read and reported again on the next call.
            Runtime.getRuntime().exec("logcat -c");
        } catch (Exception e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                // Ends the logcat child process after reading, whether or not reading succeeded.
                process.destroy();
            }
        }

        return info;
    }

}
