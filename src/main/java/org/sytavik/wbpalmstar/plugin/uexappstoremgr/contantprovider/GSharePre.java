/*
 * Lazily created single wrapper around the private "user_info" preferences, holding one editor for
 * writes; the first context passed to get is the one kept.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.contantprovider;

import android.content.Context;
import android.content.SharedPreferences;

public class GSharePre {
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;
    static final String SP_NAME = "user_info";
    static final String TOKEN = "token";
    static final String USER_NAME = "user_name";
    static final String USER_PSW = "user_psw";

    private GSharePre(Context context) {
        mSharedPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
    }

    private static GSharePre instance;

    public static GSharePre get(Context context) {
        if (null == instance)
            instance = new GSharePre(context);
        return instance;
    }

    public void put(String key, Object value) {
        // Every value is stored as a string, so null is saved as "null" and 5 as "5"; apply writes
        // to disk in the background.
        mEditor.putString(key, String.valueOf(value));
        mEditor.apply();
    }

    /**
     * Getters return null when the key was never stored.
     */
    public String getUserName() {
        return mSharedPref.getString(USER_NAME, null);
    }

    public String getUserPsw() {
        return mSharedPref.getString(USER_PSW, null);
    }

    public String getToken() {
        return mSharedPref.getString(TOKEN, null);
    }
}
