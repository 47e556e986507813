/*
 * Turns any object into an org.json JSONObject by serialising it with Gson and parsing the text
 * again. It returns null when Gson's output is not a JSON object, for example for a String or a
 * list.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 *
 */
public class JsonUtils {

	/**
	 * 将对象转换为json
	 * 
	 * @param obj
	 *            任意种对象
	 * @return
	 */
	public static JSONObject Obj2Json(Object obj) {
		JSONObject json = null;
		Gson gson = new Gson();
		String jsonstr = gson.toJson(obj);
		try {
			json = new JSONObject(jsonstr);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
