/*
 * Converts RongIM and Rce error codes into the same JSON string shape, {"errorCode": value,
 * "errorMsg": message}, so errors from both SDKs reach callers alike.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce;

import cn.rongcloud.rce.lib.RceErrorCode;

import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RceToJsonUtils {
    public static String parseErrorCode(RongIMClient.ErrorCode errorCode) {
        JSONObject jsonObject = new JSONObject();
        // A null code yields "{}" rather than null, so callers always get parseable JSON.
        if(errorCode!=null){
            try {
                jsonObject.put("errorCode", errorCode.getValue());
                jsonObject.put("errorMsg", errorCode.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static String parseRceErrorCode(RceErrorCode errorCode) {
        JSONObject jsonObject = new JSONObject();
        // Same null rule as the RongIM variant: the result is "{}".
        if(errorCode!=null){
            try {
                jsonObject.put("errorCode", errorCode.getValue());
                jsonObject.put("errorMsg", errorCode.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

}
