/*
 * Static helpers that read, write and delete key-value pairs in a named SharedPreferences file.
 * Each call opens the file by name with the same mode flags. Every write commits synchronously, so
 * the value is stored when the method returns and the calling thread waits for it. All writers
 * except putInt skip empty keys, and the array writers commit once per element. SafetyVerify reads
 * the file "app" for the total usage time and the erase flag.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

/**
 * App 共享数据工具类
 */
public class SharedPrefUtils {

    // 写操作New SharedPreferences 数据类型
    private static final int sharedPrefModel = Context.MODE_PRIVATE
            | Context.MODE_MULTI_PROCESS;

    // 保存String类型的数据
    public static void putString(Context context, String sharedPrefName, String key, String value) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        if (!TextUtils.isEmpty(key)) {
            // commit writes synchronously; its boolean result is not checked.
            sharePref.edit().putString(key, value).commit();
        }
    }

    // 保存String类型的数据(数组类型)
    public static void putStringArray(Context context, String sharedPrefName,
            String[] keyArray, String[] valueArray) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        // keyArray drives the loop, so valueArray must be at least as long; a shorter one throws
        // ArrayIndexOutOfBoundsException. Each pair gets its own edit and commit, so a failure
        // partway leaves the earlier pairs stored. An empty key is skipped together with its
        // value.
        for (int i = 0; i < keyArray.length; i++) {
            if (!TextUtils.isEmpty(keyArray[i])) {
                sharePref.edit().putString(keyArray[i], valueArray[i]).commit();
            }
        }
    }

    // 保存Int类型的数据
    public static void putInt(Context context, String sharedPrefName,
            String key, int value) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        // No key check here, unlike putString, putLong and putBoolean.
        sharePref.edit().putInt(key, value).commit();
    }

    // 保存Int类型的数据(数组类型)
    public static void putIntArray(Context context, String sharedPrefName,
            String[] keyArray, int[] valueArray) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        // Same rules as putStringArray: valueArray must be at least as long as keyArray, and each
        // stored pair is committed on its own.
        for (int i = 0; i < keyArray.length; i++) {
            if (!TextUtils.isEmpty(keyArray[i])) {
                sharePref.edit().putInt(keyArray[i], valueArray[i]).commit();
            }
        }
    }

    // 保存Long类型的数据
    public static void putLong(Context context, String sharedPrefName,
            String key, Long value) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        if (!TextUtils.isEmpty(key)) {
            // value is a boxed Long unboxed by putLong, so passing null throws
            // NullPointerException.
            sharePref.edit().putLong(key, value).commit();
        }
    }

    // 保存boolean类型的数据
    public static void putBoolean(Context context, String sharedPrefName,
            String key, Boolean value) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        if (!TextUtils.isEmpty(key)) {
            // value is a boxed Boolean unboxed by putBoolean, so passing null throws
            // NullPointerException.
            sharePref.edit().putBoolean(key, value).commit();
        }
    }

    // 获取String类型的数据
    public static String getString(Context context, String sharedPrefName,
            String key) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);

        // A missing key comes back as an empty string, not null.
        return sharePref.getString(key, "");
    }

    // 获取String类型的数据
    public static String getString(Context context, String sharedPrefName,
            String key, String defValue) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);

        return sharePref.getString(key, defValue);
    }

    // 获取boolean类型的数据
    public static boolean getBoolean(Context context, String sharedPrefName,
            String key, boolean defValue) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        return sharePref.getBoolean(key, defValue);
    }

    // 获取Long类型的数据
    public static long getLong(Context context, String sharedPrefName,
            String key, long defValue) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        // A key stored under a different type throws ClassCastException rather than returning
        // defValue; the same holds for the other typed getters.
        return sharePref.getLong(key, defValue);
    }

    // 获取Int类型的数据
    public static int getInt(Context context, String sharedPrefName,
            String key, int defValue) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        return sharePref.getInt(key, defValue);
    }

    // 删除共享文件中的key值的数据
    public static void remove(Context context, String sharedPrefName, String key) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.remove(key);
        // A missing key leaves the file unchanged, but the commit still runs.
        editor.commit();
    }

    // 删除共享文件中的所有数据
    public static void clear(Context context, String sharedPrefName) {
        SharedPreferences sharePref = context.getSharedPreferences(
                sharedPrefName, sharedPrefModel);
        SharedPreferences.Editor editor = sharePref.edit();
        // Empties the whole named file, not just one key.
        editor.clear();
        editor.commit();
    }

    // 获取指定共享文件中保存的所有数据
    public static Map<String, String> getAll(Context context,
            String sharedPrefName) {
        SharedPreferences sp = context.getSharedPreferences(sharedPrefName,
                sharedPrefModel);
        // The cast is unchecked, so values written by putInt, putLong or putBoolean stay boxed
        // numbers or booleans in the map. Reading one of them as a String throws
        // ClassCastException in the caller.
        return (Map<String, String>) sp.getAll();
    }
}
