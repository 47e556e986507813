/*
 * Stand-in for the ePass sign-in SDK's sign-in calls (com.garvotor.eaccount3), which can't be had
 * here: a sign-in service, not rebuilt. Each call is checked by EpassAccounts against what the run
 * set or sent before and answered through the callback it is handed.
 */
package com.garvotor.eaccount3.call;

import android.content.Context;

import com.garvotor.eaccount3.EpassAccounts;
import com.garvotor.eaccount3.EpassAccounts.Account;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;

public class EpassAuthSDK {
    private static final EpassAuthSDK INSTANCE = new EpassAuthSDK();

    public static EpassAuthSDK Builder() {
        return INSTANCE;
    }

    private static EpassAccounts s() {
        return EpassAccounts.get();
    }

    public void singlePasswordAuth(Context context, final String account, final String password, final SingalAuthCallBack callBack) {
        s().answer(context, callBack::error, () -> {
            Account user = s().account(account);
            if (!s().passwordRight(user, password)) {
                callBack.error(EpassAccounts.WRONG_PASSWORD, "用户名或密码错误");
                return;
            }
            s().pass(user, "password");
            callBack.signalAuthSuccess(true);
        });
    }

    public void linkPasswordAuth(Context context, final String account, final String password, final AuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            Account user = s().account(account);
            if (!s().passwordRight(user, password)) {
                callBack.error(EpassAccounts.WRONG_PASSWORD, "用户名或密码错误");
                return;
            }
            s().chainStep(user, "password", callBack);
        });
    }

    public void sendSms(Context context, final String phone, final SendSmsCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            if (s().byPhone(phone) == null) {
                callBack.error(EpassAccounts.UNKNOWN_PHONE, "手机号未注册");
                return;
            }
            s().sendSms(phone);
            callBack.getSmsSuccess(true, EpassAccounts.OK, "验证码已发送");
        });
    }

    public void singleSmsAuth(Context context, final String phone, final String code, final SingalAuthCallBack callBack) {
        s().answer(context, callBack::error, () -> {
            Account user = s().byPhone(phone);
            if (user == null || !s().smsRight(phone, code)) {
                callBack.error(EpassAccounts.WRONG_SMS_CODE, "短信验证码错误");
                return;
            }
            s().pass(user, "sms");
            callBack.signalAuthSuccess(true);
        });
    }

    public void linkSmsAuth(Context context, final String phone, final String code, final AuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            Account user = s().byPhone(phone);
            if (user == null || !s().smsRight(phone, code)) {
                callBack.error(EpassAccounts.WRONG_SMS_CODE, "短信验证码错误");
                return;
            }
            s().chainStep(user, "sms", callBack);
        });
    }

    /** Binds this device to the account signing in, with the SMS code last sent to its phone. */
    public void bindDevice(Context context, final String code, String type, final AuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            Account user = s().signedIn;
            if (user == null) {
                callBack.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else if (!s().smsRight(user.phone, code)) {
                callBack.error(EpassAccounts.WRONG_SMS_CODE, "短信验证码错误");
            } else {
                user.deviceBound = true;
                s().chainStep(user, "sms", callBack);
            }
        });
    }

    /** The device has no finger enrolled: fingerprint sign-in can't run. */
    public void frSignalAuth(Context context, final SingalAuthCallBack callBack) {
        s().answer(context, callBack::error, () -> callBack.error(EpassAccounts.NO_FINGERPRINT, "设备未录入指纹"));
    }

    public void frLinkAuth(Context context, final AuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> callBack.error(EpassAccounts.NO_FINGERPRINT, "设备未录入指纹"));
    }

    public void auxFrAuth(Context context, final AuxAuthCallBack callBack) {
        s().answer(context, callBack::error, () -> callBack.error(EpassAccounts.NO_FINGERPRINT, "设备未录入指纹"));
    }

    /** The signed-in user confirms a code another device shows (EpassAccounts.issueQrCode). */
    public void authQR(final Context context, final String qrCode, final AuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            if (s().signedIn == null) {
                callBack.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else if (!s().useQrCode(context, qrCode)) {
                callBack.error(EpassAccounts.WRONG_QR_CODE, "二维码无效或已过期");
            } else {
                callBack.doAuthSuccess("", s().authedList(), "扫码确认成功", EpassAccounts.OK);
            }
        });
    }

    /** The gesture saved for this device's user. */
    private static boolean gestureRight(String gesture, EpassAccounts.Errors errors) {
        Account user = s().deviceUser;
        if (user == null || user.gesture == null) {
            errors.error(EpassAccounts.NO_GESTURE, "未设置手势密码");
            return false;
        }
        if (!user.gesture.equals(gesture)) {
            errors.error(EpassAccounts.WRONG_GESTURE, "手势密码错误");
            return false;
        }
        return true;
    }

    public void signalGestureAuth(Context context, final String gesture, final SingalAuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            if (gestureRight(gesture, callBack::error)) {
                s().pass(s().deviceUser, "gesture");
                callBack.signalAuthSuccess(false, "认证成功", EpassAccounts.OK);
            }
        });
    }

    public void linkGestureAuth(Context context, final String gesture, final AuthCallBackByMessage callBack) {
        s().answer(context, callBack::error, () -> {
            if (gestureRight(gesture, callBack::error)) {
                s().chainStep(s().deviceUser, "gesture", callBack);
            }
        });
    }

    /** Assist: the signed-in user confirms again with the gesture; the session stays as it is. */
    public void auxGestureAuth(Context context, final String gesture, final AuxAuthCallBack callBack) {
        s().answer(context, callBack::error, () -> {
            if (s().signedIn == null) {
                callBack.error(EpassAccounts.NOT_SIGNED_IN, "未登录");
            } else if (gestureRight(gesture, callBack::error)) {
                callBack.auxAuthSuccess();
            }
        });
    }
}
