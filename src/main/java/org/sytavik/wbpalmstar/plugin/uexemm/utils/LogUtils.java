/*
 * Plugin logging to Logcat and to timestamped lines in a monthly text file per package. init must
 * run first: it sets the package name used in the file name, copies DEBUG from BDebug and resolves
 * the output directory. Before init, DEBUG is false and the output path is empty, so nothing is
 * logged. The *O variants write to file only when DEBUG is on, while o writes whenever a path is
 * set. outputLogcatInfo dumps the Logcat buffer to a file using the logcat command.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.base.BUtility;

/**
 * 项目级Log日志工具类
 * 1、打开/关闭控制台debug日志
 * 2、打开/关闭文件日志
 *
 */
public class LogUtils {

    public static final String TAG = "uexEMM";
    /**
     * Holds TAG until init replaces it with the application's package name, which then appears in
     * the log file name.
     */
    private static String packageName = TAG;

    public static final String LOG_DIR = "appcanlog/";
    public static final String SDCARD_LOG_DIR = "widgetone/log/";
    /**
     * Empty until init resolves it; o and outputLogcatInfo treat empty as "no file output".
     */
    private static String outputLogPath = "";

    /**
     * Public and mutable, but init overwrites it with BDebug.DEBUG, so any value set earlier is
     * replaced.
     */
    public static boolean DEBUG = false;

    public static void init(Context context) {
        if (context == null) {
            Log.e(TAG, "LogUtils init error!!! context is null");
            return;
        }
        packageName = context.getApplicationContext().getPackageName();
        DEBUG = BDebug.DEBUG;

        // Resolved only on the first init that has a context. Later calls keep the first path even
        // if the storage permission changes.
        if(TextUtils.isEmpty(outputLogPath)){
            outputLogPath = getOutputLogBasePath(context.getApplicationContext());
        }
    }

    private static String getOutputLogBasePath(Context context) {
        // With write permission, logs go under widgetone/log/ at the SD card root. Otherwise they
        // go under appcanlog/ in the app's external box path.
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
            return BUtility.getSdCardRootPath() + SDCARD_LOG_DIR;
        }
        return BUtility.getExterBoxPath(context) + LOG_DIR;
    }

    /**
     * 使用Logcat打印日志，utf-8可以显示中文
     *
     * @param msg 需要打印的内容
     */
    public static void logDebug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * 保存日志到文件
     *
     * @param msg 需要打印的内容
     */
    public static void o(String msg) {
        logDebug(msg);//同时输出一份到控制台

        // Drops empty messages, and also any call made before init has resolved a path.
        if (TextUtils.isEmpty(outputLogPath) || TextUtils.isEmpty(msg)) {
            if (DEBUG) {
                Log.e(TAG, "output log failed. outputLogPath maybe null.");
            }
            return;
        }
        // Files sit in a "log/" subfolder. mkdirs creates any missing parents; its result is not
        // checked, so a failure shows up as an exception in the catch below.
        String logPath = outputLogPath + "log/";
        File folder = new File(logPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String currentTime = SystemTime.getNowTime();
        // The name combines the current year-month with the package name, so all entries from one
        // month share one file.
        String fileName = "emm_log_" + SystemTime.getCurYearAndMonth() + "_" + packageName + ".txt";
        BufferedWriter bufWriter = null;
        try {
            File log = new File(logPath + fileName);
            if (!log.exists()) {
                log.createNewFile();
            }
            // Opens in append mode so each call adds one entry, and the writer is closed in
            // finally even when a write fails.
            FileWriter fileWriter = new FileWriter(log, true);
            bufWriter = new BufferedWriter(fileWriter);
            // Every entry starts with CRLF, so the file begins with an empty line.
            bufWriter.write("\r\n" + currentTime + ":" + msg);
            bufWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //打印看info
    public static void logDebugO(String msg) {
        if (DEBUG) {
            o(msg);
        }
    }

    //打印看error
    public static void logError(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    //打印看error
    public static void logErrorO(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
            o(msg);
        }
    }

    /**
     * 记录异常日志到文件
     *
     * @param methodName 异常代码所在的方法名称
     * @param exception  异常信息
     */
    public static void oe(String methodName, Exception exception) {
        // Produces, for example, "send Exception: java.io.IOException Details:timeout CauseBy:
        // null" when there is no cause.
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append(methodName).append(" Exception: ")
                    .append(exception.getClass().getName()).append(" Details:")
                    .append(exception.getMessage()).append(" CauseBy: ")
                    .append(exception.getCause());
            LogUtils.o(builder.toString());
        }

    }

    /**
     * 输出logcat日志文件，仅限在显示debug日志的前提下才能生效。
     * 在手机的AppCan目录下
     *
     */
    public static void outputLogcatInfo(Context ctx) {
        if (DEBUG) {
            try {
                //设置写入目标文件路径
                String filePath = null;
                // A working SD card takes priority over the configured log path.
                if (BUtility.sdCardIsWork()) {//存在sdcard，输出日志到sdcard
                    filePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/AppCanDebug.log";
                } else if (!TextUtils.isEmpty(outputLogPath)) {//否则输出，到AppCan目录
                    filePath = outputLogPath + "log/AppCanDebug.log";
                } else {//无可用路径，友好提示用户
                    try {
                        Toast.makeText(ctx, "导出logcat日志失败，请联系技术支持人员！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ArrayList<String> commandList = new ArrayList<String>();
                commandList.add("logcat");
                // With -d, logcat dumps the existing buffer and exits, so waitFor returns; -f
                // names the output file.
                commandList.add("-d");//输出最新日志到终端，而不是像 tail 一样不停的打印
                commandList.add("-f");
                commandList.add(filePath);
                // waitFor blocks the calling thread until logcat finishes.
                Runtime.getRuntime().exec(
                        commandList.toArray(new String[commandList.size()])).waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
