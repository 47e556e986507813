/*
 * Small helpers over JSON text using org.json: add a key only when it is absent, read one value as
 * a string, or flatten an object into a string map. Each one parses the text again and catches
 * errors, printing the stack trace. On failure they fall back to the input, an empty string, or an
 * empty or partial map.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * 在json格式的string中添加新的属性(如果key已存在，则不添加)
     * @param jsonStr
     * @param key
     * @param value
     * @return
     */
    public static String putString(String jsonStr,String key,String value){
        
        JSONObject tmpJSONObject = null;
        
        try {
            // Empty or null input starts a new object, so putString("", "b", "2") yields
            // {"b":"2"}. An existing key keeps its value: with {"a":"1"}, "a" and "2" the result
            // is still {"a":"1"}.
            if (!TextUtils.isEmpty(jsonStr)) {
                tmpJSONObject = new JSONObject(jsonStr);
            }else{
                tmpJSONObject = new JSONObject();
            }
            if(!tmpJSONObject.has(key)){
                tmpJSONObject.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // tmpJSONObject is still null only when parsing failed, so malformed input comes back
            // unchanged. A failure after parsing returns the parsed object without the new key.
            if (tmpJSONObject == null) {
                return jsonStr;
            }
        }
        return tmpJSONObject.toString();
    }
    
    /**
     * 获取json格式的string中的指定key值对应的value,如果Key不存在返回空串
     * @param jsonStr
     * @param key
     * @return
     */
    public static String getString(String jsonStr,String key) {
        
        String result =  "";
        
        JSONObject tmpJSONObject;
        try {
            tmpJSONObject = new JSONObject(jsonStr);
            // optString gives "" for a missing key and the text form of a non-string value, so 5
            // becomes "5". Malformed input leaves result as "".
            result = tmpJSONObject.optString(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
   
        return result;
    }
    
    /**
     * 将JsonStr转换成Map对象
     * @param extraStr
     * @return
     */
    public static Map<String, String> jsonStrToMap(String extraStr){
        Map<String, String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(extraStr)){
            try {
                // A failure on any key stops the loop but keeps the pairs already copied.
                // getString turns numbers and nested values into text.
                JSONObject jsonObj = new JSONObject(extraStr);
                Iterator<?> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jsonObj.getString(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       return map;
    }
    
}
