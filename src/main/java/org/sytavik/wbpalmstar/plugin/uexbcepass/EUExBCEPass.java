/*
 * Connects a web page's script calls to an identity-verification SDK. Each public action takes a
 * string array: the first element is a JSON parameter string and the second is a numeric callback
 * id. The action calls the matching SDK operation and turns the SDK's listener callback into a
 * JSON object that it hands to callbackToJs. init configures the shared base SDK object with app
 * id, server address, keys and flags; it reads one element only and sends no reply. Password, SMS,
 * fingerprint and QR actions call the SDK directly, while gesture actions open GestureLockActivity
 * for a result and answer from onActivityResult. No per-call state is kept in fields: the callback
 * id is captured by each anonymous listener or, for gestures, carried in intent extras and read
 * back from the result data.
 */
package org.sytavik.wbpalmstar.plugin.uexbcepass;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvotor.eaccount3.call.EpassAuthSDK;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassself.api.EpassSelfSDK;
import com.garvotor.epassself.callback.CommonResultByMessageListener;
import com.garvotor.epassself.callback.GetAuthTypeStatusListener;
import com.garvotor.epasswork.EpassWorkSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexbcepass.lib.GestureLockActivity;

public class EUExBCEPass extends EUExBase {
    private static final String TAG = "EUExBCEPass";

    public EUExBCEPass(Context context, EBrowserView view) {
        super(context, view);
    }

    @Override
    protected boolean clean() {
        return false;
    }

    /**
     * Reads the JSON in parm[0]. The four required keys (appId, operator, baseUrl, authKey) are
     * read before the builder is touched, so if one is missing the SDK is never initialised and
     * only a stack trace is printed. Every other setting sits in its own try, so a missing or
     * unparsable key skips only that setter and the settings after it still apply.
     */
    public void init(String[] parm) {
        // Only one element is needed here, because init reports nothing back and so takes no
        // callback id; an empty array returns without any work.
        if (parm.length < 1) {
            return;
        }
        BDebug.i(TAG, "EUExBCEPass init");
        String params = parm[0];
        try {

            // JSONObject.getString throws JSONException for an absent key, which is what makes the
            // next four keys mandatory: the outer catch ends the whole setup.
            JSONObject json = new JSONObject(params);
            String appId = json.getString("appId");
            String operator = json.getString("operator");
            String baseUrl = json.getString("baseUrl");
            String authKey = json.getString("authKey");
            // Every setter below acts on this one object, which init is given the application
            // context for rather than the plugin's own mContext.
            EpassBaseSDK epassSDK = EpassBaseSDK.Builder().init(mContext.getApplicationContext());

            //关闭log输出
            epassSDK.logEnable(false);

            //应用的ID
            epassSDK.setAppID(appId);

            // Operator and authKey come from the required keys, so by this point they are always
            // present and set without a guard.
            epassSDK.setOperator(operator);

            //服务端基础地址
            epassSDK.setBaseUrl(baseUrl);

            epassSDK.setAuthKey(authKey);

            // The encryption flag and its key share one try block. If isEncrypt is present but
            // encryptKey is missing, the flag has already been applied when getString throws, and
            // no key is set.
            try {
                //是否开启加密
                boolean isEncrypt = Boolean.parseBoolean(json.getString("isEncrypt"));
                // Boolean.parseBoolean is true only for the text "true" in any letter case; "1",
                // "yes" or "" all give false. Because org.json's getString turns a JSON boolean
                // into its text, both true and "true" in the parameters work.
                epassSDK.isEncrypt(isEncrypt);
                String encryptKey = json.getString("encryptKey");
                epassSDK.setEncryptKey(encryptKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same pairing as encryption: isSign is applied before signContent is read, so a
            // missing signContent leaves the sign flag set with no sign content passed to the SDK.
            try {
                //是否签名
                boolean isSign = Boolean.parseBoolean(json.getString("isSign"));
                epassSDK.isSign(isSign);
                String signContent = json.getString("signContent");
                epassSDK.setSign(signContent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // From here each flag has its own try, so an absent isCheckSession does not stop the
            // anti-brushing, reinstall or root flags that follow.
            try {
                //是否开启检查session
                boolean isCheckSession = Boolean.parseBoolean(json.getString("isCheckSession"));
                epassSDK.isCheckSession(isCheckSession);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //是否开启防刷逻辑
                boolean isBrushMachine = Boolean.parseBoolean(json.getString("isBrushMachine"));
                epassSDK.isBrushMachine(isBrushMachine);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //是否开启重装APP校验
                boolean isCheckReInstall = Boolean.parseBoolean(json.getString("isCheckReInstall"));
                epassSDK.isCheckReInstall(isCheckReInstall);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //是否开启root检测
                boolean isCheckRoot = Boolean.parseBoolean(json.getString("isCheckRoot"));
                epassSDK.isCheckRoot(isCheckRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置授权类型
            try {
                // Only the exact string "1" selects the offline type; any other value, such as "0"
                // or "2", selects online. Only a missing key leaves setAuthType uncalled.
                String authType = json.getString("authType");
                if ("1".equals(authType)) {
                    epassSDK.setAuthType("global_auth_type_offline");
                } else {
                    epassSDK.setAuthType("global_auth_type_online");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置网络请求的超时时长
            try {
                // Integer.parseInt rejects decimals and blanks: "30.5" throws
                // NumberFormatException, which is printed and leaves the timeout setter uncalled.
                // A JSON number 30 reaches here as the text "30" through getString and parses
                // normally.
                int httpRequestTimeout = Integer.parseInt(json.getString("httpRequestTimeout"));
                epassSDK.setHttpRequestTimeOut(httpRequestTimeout);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置声纹验证的时长
            try {
                // Parsed the same way as the timeout; a non-integer value skips only this setter.
                int audioAuthTime = Integer.parseInt(json.getString("audioAuthTime"));
                epassSDK.setAudioAuthTime(audioAuthTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置声纹验证的类型
            try {
                String audioAuthType = json.getString("audioAuthType");
                // Same mapping rule as authType: "1" picks the strict audio type and any other
                // present value picks normal.
                if ("1".equals(audioAuthType)) {
                    epassSDK.setAudioAuthType("audio_type_strict");
                } else {
                    epassSDK.setAudioAuthType("audio_type_normal");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //声纹采集次数
            try {
                // The voice and face counts below are parsed like the timeout, each in its own
                // try.
                int voiceRegCount = Integer.parseInt(json.getString("voiceRegCount"));
                epassSDK.setVoiceRegCount(voiceRegCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //人脸采集次数
            try {
                int faceRegCount = Integer.parseInt(json.getString("faceRegCount"));
                epassSDK.setFaceRegCount(faceRegCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The two QR settings are independent: a missing prefix does not undo a key that was
            // already set, and the reverse holds too.
            try {
                //二维码解密密钥
                String qrDecryptKey = json.getString("qrDecryptKey");
                epassSDK.setQrDecryptKey(qrDecryptKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //二维码密钥前缀
                String qrDecryptPrefix = json.getString("qrDecryptPrefix");
                epassSDK.setQrDecryptPrefix(qrDecryptPrefix);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Reached when parm[0] is not valid JSON or a required key is absent. Setup stops
            // there and the page is told nothing, because init has no callback.
            e.printStackTrace();
        }
    }

    /**
     * Runs a single password check. With fewer than two elements it returns with no reply at all.
     * A bad parameter string instead replies through the catch with isSuccess "0", a fixed error
     * code and the exception's message.
     */
    public void authOnceWithPassword(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authOnceWithPassword ");
        String params = parm[0];
        // Declared final so the anonymous listener can capture it; the listener, not this method,
        // sends the normal reply.
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            String account = json.getString("account");
            String password = json.getString("password");

            // The SDK's boolean is passed through unchanged, so a check that ran but failed
            // reports "0" with empty errorCode and errorMessage rather than going through error.
            EpassAuthSDK.Builder().singlePasswordAuth(mContext, account, password, new SingalAuthCallBack() {
                @Override
                public void signalAuthSuccess(boolean isAuthentication) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(isAuthentication, "", ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, errNo, errMsg));
                }
            });
        } catch (Exception e) {
            // Covers invalid JSON and a missing account or password key; getString throws before
            // the SDK is called, so exactly one reply is sent on this path.
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Chain variant of the password check. The SDK can answer in three ways and each is mapped to
     * the chain shape, which adds authList, authedList and a needBindDevice flag.
     */
    public void authChainWithPassword(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authChainWithPassword ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            String account = json.getString("account");
            String password = json.getString("password");

            EpassAuthSDK.Builder().linkPasswordAuth(mContext, account, password, new AuthCallBackByMessage() {
                @Override
                public void doAuthSuccess(String AuthList, String AuthedList, String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(true, false, errMsg, errNo, AuthList, AuthedList));
                }

                @Override
                public void needBindDevice(String errNo, String errMsg, String type) {
                    // isSuccess is "0" here as on error, but needBindDevice is true, which is how
                    // the page can tell this case apart from a plain failure.
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, true, type, errMsg, errNo, ""));

                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, errNo, errMsg, "", ""));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }

    }

    /**
     * Asks the SDK to send an SMS code to phoneNum and replies in the once shape. The success
     * branch always reports "1" and carries the SDK's errNo and errMsg as errorCode and
     * errorMessage.
     */
    public void sendSms(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "sendSms ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            // phoneNum is the only key read; if it is missing, the catch answers with "0" and the
            // SDK is never called.
            String phoneNum = json.getString("phoneNum");
            EpassAuthSDK.Builder().sendSms(mContext, phoneNum, new SendSmsCallBackByMessage() {
                @Override
                public void getSmsSuccess(boolean isSmsRandOK, String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(true, errNo, errMsg));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, errNo, errMsg));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Same flow and reply shape as authOnceWithPassword, with phoneNum and smsCode as the two
     * required keys.
     */
    public void authOnceWithSms(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authOnceWithSms ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            String phoneNum = json.getString("phoneNum");
            String smsCode = json.getString("smsCode");
            EpassAuthSDK.Builder().singleSmsAuth(mContext, phoneNum, smsCode, new SingalAuthCallBack() {
                @Override
                public void signalAuthSuccess(boolean isAuthentication) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(isAuthentication, "", ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, errNo, errMsg));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Same three-way chain mapping as authChainWithPassword, with phoneNum and smsCode as the two
     * required keys.
     */
    public void authChainWithSms(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authChainWithSms ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            String phoneNum = json.getString("phoneNum");
            String smsCode = json.getString("smsCode");
            EpassAuthSDK.Builder().linkSmsAuth(mContext, phoneNum, smsCode, new AuthCallBackByMessage() {
                @Override
                public void doAuthSuccess(String AuthList, String AuthedList, String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(true, false, errMsg, errNo, AuthList, AuthedList));
                }

                @Override
                public void needBindDevice(String errNo, String errMsg, String type) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, true, type, errMsg, errNo, ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, errNo, errMsg, "", ""));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }

    }

    /**
     * Binds the device using smsCode and deviceBindType. The answer comes through the same
     * three-way chain listener, so this call can itself report needBindDevice.
     */
    public void bindDeviceWithSms(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "bindDeviceWithSms ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            String smsCode = json.getString("smsCode");
            String type = json.getString("deviceBindType");
            EpassAuthSDK.Builder().bindDevice(mContext, smsCode, type, new AuthCallBackByMessage() {
                @Override
                public void doAuthSuccess(String AuthList, String AuthedList, String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(true, false, errMsg, errNo, AuthList, AuthedList));

                }

                @Override
                public void needBindDevice(String errNo, String errMsg, String type) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, true, type, errMsg, errNo, ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, errNo, errMsg, "", ""));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }

    }

    /**
     * No parameters are needed, but two elements are still required because parm[1] holds the
     * callback id; parm[0] is never parsed. Replies use the three-argument
     * callbackWithJsFuncIdStr, so each reply also states its needKeepalive flag.
     */
    public void authOnceWithFingerPrint(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authOnceWithFingerPrint ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            EpassAuthSDK.Builder().frSignalAuth(mContext, new SingalAuthCallBack() {
                @Override
                public void signalAuthSuccess(boolean isAuthentication) {
                    // needKeepalive is the negation of the outcome: true when the fingerprint
                    // check fails and false when it succeeds.
                    callbackWithJsFuncIdStr(callbackIdStr, !isAuthentication, generateAuthOnceResult(isAuthentication, "", ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, true, generateAuthOnceResult(false, errNo, errMsg));
                }
            });
        } catch (Exception e) {
            // Only a throw from frSignalAuth itself lands here, since nothing is parsed; this path
            // sends needKeepalive false.
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Of the three chain callbacks, only the error branch sets needKeepalive to true; success and
     * needBindDevice replies go through the two-argument form with false.
     */
    public void authChainWithFingerPrint(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authChainWithFingerPrint ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            EpassAuthSDK.Builder().frLinkAuth(mContext, new AuthCallBackByMessage() {
                @Override
                public void doAuthSuccess(String AuthList, String AuthedList, String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(true, false, errMsg, errNo, AuthList, AuthedList));
                }

                @Override
                public void needBindDevice(String errNo, String errMsg, String type) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, true, type, errMsg, errNo, ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, true, generateAuthChainResult(false, false, errNo, errMsg, "", ""));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }

    }

    /**
     * Assist check with no result lists: success always replies "1" with empty code and message,
     * and errors reply with needKeepalive true.
     */
    public void authAssistWithFingerPrint(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authAssistWithFingerPrint ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            EpassAuthSDK.Builder().auxFrAuth(mContext, new AuxAuthCallBack() {
                @Override
                public void auxAuthSuccess() {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(true, "", ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, true, generateAuthOnceResult(false, errNo, errMsg));

                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Nothing is answered here when the launch works. The gesture screen is started and the reply
     * comes later from onActivityResult under REQUEST_CODE_AUTH_ONCE_GESTURE. The catch only sees
     * failures in building or starting the intent.
     */
    public void authOnceWithGesture(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authOnceWithGesture ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            // The request code also becomes the into_auth_mode extra, so one value tells both the
            // activity and onActivityResult which flow is running.
            int requesetCode = GestureLockActivity.REQUEST_CODE_AUTH_ONCE_GESTURE;
            startGestureActivityGetPassword(false, requesetCode, "auth", callbackIdStr);
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Same launch as authOnceWithGesture under the chain request code. Its catch replies in the
     * chain shape, which matches the shape onActivityResult builds for this code.
     */
    public void authChainWithGesture(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authChainWithGesture ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            int requesetCode = GestureLockActivity.REQUEST_CODE_AUTH_CHAIN_GESTURE;
            startGestureActivityGetPassword(false, requesetCode, "auth", callbackIdStr);
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }
    }

    /**
     * Assist launch under its own request code; onActivityResult answers it in the once shape, as
     * this catch does.
     */
    public void authAssistWithGesture(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authAssistWithGesture ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            int requesetCode = GestureLockActivity.REQUEST_CODE_AUTH_ASSIST_GESTURE;
            startGestureActivityGetPassword(false, requesetCode, "auth", callbackIdStr);
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen in "add" mode; the outcome returns under REQUEST_CODE_SAVE_GESTURE and is
     * reported in the once shape.
     */
    public void saveGesturePassword(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "saveGesturePassword ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            int requesetCode = GestureLockActivity.REQUEST_CODE_SAVE_GESTURE;
            startGestureActivityGetPassword(false, requesetCode, "add", callbackIdStr);
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Opens the screen in "modify" mode; the result branch for this code is shared with deletion.
     */
    public void modifyGesturePassword(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "modifyGesturePassword ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            int requesetCode = GestureLockActivity.REQUEST_CODE_MODIFY_GESTURE;
            startGestureActivityGetPassword(false, requesetCode, "modify", callbackIdStr);
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "auth" mode as a plain check; the only difference from authOnceWithGesture is
     * the request code, passed as into_auth_mode and used again when the result arrives.
     */
    public void deleteGesturePassword(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "deleteGesturePassword ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            int requesetCode = GestureLockActivity.REQUEST_CODE_DELETE_GESTURE;
            startGestureActivityGetPassword(false, requesetCode, "auth", callbackIdStr);
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Opens the gesture lock screen for a result. intoMode is "auth", "add" or "modify" in the
     * callers here. isTraceless is sent as is_track and is false in every caller shown.
     */
    private void startGestureActivityGetPassword(boolean isTraceless, int requesetCode, String intoMode, String callbackIdStr) {
        // A fresh Intent is built for each call, so extras from an earlier gesture launch never
        // carry over.
        final Intent intent = new Intent();
        intent.putExtra("is_track", isTraceless);
        intent.putExtra("into_mode", intoMode);
        //进入认证方式的类型
        intent.putExtra("into_auth_mode", requesetCode);
        // The plugin keeps nothing between launch and result; onActivityResult reads callback_id
        // from the returned data, so the activity must hand this value back for a reply to reach
        // the page.
        intent.putExtra("callback_id", callbackIdStr);
        intent.setClass(mContext, GestureLockActivity.class);
        // The request code given here is the value onActivityResult compares against to pick its
        // branch.
        startActivityForResult(intent, requesetCode);
    }

    /**
     * Sends qrCodeContent to the SDK. The three callbacks reply in the chain shape, while a parse
     * failure in the catch replies in the once shape, so the page can receive either shape from
     * this action.
     */
    public void authAssistWithQR(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authAssistWithQR ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            JSONObject json = new JSONObject(params);
            String qrCode = json.getString("qrCodeContent");
            EpassAuthSDK.Builder().authQR(mContext, qrCode, new AuthCallBackByMessage() {
                @Override
                public void doAuthSuccess(String AuthList, String AuthedList, String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(true, false, errMsg, errNo, AuthList, AuthedList));

                }

                @Override
                public void needBindDevice(String errNo, String errMsg, String type) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, true, type, errMsg, errNo, ""));
                }

                @Override
                public void error(String errNo, String errMsg) {
                    callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, errNo, errMsg, "", ""));
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    public void authOnceWithFace(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authOnceWithFace ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String msg = "此方法暂未开发";
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", msg));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    public void authChainWithFace(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authChainWithFace ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String msg = "此方法暂未开发";
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", msg));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }
    }

    public void authAssistWithFace(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authAssistWithFace ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String msg = "此方法暂未开发";
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", msg));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    public void authOnceWithVoice(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authOnceWithVoice ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String msg = "此方法暂未开发";
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", msg));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    public void authChainWithVoice(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authChainWithVoice ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String msg = "此方法暂未开发";
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", msg));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthChainResult(false, false, "AppCan", e.getMessage(), "", ""));
            e.printStackTrace();
        }

    }

    public void authAssistWithVoice(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "authAssistWithVoice ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String msg = "此方法暂未开发";
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", msg));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Reads the token synchronously, with no listener, and replies at once with an object holding
     * only jwtToken, with no isSuccess key. A thrown exception replies in the once shape with "0"
     * instead.
     */
    public void getJwtToken(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "getJwtToken ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            String jwtToken = EpassWorkSDK.Builder().getJwtString(mContext);
            callbackWithJsFuncIdStr(callbackIdStr, generateJwtTokenResult(jwtToken));
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Unlike the auth actions, these replies carry isSuccess as a JSON boolean, not the "1"/"0"
     * strings. Success adds isSetVoice, isSetFace and isSetGesture, the last taken from the SDK's
     * isSetGestrue argument. Only a throw from getAuthStatus itself falls back to the
     * string-valued once shape.
     */
    public void getAuthStatus(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "getAuthStatus ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            EpassSelfSDK.Builder().getAuthStatus(mContext, new GetAuthTypeStatusListener() {
                @Override
                public void success(boolean isSetVoice, boolean isSetFace, boolean isSetGestrue) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("isSuccess", true);
                        // Empty strings keep errorCode and errorMessage present on success, so the
                        // page sees the same keys in both branches.
                        json.put("errorCode", "");
                        json.put("errorMessage", "");
                        json.put("isSetVoice", isSetVoice);
                        json.put("isSetFace", isSetFace);
                        json.put("isSetGesture", isSetGestrue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackWithJsFuncIdStr(callbackIdStr, json);
                }

                @Override
                public void error(String errNo, String errMsg) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("isSuccess", false);
                        json.put("errorCode", errNo);
                        json.put("errorMessage", errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackWithJsFuncIdStr(callbackIdStr, json);
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Both listener branches build one shape, a JSON boolean isSuccess plus the SDK's errNo and
     * errMsg. Only a throw from logout itself uses the string-valued once shape.
     */
    public void logout(String[] parm) {
        if (parm.length < 2) {
            return;
        }
        BDebug.i(TAG, "logout ");
        String params = parm[0];
        final String callbackIdStr = parm[1];
        try {
            EpassSelfSDK.Builder().logout(mContext, new CommonResultByMessageListener() {
                @Override
                public void success(String errNo, String errMsg) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("isSuccess", true);
                        json.put("errorCode", errNo);
                        json.put("errorMessage", errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackWithJsFuncIdStr(callbackIdStr, json);
                }

                @Override
                public void error(String errNo, String errMsg) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("isSuccess", false);
                        json.put("errorCode", errNo);
                        json.put("errorMessage", errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackWithJsFuncIdStr(callbackIdStr, json);
                }
            });
        } catch (Exception e) {
            callbackWithJsFuncIdStr(callbackIdStr, generateAuthOnceResult(false, "AppCan", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Gesture results come back only through here, keyed by the request codes 10000 to 10005 set
     * by the gesture actions; deletion (10005) answers in the same shape as modify. Any exception, including a null data intent, is only printed, and the script
     * gets no reply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first; the plugin's own handling follows and sends at
        // most one reply.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A request code that matches none of the branches is ignored and sends nothing.
            // Within each branch, result_is_cancelled takes precedence: a cancelled screen reports
            // isSuccess "2" whatever result_success holds.
            if (requestCode == GestureLockActivity.REQUEST_CODE_AUTH_ONCE_GESTURE) {
                data.getStringExtra("gesture_password");
                // getBooleanExtra falls back to false, so a result with no result_success extra
                // reads as "0" unless it is also marked cancelled.
                boolean isAuthentication = data.getBooleanExtra("result_success", false);
                boolean isCanceled = data.getBooleanExtra("result_is_cancelled", false);
                String resultCodeStr = data.getStringExtra("result_code");
                String resultMessage = data.getStringExtra("result_message");
                // If callback_id is absent, the reply is dropped by the empty check in
                // callbackWithJsFuncIdStr rather than failing.
                String callbackId = data.getStringExtra("callback_id");
                if (!isCanceled) {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(isAuthentication, resultCodeStr, resultMessage));
                } else {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(null, resultCodeStr, resultMessage));
                }
            } else if (requestCode == GestureLockActivity.REQUEST_CODE_AUTH_CHAIN_GESTURE) {
                data.getStringExtra("gesture_password");
                boolean isAuthentication = data.getBooleanExtra("result_success", false);
                boolean isCanceled = data.getBooleanExtra("result_is_cancelled", false);
                // Only the chain branch reads result_need_bind_device and the two list extras;
                // they are passed even on cancel, where a missing flag defaults to false and
                // missing lists to null.
                boolean needBindDevice = data.getBooleanExtra("result_need_bind_device", false);
                String resultCodeStr = data.getStringExtra("result_code");
                String resultMessage = data.getStringExtra("result_message");
                String AuthList = data.getStringExtra("result_auth_list");
                String AuthedList = data.getStringExtra("result_authed_list");
                String callbackId = data.getStringExtra("callback_id");
                if (!isCanceled) {
                    callbackWithJsFuncIdStr(callbackId, generateAuthChainResult(isAuthentication, needBindDevice, resultCodeStr, resultMessage, AuthList, AuthedList));
                } else {
                    // A cancel gives "2" while needBindDevice and the lists still pass through as
                    // read.
                    callbackWithJsFuncIdStr(callbackId, generateAuthChainResult(null, needBindDevice, resultCodeStr, resultMessage, AuthList, AuthedList));
                }
            } else if (requestCode == GestureLockActivity.REQUEST_CODE_AUTH_ASSIST_GESTURE) {
                data.getStringExtra("gesture_password");
                boolean isAuthentication = data.getBooleanExtra("result_success", false);
                boolean isCanceled = data.getBooleanExtra("result_is_cancelled", false);
                String resultCodeStr = data.getStringExtra("result_code");
                String resultMessage = data.getStringExtra("result_message");
                String callbackId = data.getStringExtra("callback_id");
                if (!isCanceled) {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(isAuthentication, resultCodeStr, resultMessage));
                } else {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(null, resultCodeStr, resultMessage));
                }
            } else if (requestCode == GestureLockActivity.REQUEST_CODE_SAVE_GESTURE) {
                // Saving reads the same extras as a one-time check and answers in the once shape.
                data.getStringExtra("gesture_password");
                boolean isAuthentication = data.getBooleanExtra("result_success", false);
                boolean isCanceled = data.getBooleanExtra("result_is_cancelled", false);
                String resultCodeStr = data.getStringExtra("result_code");
                String resultMessage = data.getStringExtra("result_message");
                String callbackId = data.getStringExtra("callback_id");
                if (!isCanceled) {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(isAuthentication, resultCodeStr, resultMessage));
                } else {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(null, resultCodeStr, resultMessage));
                }
            } else if (requestCode == GestureLockActivity.REQUEST_CODE_MODIFY_GESTURE || requestCode == GestureLockActivity.REQUEST_CODE_DELETE_GESTURE) {
                // Modify and delete share this branch, so a single change here affects both
                // actions.
                data.getStringExtra("gesture_password");
                boolean isAuthentication = data.getBooleanExtra("result_success", false);
                boolean isCanceled = data.getBooleanExtra("result_is_cancelled", false);
                String resultCodeStr = data.getStringExtra("result_code");
                String resultMessage = data.getStringExtra("result_message");
                String callbackId = data.getStringExtra("callback_id");
                if (!isCanceled) {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(isAuthentication, resultCodeStr, resultMessage));
                } else {
                    callbackWithJsFuncIdStr(callbackId, generateAuthOnceResult(null, resultCodeStr, resultMessage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the token under jwtToken. A null token leaves the object empty, because Android's
     * org.json put removes the key when the value is null.
     */
    private JSONObject generateJwtTokenResult(String jwtToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("jwtToken", jwtToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the once shape. isSuccess is a boxed Boolean so a third state fits: true gives "1",
     * false "0" and null "2", the last used for a cancelled gesture screen. Example: (null, "E1",
     * "cancel") gives {"isSuccess":"2","errorCode":"E1","errorMessage":"cancel"}. A null code or
     * message drops that key.
     */
    private JSONObject generateAuthOnceResult(Boolean isSuccess, String errorCode, String errorMessage) {
        JSONObject json = new JSONObject();
        try {
            // The null test must come before the ternary, because unboxing a null Boolean there
            // would throw NullPointerException.
            if (isSuccess != null) {
                json.put("isSuccess", isSuccess ? "1" : "0");
            } else {
                json.put("isSuccess", "2");
            }
            json.put("errorCode", errorCode);
            json.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the chain shape: the once fields plus authList and authedList copied as given, and
     * needBindDevice as a real JSON boolean, unlike the string isSuccess. Example: (true, false,
     * "0", "ok", "L1", "L2") gives isSuccess "1", authList "L1", authedList "L2" and
     * needBindDevice false.
     */
    private JSONObject generateAuthChainResult(Boolean isSuccess, boolean needBindDevice, String errorCode, String errorMessage, String AuthList, String AuthedList) {
        JSONObject json = new JSONObject();
        try {
            if (isSuccess != null) {
                json.put("isSuccess", isSuccess ? "1" : "0");
            } else {
                json.put("isSuccess", "2");
            }
            json.put("errorCode", errorCode);
            json.put("errorMessage", errorMessage);
            json.put("authList", AuthList);
            json.put("authedList", AuthedList);
            json.put("needBindDevice", needBindDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Shorthand that sends needKeepalive false; every reply goes through it except the fingerprint
     * replies that pass the flag themselves.
     */
    private void callbackWithJsFuncIdStr(String callbackIdStr, Object result) {
        callbackWithJsFuncIdStr(callbackIdStr, false, result);
    }

    /**
     * Null or empty ids are skipped silently. A non-numeric id such as "abc" throws
     * NumberFormatException, which is printed and the reply is lost. For "7" the result goes to
     * callbackToJs(7, needKeepalive, result).
     */
    private void callbackWithJsFuncIdStr(String callbackIdStr, boolean needKeepalive, Object result) {
        if (!TextUtils.isEmpty(callbackIdStr)) {
            try {
                int id = Integer.parseInt(callbackIdStr);
                callbackToJs(id, needKeepalive, result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void callBackWithJsName(String jsFuncName, String value) {
        onCallback("javascript:if(" + jsFuncName + "){" + jsFuncName + "('" + value + "');}");
    }

    public static void onApplicationCreate(Context context) {
    }
}
