/*
 * Wraps android.util.Log behind a fixed tag and prefixes each message with the calling method,
 * file and line taken from the current stack. Switches are set once in a static block: info, warn,
 * error and verbose lines always log. Debug lines and file output turn on only when a marker file
 * exists at the external storage root. o() also appends messages to a per-month text file under
 * external storage.
 */
package com.gartalix.appcan.plugin.uexxylink.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtils {
    public final static String TAG = "uexXYLinkLog";
    /**
     * Gates the file writing in o(); set only by the static block.
     */
    static boolean isLogOutput = false;
    static boolean isLog = false;
    /**
     * Gates d() and is what isDebugMode() reports.
     */
    static boolean isDebugLog = false;
    private final static String FILE_NAME = "appcandebug.txt";

    static {
        isLog = true;
        // The marker check runs once at class load, so creating or deleting the file later has no
        // effect until the process restarts.
        if (sdCardIsWork()) {
            File eFile = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
            if (eFile.exists()) {
                isLog = true;
                isLogOutput = true;
                isDebugLog = true;
            }
        }
    }

    public static boolean isDebugMode() {
        return isDebugLog;
    }

    public static void i(Object... msg) {
        if (isLog) {
            Log.i(TAG, getMsg(msg));
        }
    }

    public static void w(Object... msg) {
        if (isLog) {
            Log.w(TAG, getMsg(msg));
        }
    }

    public static void e(Object... msg) {
        if (isLog) {
            Log.e(TAG, getMsg(msg));
        }
    }

    public static void v(Object... msg) {
        if (isLog) {
            Log.v(TAG, getMsg(msg));
        }
    }

    public static void d(Object... msg) {
        // Unlike the other levels, debug output depends on the marker file being present.
        if (isDebugLog) {
            Log.d(TAG, getMsg(msg));
        }
    }

    // logs the message and, when file output is on, appends it to the monthly log file
    public static void o(Object... msg) {
        String msgStr = getMsg(msg);
        // The console copy goes through i(), so it logs with TAG text in front of the already
        // prefixed message.
        i(TAG, msgStr);

        if (!isLogOutput) {
            return;
        }

        // Empty messages are skipped, as is any write when external storage is not mounted.
        if (TextUtils.isEmpty(msgStr) || !sdCardIsWork()) {
            return;
        }

        String fileStr = getSdCardRootPath()
                + "appcan_freestyle" + "/"
                + "log" + "/";
        File dir = new File(fileStr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Month is zero-based in Time, hence the +1 in getCurYearAndMonth: month index 0 gives a
        // name ending in "_1.txt", and a new file starts each month.
        fileStr += "accomponentimex_log_" + getCurYearAndMonth() + ".txt";
        File fileLog = new File(fileStr);
        BufferedWriter fos = null;
        try {
            if (!fileLog.exists()) {
                fileLog.createNewFile();
            }
            // Opened in append mode, so entries accumulate in the month's file. The finally block
            // closes the writer even when writing throws.
            fos = new BufferedWriter(new FileWriter(fileLog, true));
            fos.write("\r" + getNowTime() + "\r" + msgStr);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs with the caller's tag rather than TAG, at warn level with the full stack trace.
     */
    public static void printExceptionStacks(String tag, String message, Exception exception) {
        if (isLog) {
            Log.w(tag, message, exception);
        }
    }

    /**
     * Folds class name, message and cause into a single line and sends it through o(), so it
     * reaches the file only when file output is on.
     */
    public static void oe(String tag, Exception error) {
        o(
                tag + " Exception: " + error.getClass().getName() + " "
                        + "Details:" + error.getMessage() + " " + "CauseBy: "
                        + error.getCause());
    }

    private static String getNowTime() {
        Time time = new Time();
        time.setToNow();
        // Fields are not zero-padded, so 9:05:03 prints as 9:5:3.
        return time.year + "-" + (time.month + 1) + "-" + time.monthDay + " "
                + time.hour + ":" + time.minute + ":" + time.second;
    }

    private static String getCurYearAndMonth() {
        Time time = new Time();
        time.setToNow();
        return time.year + "_" + (time.month + 1);
    }

    private static boolean sdCardIsWork() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取Root路径
     */
    public static String getSdCardRootPath() {
        // Every "/mnt" in the path is removed, e.g. "/mnt/sdcard" becomes "/sdcard/". The trailing
        // separator lets callers append names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                .replace("/mnt", "")
                + File.separator;
    }

    public static boolean isUSBDebugAble(Context context) {
        // Reads the secure ADB setting, defaulting to 0, so a missing setting counts as disabled.
        return (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ADB_ENABLED, 0) > 0);
    }

    //获得调用打印语句的信息
    private static String getMsg(Object... msg) {
        StringBuilder msgbuilder = new StringBuilder();

        // Null elements are skipped and each kept element is followed by a space; a null array
        // itself yields "null".
        if (null != msg) {
            for (int i = 0; i < msg.length; i++) {
                if (null != msg[i]) {
                    msgbuilder.append(msg[i]).append(" ");
                }
            }
        } else {
            msgbuilder.append("null");
        }
        try {
            StackTraceElement[] stacks = Thread.currentThread()
                    .getStackTrace();
            // Index 4 is taken as the first frame past the logging methods. If that frame is still
            // in LogUtils.java, as when o() calls i(), the next frame is used instead.
            int index = 4;
            if (stacks.length > 4) {
                String srcFileName = LogUtils.class.getSimpleName() + ".java";
                if (srcFileName.equals(stacks[index].getFileName())) {
                    index = 5;
                }
            } else {
                // With four or fewer frames the index moves past the end, so the bounds check
                // below drops the prefix.
                index = 5;
            }
            if (stacks.length > index) {
                if (null != stacks[index]) {
                    String fileName = stacks[index].getFileName();
                    if (fileName == null) {
                        fileName = "Unkown";
                    } else {
                        fileName = fileName.replace(".java", "");
                    }
                    // Prepends, e.g., "[ EUExXYLink.login()  (EUExXYLink.java:123) ] " and a
                    // newline before the message text. Any failure reading the stack is swallowed,
                    // leaving the bare message.
                    msgbuilder.insert(
                            0,
                            "[ " + fileName + "."
                                    + stacks[index].getMethodName() + "()" + "  ("
                                    + stacks[index].getFileName() + ":"
                                    + stacks[index].getLineNumber() + ")" + " ] \n");
                }
            }
        } catch (Exception e) {
        }

        return msgbuilder.toString();

    }

}
