/*
 * Turns a push payload JSON into a PushDataInfo and hands it to the app's own receivers as a
 * broadcast with action "org.sytavik.push.receive", carrying the object under the "pushDataInfo"
 * extra. The ACPushNtfMessage overload only extracts the message JSON and delegates to the
 * JSONObject overload. That overload does all the mapping, returns true once the broadcast is
 * sent, and returns false if anything in the mapping throws, including a null JSONObject.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.custom.appcan.message.ACPushNtfMessage;
import cn.rongcloud.rce.lib.log.RceLog;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.push.PushDataInfo;

public class PushUtils {
    private static final String TAG = "PushUtils";

    /**
     * The message must be non-null: its JSON is fetched before any try block, so a failure here is
     * thrown to the caller instead of being turned into false.
     */
    public static boolean sendPushDataToEngine(Context context, ACPushNtfMessage message) {
        return sendPushDataToEngine(context, message.getMessageJsonObj());
    }

    public static boolean sendPushDataToEngine(Context context, JSONObject jsonObject) {
        RceLog.i(TAG, "sendPushDataToEngine: " + jsonObject);
        try {
            PushDataInfo pushDataInfo = new PushDataInfo();
            pushDataInfo.setPushDataString(jsonObject.toString());

            // Missing keys never throw here: optInt yields 0 and optString yields "", so an absent
            // badge becomes 0 and an absent appId becomes an empty string.
            pushDataInfo.setContentAvailable(jsonObject.optInt("content-available"));
            pushDataInfo.setAppId(jsonObject.optString("appId"));
            pushDataInfo.setTaskId(jsonObject.optString("taskId"));
            String title = jsonObject.optString("title");
            if (TextUtils.isEmpty(title)) {
                //title 为空时使用应用名称
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    title = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pushDataInfo.setTitle(title);
            pushDataInfo.setAlert(jsonObject.optString("alert"));
            pushDataInfo.setBadge(jsonObject.optInt("badge"));
            pushDataInfo.setTenantId(jsonObject.optString("tenantId"));
            String remindType = jsonObject.optString("remindType");
            // A comma list such as "sound,vibrate" becomes {"sound","vibrate"}; when the key is
            // absent or empty the remind type is left unset.
            if (!TextUtils.isEmpty(remindType)) {
                pushDataInfo.setRemindType(remindType.split(","));
            }
            JSONObject style = jsonObject.optJSONObject("style");
            if (style != null) {
                pushDataInfo.setIconUrl(style.optString("icon"));
                pushDataInfo.setFontColor(style.optString("rgb"));
            }
            JSONObject behavior = jsonObject.optJSONObject("behavior");
            if (behavior != null) {
                pushDataInfo.setBehavior(behavior.optString("behavior"));
            }
            Intent broadcastIntent = new Intent("org.sytavik.push.receive");
            Bundle bundle = new Bundle();
            bundle.putSerializable("pushDataInfo", pushDataInfo);
            broadcastIntent.putExtras(bundle);
            // Restricting the intent to this package keeps the broadcast from reaching receivers
            // in other apps.
            broadcastIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadcastIntent);
            return true;
        } catch (Exception e) {
            RceLog.e(TAG, "ERROR format ACPushNtfMessage!!!");
            e.printStackTrace();
        }
        return false;
    }
}
