/*
 * Wraps android.util.Log behind static switches and can also append lines to a monthly log file on
 * external storage. i, w, v and d print only while isLog is set, and e prints only while
 * isErrorLog is set. o and oe also write a file copy, and outputLogcatInfo dumps the logcat buffer
 * to a file by running the logcat command.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.sytavik.wbpalmstar.base.BUtility;

/**
 * 负责打印log
 * 
 */
public class LogUtils {
	private static final String TAG = "uexDataAnalysis";
	static boolean isLog = true;//编译时改为false以屏蔽Log输出
	static boolean isLogOutput = true;//控制是否存储基础log到sdcard
	/**
	 * Starts false, so e prints nothing until code in this package sets it to true.
	 */
	static boolean isErrorLog;//控制是否输出ErrorLog

	public static void i(String tag, String msg) {
		if(isLog) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) { // 警告信息
		if(isLog) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(isLog) {
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) { // 错误信息
		if (isErrorLog) {
			Log.e(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if(isLog) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if(isLog) {
			Log.d(tag, msg);
		}
	}
	
    /*
     * 将需要存储到sd卡的日志输出
	 */
	public static void o(String logString) {
		// Always passes the message to i first, so it reaches logcat (subject to isLog) even when
		// file output is off or the card is unavailable.
		i("analysislog",logString);
		if (!isLogOutput) {
			return;
		}
		if (TextUtils.isEmpty(logString) || !BUtility.sdCardIsWork()) {
			return;
		}

		String rootPath = BUtility.getSdCardRootPath() + "widgetone/log/";
		File file_dir = new File(rootPath);
		if (!file_dir.exists()) {
      	  file_dir.mkdirs();
      	}
		// The month is not zero-padded, and each calendar month gets its own file, named from the
		// year and month joined by an underscore.
		String fileName = "analysis_log_" + getCurYearAndMonth() + ".log";
		File logFile = new File(rootPath + fileName);

		BufferedWriter writer = null;
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Opens the file in append mode. Each entry is a carriage return, a timestamp, another
			// carriage return, then the message, with no trailing newline.
			writer = new BufferedWriter(new FileWriter(logFile, true));
			writer.write("\r" + getNowTime() + "\r" + logString);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds one line from the label, the exception class, its message and its cause. A missing
	 * message or cause appears as the text null.
	 */
	public static void oe(String fun, Exception e) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(fun);
		stringBuilder.append(" Exception: ");
		stringBuilder.append(e.getClass().getName());
		stringBuilder.append(" Details:");
		stringBuilder.append(e.getMessage());
		stringBuilder.append(" CauseBy: ");
		stringBuilder.append(e.getCause());
		o(stringBuilder.toString());
	}
	
    /**
     * 将logcat日志输出到sd卡文件,返回进程退出码
     */
    public static int outputLogcatInfo(Context context){
    	// Stays 1 when the command cannot be started or the wait is interrupted.
    	int exitCode = 1;
    	try {
	    	String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppCanDebug.log";
	    	ArrayList<String> commandLine = new ArrayList<String>();
	        commandLine.add("logcat");
	        // -d makes logcat dump the current buffer and exit, which lets waitFor return; -f
	        // writes the dump to the given path.
	        commandLine.add("-d");
	        commandLine.add("-f");
	        commandLine.add(logPath);
	    	Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
	    	exitCode = process.waitFor();
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	return exitCode;
    }
	
	public static String getNowTime() {
		Time time = new Time();
		time.setToNow();

		int year = time.year;
		// Time.month counts from 0, hence the +1. No field is padded, so five past nine prints as
		// 9:5 followed by the seconds.
		int month = time.month + 1;
		int day = time.monthDay;
		int minute = time.minute;
		int hour = time.hour;
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-").append(month).append("-").append(day)
				.append(" ").append(hour).append(":").append(minute)
				.append(":").append(time.second);
		return sb.toString();
	}

	public static String getCurYearAndMonth() {
		Time time = new Time();
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("_").append(month);
		return sb.toString();
	}
	
	public static void logDebug(boolean isDebug, String msg){
        if(isDebug){
            Log.i(TAG, msg);
        }
    }
	
	public static String getLineInfo(){
		// Index 0 is this method itself, so index 1 is the frame that called getLineInfo.
		StackTraceElement elem = new Throwable().getStackTrace()[1];
		return elem.getFileName() + ": Line " + elem.getLineNumber() + ": ";
	} 
}
