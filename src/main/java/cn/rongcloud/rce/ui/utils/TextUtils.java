/*
 * Treats null, empty, and the literal text "null" as empty.
 */
package cn.rongcloud.rce.ui.utils;

public class TextUtils {


    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str) || str.equals("null");
    }

}
