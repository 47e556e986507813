/*
 * Keeps the app's unread count in shared preferences and forwards it to a manufacturer-specific
 * launcher badge handler. init must run first: it opens the preferences and picks a handler for
 * Huawei, vivo, Samsung or HTC devices, leaving none for other makers. Before init, updates do
 * nothing, because both the handler and the editor are still null.
 */
package cn.rongcloud.rce.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.rong.common.RLog;

public class BadgeHandler implements IBadgeHandler {
    private static final String TAG = BadgeHandler.class.getSimpleName();
    private static IBadgeHandler badgeHandler;
    /**
     * Static, so the values set by init are shared with the singleton instance.
     */
    private static SharedPreferences sp;
    public static final String UNREAD_COUNT = "unread_count";
    public static final String TOTAL_UNREAD_COUNT = "total_unread_count";
    private static SharedPreferences.Editor editor;
    private static class SingletonHolder {
        static BadgeHandler INSTANCE = new BadgeHandler();
    }

    private BadgeHandler() {
    }

    public static BadgeHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void init(Context context) {
        // The preference file is named by TOTAL_UNREAD_COUNT, while the count itself is stored
        // under the UNREAD_COUNT key.
        sp = context.getSharedPreferences(TOTAL_UNREAD_COUNT, Context.MODE_PRIVATE);
        editor = sp.edit();
        RLog.d(TAG,"Build.MANUFACTURER: "+ Build.MANUFACTURER);
        // Manufacturer names are matched case-insensitively. The first match wins, and an unlisted
        // maker keeps a null handler, so only the stored count is updated.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            badgeHandler = new HuaweiBadgeHandler(context);
            return;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            badgeHandler = new VivoBadgeHandler(context);
            return;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            badgeHandler = new SamsungBadgeHandler(context);
            return;
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
            badgeHandler = new HtcBadgeHandler(context);
            return;
        }
    }

    @Override
    public void updateBadgeCount(int count) {
        RLog.d(TAG,"should updateBadgeCount "+count);
        if (badgeHandler != null) {
            RLog.d(TAG,"updateBadgeCount "+count);
            badgeHandler.updateBadgeCount(count);
        }
        if(editor!=null){
            editor.putInt(UNREAD_COUNT, count);
            editor.commit();
        }
    }

    /**
     * Reads the stored count, adds one and stores it, then passes the new value on to
     * updateBadgeCount. For example, a stored 4 becomes 5 and the badge is set to 5.
     */
    public void updatePushMessageCount() {
        if(editor!=null){
            int count = sp.getInt(UNREAD_COUNT, 0);
            count = count + 1;
            editor.putInt(UNREAD_COUNT, count);
            editor.commit();
            updateBadgeCount(count);
        }
    }
}
