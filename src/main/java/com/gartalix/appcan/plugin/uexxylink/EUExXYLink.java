/*
 * Bridges web-page calls into the NemoSDK video-call SDK and reports each outcome back to
 * JavaScript. setServerConfig builds the SDK Settings and initializes both NemoSDK and XYGlobal.
 * It must run before makeCall can succeed, because internalMakeCall checks
 * XYGlobal.isInitialized() first. login picks one of three login paths from the request JSON.
 * makeCall only stores its arguments and asks for camera and microphone permission; the call
 * starts from onRequestPermissionResult, which reads currentMakeCallParams. Every result is
 * reported twice: to the caller's numeric callback id, and to a fixed global JS function.
 */
package com.gartalix.appcan.plugin.uexxylink;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.MakeCallResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.Settings;
import com.xylink.sdk.sample.XYGlobal;
import com.xylink.sdk.sample.XyCallActivity;
import com.gartalix.appcan.plugin.uexxylink.utils.LogUtils;
import com.gartalix.appcan.plugin.uexxylink.utils.TopAlertDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

public class EUExXYLink extends EUExBase implements JSConstants {

    private static final String TAG = "EUExXYLink";

    /**
     * Request code that onRequestPermissionResult matches to tell this plugin's permission answer
     * from others.
     */
    private static final int PERMISSION_REQUEST_CODE_MAKE_CALL = 11111;
    /**
     * Holds the makeCall arguments until the permission answer arrives; each makeCall overwrites
     * it, so only the latest request is placed.
     */
    private String[] currentMakeCallParams;
    private boolean isMakingCall;

    /**
     * The cast requires the passed context to be the Application itself; any other Context throws
     * ClassCastException.
     */
    public static void onApplicationCreate(Context context) {
        Log.i(TAG, "onApplicationCreate");
        TopAlertDialogUtil.init((Application) context);
    }

    public EUExXYLink(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
    }

    @Override
    protected boolean clean() {
        return false;
    }

    // ================= call js function =================

    // JSON format {"extId":"","debugMode":false,"privateHost":""}
    public void setServerConfig(String[] params) {
        // With no arguments nothing is initialized and no callback fires.
        if (params.length < 1) {
            return;
        }

        final String jsonStr = params[0];
        LogUtils.d(TAG, "setServerConfig", jsonStr);

        // The callback id is optional here, unlike login and internalMakeCall, which require it.
        String callbackId = params.length > 1 ? params[1] : null;
        String extId = "";
        String host = "";
        boolean debug = false;
        // If the JSON fails to parse, the defaults set above stay and the SDK is still initialized
        // with an empty extId and host.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            extId = jsonObject.optString(JSON_KEY_EXT_ID, "");
            debug = jsonObject.optBoolean(JSON_KEY_DEBUG_MODE, false);
            host = jsonObject.optString(JSON_KEY_PRIVATE_HOST, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Settings nemoSettings = new Settings(extId);
        nemoSettings.setDebug(debug);
        nemoSettings.setPrivateCloudAddress(host);
        nemoSettings.setVideoMaxResolutionTx("640_360");

        // Both inits use the application context, so the SDK does not hold on to the hosting
        // page's context.
        NemoSDK.getInstance().init(mContext.getApplicationContext(), nemoSettings);
        XYGlobal.init(mContext.getApplicationContext());

        // Success is reported as soon as init returns; no SDK result is checked.
        jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(true));
        jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_SET_SERVER_CONFIG, generateResultJsonString(true));
    }

    // JSON format {"loginType":"1","displayName":"","userId":""}
    public void login(String[] params) {
        // Needs both the JSON and a callback id; otherwise it returns with no callback.
        if (params.length < 2) {
            return;
        }

        final String jsonStr = params[0];
        final String callbackId = params[1];

        // One callback object serves all three login paths. onNetworkTopologyDetectionFinished
        // only logs and reports nothing to JS.
        ConnectNemoCallback loginCallback = new ConnectNemoCallback() {

            @Override
            public void onFailed(int i) {
                LogUtils.i("login onFailed");
                jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(false));
                jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_LOGIN, generateResultJsonString(false));
            }

            @Override
            public void onSuccess(LoginResponseData loginResponseData, boolean b) {
                LogUtils.i("login onSuccess: " + loginResponseData);
                jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(true));
                jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_LOGIN, generateResultJsonString(true));
            }

            @Override
            public void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData) {
                LogUtils.i("login onNetworkTopologyDetectionFinished");
            }
        };

        // the parameters may hold a password or token, so they are not logged
        LogUtils.d(TAG, "login");

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing loginType defaults to the external-account path. optString also turns a
            // numeric 1 into "1", so numbers and strings both match. A value outside "1", "2" and
            // "3" matches no branch, so no login runs and no callback fires.
            String loginType = jsonObject.optString(JSON_KEY_LOGIN_TYPE, VALUE_LOGIN_TYPE_EXTERNAL_ACCOUNT);
            if (VALUE_LOGIN_TYPE_EXTERNAL_ACCOUNT.equals(loginType)) {
                String displayName = jsonObject.optString(JSON_KEY_DISPLAY_NAME, "");
                String id = jsonObject.optString(JSON_KEY_USER_ID, "");

                NemoSDK.getInstance().loginExternalAccount(displayName, id, loginCallback);
            } else if (VALUE_LOGIN_TYPE_XYLINK_ACCOUNT.equals(loginType)) {
                String user = jsonObject.optString(JSON_KEY_USER, "");
                String password = jsonObject.optString(JSON_KEY_PASSWORD, "");

                NemoSDK.getInstance().loginXYlinkAccount(user, password, loginCallback);
            } else if (VALUE_LOGIN_TYPE_TOKEN.equals(loginType)) {
                String user = jsonObject.optString(JSON_KEY_USER, "");
                String token = jsonObject.optString(JSON_KEY_TOKEN, "");
                NemoSDK.getInstance().loginExternalAccountByToken(user, token, loginCallback);
            }
        } catch (Exception exception) {
            // A parse error or a throwing SDK call is reported as a failure on both callback
            // channels.
            exception.printStackTrace();
            jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(false));
            jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_LOGIN, generateResultJsonString(false));
        }
    }

    // JSON format {"alertStr":""}
    public void alert(String[] params) {
        if (params.length < 1) {
            return;
        }

        final String jsonStr = params[0];
        LogUtils.d(TAG, "alert", jsonStr);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String alertStr = jsonObject.optString(JSON_KEY_ALERT_STR, "");

            // Missing alertStr shows an empty alert; this method sends no JS callback.
            TopAlertDialogUtil.show(mContext, alertStr);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // JSON format {"callNumber":"","callPass":""}
    public void makeCall(String[] params) {
        // Stored before the permission request, because the answer arrives later in
        // onRequestPermissionResult and carries no arguments.
        currentMakeCallParams = params;

        requsetPerssionsMore(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}, EUExUtil.getString("plugin_uexxylink_permission_request_hint"), PERMISSION_REQUEST_CODE_MAKE_CALL);
    }

    private void internalMakeCall(String[] params) {
        // Params can be null when a permission answer for this request code arrives with no prior
        // makeCall.
        if (params == null || params.length < 2) {
            LogUtils.e("internalMakeCall: params error");
            return;
        }
        final String jsonStr = params[0];
        final String callbackId = params[1];

        // the parameters hold the call password, so they are not logged
        LogUtils.d(TAG, "internalMakeCall");

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            final String callNumber = jsonObject.optString(JSON_KEY_CALL_NUMBER, "");
            String callPass = jsonObject.optString(JSON_KEY_CALL_PASS, "");

            // Without setServerConfig having run, XYGlobal is not initialized and the call fails
            // at once, without reaching the SDK.
            if (XYGlobal.isInitialized()) {
                NemoSDK.getInstance().makeCall(callNumber, callPass, new MakeCallResponse() {
                    @Override
                    public void onCallSuccess() {
                        LogUtils.i(TAG, "onCallSuccess go to XyCallActivity");
                        jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(true));
                        jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_MAKE_CALL, generateResultJsonString(true));

                        // The call screen opens only after JS has been told of success, with both
                        // mute extras set to true and the dialed number passed along.
                        Intent intent = new Intent(mContext, XyCallActivity.class);
                        intent.putExtra("muteAudio", true);
                        intent.putExtra("muteVideo", true);
                        intent.putExtra("number", callNumber);
                        startActivity(intent);
                    }

                    @Override
                    public void onCallFail(int error, String msg) {
                        LogUtils.e(TAG, "onCallFail, error:" + error + " msg:" + msg);

                        // 呼叫失败app关闭XyCallActivity
                        XyCallActivity.sendFinishActivityBroadcast(mContext);

                        jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(false));
                        jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_MAKE_CALL, generateResultJsonString(false));
                    }
                });

                NemoSDK.getInstance().getRecordingUri(callNumber);
            } else {
                jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(false));
                jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_MAKE_CALL, generateResultJsonString(false));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            jsCallbackJsonObjectWithCallbackId(callbackId, generateResultJsonString(false));
            jsCallbackJsonObjectWithJavascriptCode(CALLBACK_CB_MAKE_CALL, generateResultJsonString(false));
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_MAKE_CALL:
                // Any single denied permission blocks the call. An empty grantResults array leaves
                // the flag true, so the call goes ahead. On denial only a log line is written, and
                // JS gets no callback.
                boolean bAllGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        bAllGranted = false;
                    }
                }
                if (bAllGranted) {
                    internalMakeCall(currentMakeCallParams);
                } else {
                    LogUtils.e(TAG, "onRequestPermissionResult: missing permissions!");
                }
                break;
        }
    }

    // ================= inner function =================

    private String generateResultJsonString(boolean isSuccess) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            // Produces {"status":0} for success and {"status":-1} for failure.
            jsonObject.put(JSON_KEY_STATUS, isSuccess ? VALUE_STATUS_SUCCESS : VALUE_STATUS_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private void jsCallbackJsonObjectWithCallbackId(String callbackId, String jsonStr) {
        try {
            // An empty or null id skips the per-call callback; the global function callback is
            // sent separately.
            if (TextUtils.isEmpty(callbackId)) {
                return;
            }
            // The id must be a decimal integer, e.g. "3" calls callbackToJs(3, false, json);
            // non-numeric ids are logged and dropped.
            callbackToJs(Integer.parseInt(callbackId), false, jsonStr);
        } catch (NumberFormatException exception) {
            LogUtils.printExceptionStacks(TAG, "jsCallbackJsonObjectWithCallbackId", exception);
        }
    }

    private void jsCallbackJsonObjectWithJavascriptCode(String function, String jsonStr) {
        // For "uexXYLink.cbLogin" and {"status":0} this yields
        // javascript:if(uexXYLink.cbLogin){uexXYLink.cbLogin({"status":0});}. The guard skips the
        // call when the page has not defined the function.
        String js = "javascript:if(" + function + "){" + function + "(" + jsonStr + ");}";
        onCallback(js);
    }

}
