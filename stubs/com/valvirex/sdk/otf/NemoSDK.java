package com.valvirex.sdk.otf;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the video-call SDK (a device and service, not in the tree). It keeps its settings
 * and who is logged in, and answers through the callbacks it is handed: a login needs init with an
 * enterprise id and a non-empty account and secret; a call needs a login and a number. It makes
 * no real call and records nothing.
 */
public class NemoSDK {

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_BAD_ACCOUNT = 2;
    public static final int ERROR_NOT_LOGGED_IN = 3;
    public static final int ERROR_NO_NUMBER = 4;

    private static final NemoSDK sInstance = new NemoSDK();

    private Settings mSettings;
    private String mUserId;

    public static NemoSDK getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, Settings settings) {
        mSettings = settings;
        mUserId = null;
    }

    public void loginExternalAccount(String displayName, String userId, ConnectNemoCallback callback) {
        login(userId, userId, displayName, callback);
    }

    public void loginXYlinkAccount(String account, String password, ConnectNemoCallback callback) {
        login(account, password, account, callback);
    }

    public void loginExternalAccountByToken(String userId, String token, ConnectNemoCallback callback) {
        login(userId, token, userId, callback);
    }

    private void login(String userId, String secret, String displayName, ConnectNemoCallback callback) {
        synchronized (this) {
            if (mSettings == null || TextUtils.isEmpty(mSettings.extId)) {
                callback.onFailed(ERROR_NOT_INITIALIZED);
                return;
            }
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(secret)) {
                callback.onFailed(ERROR_BAD_ACCOUNT);
                return;
            }
            mUserId = userId;
        }
        LoginResponseData data = new LoginResponseData(userId, displayName);
        callback.onSuccess(data, false);
        callback.onNetworkTopologyDetectionFinished(data);
    }

    public void makeCall(String number, String password, MakeCallResponse response) {
        if (mUserId == null) {
            response.onCallFail(ERROR_NOT_LOGGED_IN, "not logged in");
        } else if (TextUtils.isEmpty(number)) {
            response.onCallFail(ERROR_NO_NUMBER, "no number");
        } else {
            response.onCallSuccess();
        }
    }

    /** Where the recording of a call to number is kept: the stand-in records none. */
    public String getRecordingUri(String number) {
        return null;
    }
}
