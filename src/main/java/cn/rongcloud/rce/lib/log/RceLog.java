/*
 * Wraps android.util.Log behind one static switch: while DEBUG is true each call is forwarded at
 * its level, and once setDebug(false) runs every call is dropped.
 */
package cn.rongcloud.rce.lib.log;

import android.util.Log;

public class RceLog {
	private static boolean              DEBUG                           = true;

	public static void setDebug(boolean value) {
		DEBUG = value;
	}

	public static void i(String tag, String msg) {
		log(tag, msg, 'i');
	}

	public static void w(String tag, String msg) {
		log(tag, msg, 'w');
	}

	public static void d(String tag, String msg) {
		log(tag, msg, 'd');
	}

	public static void e(String tag, String msg) {
		log(tag, msg, 'e');
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (RceLog.DEBUG) {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * The tag is wrapped as "RceLog [tag]", and any level char other than e, w, d or i falls
	 * through to verbose. The three-argument e skips this wrapping and passes the tag unchanged.
	 */
	private static void log(String tag, String msg, char level) {
		String interalTag = "RceLog [" + tag + "]";
		if (RceLog.DEBUG) {
			if ('e' == level) {
				Log.e(interalTag, msg);
			} else if ('w' == level) {
				Log.w(interalTag, msg);
			} else if ('d' == level) {
				Log.d(interalTag, msg);
			} else if ('i' == level) {
				Log.i(interalTag, msg);
			} else {
				Log.v(interalTag, msg);
			}
		}
	}
}
