/*
 * Stand-in for the ePass SDK's self-service calls (com.garvotor.epassself), which can't be had
 * here: a sign-in service, not rebuilt. The signed-in user's gesture and session are kept by
 * EpassAccounts; each answer comes through the listener it is handed.
 */
package com.garvotor.epassself.api;

import android.content.Context;

import com.garvotor.eaccount3.EpassAccounts;
import com.garvotor.eaccount3.EpassAccounts.Account;
import com.garvotor.epassself.callback.CommonResultByMessageListener;
import com.garvotor.epassself.callback.GetAuthTypeStatusListener;

public class EpassSelfSDK {
    private static final EpassSelfSDK INSTANCE = new EpassSelfSDK();

    public static EpassSelfSDK Builder() {
        return INSTANCE;
    }

    private static EpassAccounts s() {
        return EpassAccounts.get();
    }

    public void getAuthStatus(Context context, final GetAuthTypeStatusListener listener) {
        s().answer(context, listener::error, () -> {
            Account user = s().signedIn;
            if (user == null) {
                listener.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else {
                listener.success(false, false, user.gesture != null);
            }
        });
    }

    public void logout(Context context, final CommonResultByMessageListener listener) {
        s().answer(context, listener::error, () -> {
            if (s().signedIn == null) {
                listener.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else {
                s().signOut();
                listener.success(EpassAccounts.OK, "已退出登录");
            }
        });
    }

    public void saveGesturePassword(Context context, final String gesture, final CommonResultByMessageListener listener) {
        s().answer(context, listener::error, () -> {
            Account user = s().signedIn;
            if (user == null) {
                listener.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else {
                user.gesture = gesture;
                listener.success(EpassAccounts.OK, "手势密码已设置");
            }
        });
    }

    /** The old gesture must be the one saved. */
    public void modifyGesturePassword(Context context, final String oldGesture, final String gesture, final CommonResultByMessageListener listener) {
        s().answer(context, listener::error, () -> {
            Account user = s().signedIn;
            if (user == null) {
                listener.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else if (user.gesture == null || !user.gesture.equals(oldGesture)) {
                listener.error(EpassAccounts.WRONG_GESTURE, "原手势密码错误");
            } else {
                user.gesture = gesture;
                listener.success(EpassAccounts.OK, "手势密码已修改");
            }
        });
    }

    /** Deleting needs the saved gesture drawn once more. */
    public void deleteGesturePassword(Context context, final String gesture, final CommonResultByMessageListener listener) {
        s().answer(context, listener::error, () -> {
            Account user = s().signedIn;
            if (user == null) {
                listener.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else if (user.gesture == null || !user.gesture.equals(gesture)) {
                listener.error(EpassAccounts.WRONG_GESTURE, "手势密码错误");
            } else {
                user.gesture = null;
                listener.success(EpassAccounts.OK, "手势密码已删除");
            }
        });
    }
}
