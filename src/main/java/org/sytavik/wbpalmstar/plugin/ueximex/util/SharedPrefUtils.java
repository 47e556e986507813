/*
 * Static helpers that read and write Android SharedPreferences, opening the file named by preName
 * on every call and keeping no state of their own. The put methods skip null or empty keys and
 * commit synchronously. The getters return the stored value or a fallback.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SharedPrefUtils {

	// With multi-process mode, getSharedPreferences checks the file on disk for changes made by
	// other processes, even when this process has already loaded it.
	private static final int SHAREDPREF_MODE = Context.MODE_MULTI_PROCESS;

	public static void putString(Context context, String preName, String key,
			String value) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		if (!TextUtils.isEmpty(key)) {
			// commit writes to disk before returning, so a getString right after this call sees
			// the new value.
			pref.edit().putString(key, value).commit();
		}
	}

	public static void putStringArray(Context context, String preName,
			String[] keys, String[] values) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		// values must be at least as long as keys, or the loop throws
		// ArrayIndexOutOfBoundsException. Each pair gets its own commit, so pairs before a failing
		// index stay saved. An empty key still uses up its index: keys {"a","","b"} store
		// values[0] and values[2].
		for (int i = 0; i < keys.length; i++) {
			if (!TextUtils.isEmpty(keys[i])) {
				pref.edit().putString(keys[i], values[i]).commit();
			}
		}
	}

	public static void putIntArray(Context context, String preName,
			String[] keys, int[] values) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		for (int i = 0; i < keys.length; i++) {
			if (!TextUtils.isEmpty(keys[i])) {
				pref.edit().putInt(keys[i], values[i]).commit();
			}
		}
	}

	public static void putLong(Context context, String preName, String key,
			Long value) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		if (!TextUtils.isEmpty(key)) {
			// value is unboxed here, so a null Long throws NullPointerException. putBoolean
			// behaves the same way.
			pref.edit().putLong(key, value).commit();
		}
	}

	public static void putBoolean(Context context, String preName, String key,
			Boolean value) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		if (!TextUtils.isEmpty(key)) {
			pref.edit().putBoolean(key, value).commit();
		}
	}

	public static String getString(Context context, String preName, String key) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		// A missing key gives "" rather than null.
		return pref.getString(key, "");
	}

	public static String getString(Context context, String preName, String key,
			String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		return pref.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String preName,
			String key, boolean defValue) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		return pref.getBoolean(key, defValue);
	}

	public static long getLong(Context context, String preName, String key,
			long defValue) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		return pref.getLong(key, defValue);
	}
	
	public static int getInt(Context context, String preName,
			String key, int defValue) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		return pref.getInt(key, defValue);
	}

	public static void remove(Context context, String preName, String key) {
		SharedPreferences pre = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		Editor editor = pre.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void clear(Context context, String preName) {
		SharedPreferences pre = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		Editor editor = pre.edit();
		editor.clear();
		editor.commit();
	}

	public static Map<String, String> getAll(Context context, String preName) {
		SharedPreferences pref = context.getSharedPreferences(preName,
				SHAREDPREF_MODE);
		// The map holds whatever types were stored. Entries written by putLong or putBoolean come
		// back as Long or Boolean, and they fail with ClassCastException only when read as String.
		return (Map<String, String>) pref.getAll();
	}

}
