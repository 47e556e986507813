/*
 * Handles broadcasts, but acts only on the message-arrived push action: it reads the string extra
 * "pushData", parses it as JSON and hands the object to PushUtils.sendPushDataToEngine. Other
 * actions, empty data and malformed JSON are all dropped.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rce.ui.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.utils.PushUtils;

public class ACPushHandlerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null) {
			return;
		}
		
		String act = intent.getAction();
		
		// Putting the constant first means a null action simply fails the test instead of
		// throwing.
		if ("io.appcan.deliver.push.intent.MESSAGE_ARRIVED".equals(act)) {
			String pushData = intent.getStringExtra("pushData");
			if (!TextUtils.isEmpty(pushData)) {
				try {
					JSONObject dataObj = new JSONObject(pushData);
					PushUtils.sendPushDataToEngine(context, dataObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
