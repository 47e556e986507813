/*
 * Keeps the SDK's configuration in the key-value store behind SPUtils and exposes it through one
 * shared instance. Callers get the instance from Builder(), call init(context) first, then chain
 * set* calls. Each set* writes its key only when the key is not yet stored, while the matching
 * update* always overwrites it. Getters read the same keys with a fallback default, so other SDK
 * code sees whatever was persisted, including values from earlier app runs. init also clears the
 * stored session, re-initialises OtpUtils from a stored OTP key, and installs the crash handler.
 */
package com.garvotor.epassbase.api;

import android.content.Context;

import base.ApiClient;
import base.CrashHandler;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.otp.OtpUtils;
import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epassbase.util.RandomUtil;
import com.garvotor.epassbase.util.auth.V2SignUtil;

public class EpassBaseSDK {
    /**
     * Serves two purposes: it is the fallback for string reads, and it is the value treated as
     * unset. The setters that compare against it throw when given it, and
     * isSetLocalGesturePassword reports false when the stored value equals it. A null argument is
     * not caught by DEFAULT.equals, so null passes those checks.
     */
    public static final String DEFAULT = "";
    /**
     * Created eagerly when the class loads. Builder() hands out this same object, so every caller
     * shares mContext and all configuration made through it.
     */
    public static final EpassBaseSDK eaccount = new EpassBaseSDK();
    public Context mContext;

    /**
     * Returns the shared instance, not a new one, and starts chains such as
     * Builder().init(ctx).setBaseUrl(url).setSign(key).
     */
    public static EpassBaseSDK Builder() {
        return eaccount;
    }

    /**
     * 初始化SDK
     *
     * @param context
     */
    public EpassBaseSDK init(Context context) {
        // Stored before anything else so the set* calls that follow in a chain have a context to
        // write with.
        mContext = context;
        // Every init empties the stored session, so a session saved in an earlier run is not
        // reused. getSession returns the empty value until a new session is stored.
        SPUtils.put(context, "bambooclound_request_ep_session", "");
        // Rebuilds the OTP setup from a key persisted earlier, if one exists.
        updateOtp(context);
        //异常捕获
        CrashHandler.getInstance().init(context);
        // Returning this lets the configuration calls chain directly after init.
        return this;
    }

    /**
     * Initialises OtpUtils only when the stored OTP key is neither null nor DEFAULT; with no key
     * it does nothing. It runs from init and again after the OTP step is written, so a step change
     * is followed by a fresh initOtp with the same key.
     */
    private void updateOtp(Context context) {
        String otpkey = (String) SPUtils.get(context, "bambooclound_user_otpkey", DEFAULT);
        if (!DEFAULT.equals(otpkey)) {
            if (otpkey != null) {
                OtpUtils.initOtp(context, otpkey);
            }
        }
    }

    /**
     * 获取otp有效时间
     *
     * @param context
     * @return
     */
    public int getOtpStep(Context context) {
        // Falls back to 30 when no step has been stored. setOtpStep and updateOtpStep write this
        // key.
        return (int) SPUtils.get(context, "bambooclound_user_otp_step", 30);
    }

    /**
     * 获取音频上传时最长时间
     *
     * @param context
     * @return //defautl=5s
     */
    public int getAudioCountDownTime(Context context) {
        // Falls back to 5 when unset. Values written through setAudioAuthTime or
        // updateAudioAuthTime are limited to 3–20 inclusive.
        return (int) SPUtils.get(context, "bambooclound_audio_record_countdown", 5);
    }

    /**
     * 获取语音认证时重复认证次数
     *
     * @param context
     * @return //defautl=3次
     */
    public int getVoiceRegCount(Context context) {
        // Falls back to 3 when unset. setVoiceRegCount and updateVoiceRegCount write this key
        // without any range check.
        return (int) SPUtils.get(context, "bambooclound_voice_reg_repeat_count", 3);
    }

    /**
     * H5二维码解密秘钥
     *
     * @param context
     * @return
     */
    public String getQrDecryptKey(Context context) {
        return (String) SPUtils.get(context, "bambooclound_qr_decrypt_key", DEFAULT);
    }

    /**
     * H5二维码解密秘钥截取字符
     *
     * @param context
     * @return
     */
    public String getQrDecryptPrefix(Context context) {
        return (String) SPUtils.get(context, "bambooclound_qr_decrypt_prefix", DEFAULT);
    }

    /***
     * 获取本地用户名(不同用户对应不同的手势密码)
     */
    public String getLocalUserName(Context context) {
        // Reads with the passed context, while setLocalUserName writes with mContext; both address
        // the same key.
        return (String) SPUtils.get(context, "bambooclound_offline_user_name", DEFAULT);
    }

    /***
     * 设置本地用户名
     */
    public void setLocalUserName(String userName) {
        // Depends on init having set mContext. No empty-value check is made, so DEFAULT can be
        // stored here.
        SPUtils.put(mContext, "bambooclound_offline_user_name", userName);
    }

    /**
     * 获取请求超时时间
     *
     * @param context
     * @return
     */
    public Long getRequestTimeOut(Context context) {
        // The timeout setters store a long. The default 5L is read back as a long and boxed to
        // Long.
        return (long) SPUtils.get(context, "bambooclound_http_request_time_out", 5L);
    }

    /**
     * 获取音频认证方式
     *
     * @param context
     * @return 默认 audio_type_normal
     */
    public String getAudioAuthType(Context context) {
        // Falls back to "audio_type_normal" until setAudioAuthType or updateAudioAuthType stores a
        // value.
        return (String) SPUtils.get(context, "bambooclound_audio_auth_type", "audio_type_normal");
    }

    /**
     * 是否检测系统重装
     *
     * @param context
     * @return
     */
    public boolean getCheckReinstallStatus(Context context) {
        // All three device checks (reinstall, bm, root) read false until their set or update
        // method stores true.
        return (boolean) SPUtils.get(context, "bambooclound_is_check_reinstall", false);
    }

    /**
     * 是否检测brushMachine
     *
     * @param context
     * @return
     */
    public boolean isCheckBM(Context context) {
        return (boolean) SPUtils.get(context, "bambooclound_is_check_bm", false);
    }

    /**
     * 是否检测Root/越狱
     *
     * @param context
     * @return
     */
    public boolean getCheckRootStatus(Context context) {
        return (boolean) SPUtils.get(context, "bambooclound_is_check_root", false);
    }

    /**
     * 获取jwt的session
     *
     * @param context
     * @return
     */
    public String getSession(Context context) {
        // Empty after every init and after clearSession.
        return (String) SPUtils.get(context, "bambooclound_request_ep_session", "");
    }

    /**
     * 是否校验jwt的session
     *
     * @param context
     * @return
     */
    public boolean getIsSessionStatus(Context context) {
        // False until isCheckSession or updateIsCheckSession stores a value.
        return (boolean) SPUtils.get(context, "bambooclound_body_is_check_session", false);
    }

    /**
     * 获取RandomString
     *
     * @param length
     * @return
     */
    public String getRandomString(int length) {
        // Passes length unchanged to RandomUtil.getNumRandomString; no shared state is involved.
        return RandomUtil.getNumRandomString(length);
    }

    /**
     * 获取全局认证方式
     *
     * @param context
     * @return
     */
    public String getGlobalAuthType(Context context) {
        // Reads the same key that setAuthType and updateAuthType write. isSetLocalGesturePassword
        // reads a prefixed variant of this key.
        return (String) SPUtils.get(context, "bambooclound_global_auth_type", DEFAULT);
    }

    /**
     * 获取鉴权密钥
     *
     * @param context
     * @return
     */
    public String getAuthKey(Context context) {
        // Returns DEFAULT while nothing is stored. setAuthKey and updateAuthKey never store
        // DEFAULT.
        return (String) SPUtils.get(context, "bambooclound_key_auth", DEFAULT);
    }

    /**
     * 获取签名密钥
     *
     * @param context
     * @return
     */
    public String getSignKey(Context context) {
        // Returns DEFAULT while nothing is stored. setSign and updateSign reject DEFAULT.
        return (String) SPUtils.get(context, "bambooclound_key_sign", DEFAULT);
    }

    /**
     * 获取签名开关
     *
     * @param context
     * @return
     */
    public boolean getSignStatus(Context context) {
        // Off until isSign or updateIsSign stores true.
        return (boolean) SPUtils.get(context, "bambooclound_body_is_sign", false);
    }

    /**
     * 获取加密密钥
     *
     * @param context
     * @return
     */
    public String getEncryptKey(Context context) {
        // Returns DEFAULT while nothing is stored. setEncryptKey and updateEncryptKey reject
        // DEFAULT.
        return (String) SPUtils.get(context, "bambooclound_key_encrypt", DEFAULT);
    }

    /**
     * 获取加密开关
     *
     * @param context
     * @return
     */
    public boolean isEncrypt(Context context) {
        // Off until isEncrypt(boolean) or updateIsEncrypt stores true. The one-argument overload
        // with a boolean is the setter.
        return (boolean) SPUtils.get(context, "bambooclound_body_is_encrypt", false);
    }

    /**
     * 判断是否设置过本地鉴权
     *
     * @param context
     */
    public boolean isSetLocalGesturePassword(Context context, String prefix) {
        // Looks up the auth type under prefix plus the global key. For example, prefix "u1" reads
        // "u1bambooclound_global_auth_type", which is a separate entry from the one
        // getGlobalAuthType reads.
        String gesture = (String) SPUtils.get(context, prefix + "bambooclound_global_auth_type", DEFAULT);
        // Any stored value other than DEFAULT counts as set. A missing entry falls back to DEFAULT
        // and yields false.
        if (gesture.equals(DEFAULT)) {
            return false;
        }
        return true;
    }

    /**
     * 加密
     *
     * @param content
     * @param key
     * @return
     */
    public String encryt(String content, String key) {
        // Delegates content and key unchanged to V2SignUtil.encryt.
        return V2SignUtil.encryt(content, key);
    }


    /**
     * 获取devID
     *
     * @param context
     * @return
     */
    public String getDeviceID(Context context) {
        // Delegates to the EpassUtils instance returned by get().
        EpassUtils utils = EpassUtils.get();
        return utils.getDeviceID(context);
    }

    /**
     * 获取Api
     *
     * @param context
     * @param tClass
     * @param <T>
     * @return
     */
    public <T> T getAPi(Context context, Class tClass) {
        // ApiClient is fetched for the given context on each call. Retrofit.create then builds a
        // new service proxy for the interface tClass every time.
        ApiClient apiClient = ApiClient.getInstance(context);
        // This is an unchecked cast, and the caller chooses T. If T does not match tClass, a
        // ClassCastException is raised where the result is assigned.
        return (T) apiClient.getRetrofit().create(tClass);
    }

    /**
     * 获取后台地址
     *
     * @param context
     */
    public String getBaseUrl(Context context) {
        // Reads the key that setBaseUrl and updateBaseUrl write. Both reject DEFAULT, so DEFAULT
        // here means no URL is stored.
        return (String) SPUtils.get(context, "bambooclound_base_url", DEFAULT);
    }

    /**
     * 清除Session
     *
     * @param context
     */
    public void clearSession(Context context) {
        // Has the same effect on the session key as the reset done in init.
        SPUtils.put(context, "bambooclound_request_ep_session", DEFAULT);
    }

    /**
     * 清除jwt
     *
     * @param context
     */
    public void setJwtContent(Context context) {
        // Takes no value: it writes DEFAULT to the jwt key, clearing it.
        SPUtils.put(context, "bambooclound_jwt", DEFAULT);
    }

    /**
     * 清除用户信息
     *
     * @param context
     */
    public void clearUserInfo(Context context) {
        // Which keys are removed is decided inside SPUtils.clearUserInfo.
        SPUtils.clearUserInfo(context);
    }

    /**
     * 是否开启print
     *
     * @param enable
     */
    public EpassBaseSDK logEnable(boolean enable) {
        // Switches LogUtil's output for the whole process and returns this so it can sit in the
        // init chain.
        LogUtil.getInstance().logEnable(enable);
        return this;
    }

    /**
     * 设置鉴权用户
     *
     * @param operator
     */
    public EpassBaseSDK setOperator(String operator) {
        // The empty check runs before the stored-key check, so an empty operator throws even when
        // one is already stored.
        if (DEFAULT.equals(operator)) {
            throw new NullPointerException("鉴权用户不能为空!");
        }
        // Once the key exists, whether from this run or an earlier one, the new value is dropped
        // and only an error is logged. updateOperator is the way to replace it.
        if (SPUtils.contains(mContext, "bambooclound_user_operator")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_user_operator", operator);
        }
        return this;
    }

    /**
     * 更新鉴权用户
     *
     * @param operator
     */
    public void updateOperator(String operator) {
        if (DEFAULT.equals(operator)) {
            throw new NullPointerException("鉴权用户不能为空!");
        }
        // Overwrites whatever is stored, with no existence check.
        SPUtils.put(mContext, "bambooclound_user_operator", operator);
    }

    /**
     * 设置全局认证方式
     *
     * @param authType
     */
    public EpassBaseSDK setAuthType(String authType) {
        // There is no empty-value check here, so DEFAULT can be stored. getGlobalAuthType would
        // then return DEFAULT as if nothing were set.
        if (SPUtils.contains(mContext, "bambooclound_global_auth_type")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_global_auth_type", authType);
        }
        return this;
    }

    /**
     * 更新全局认证方式
     *
     * @param authType
     */
    public void updateAuthType(String authType) {
        // Overwrites unconditionally. As with setAuthType, DEFAULT and null are not rejected.
        SPUtils.put(mContext, "bambooclound_global_auth_type", authType);
    }

    /**
     * 设置签名密钥
     *
     * @param signKey
     */
    public EpassBaseSDK setSign(String signKey) {
        // The same order applies here: an empty key throws before the first-write-wins test is
        // reached.
        if (DEFAULT.equals(signKey)) {
            throw new NullPointerException("签名秘钥不能为空!");
        }
        if (SPUtils.contains(mContext, "bambooclound_key_sign")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_key_sign", signKey);
        }
        return this;
    }

    /**
     * 更新签名密钥
     *
     * @param signKey
     */
    public void updateSign(String signKey) {
        // Rejects an empty key but then overwrites any stored key.
        if (DEFAULT.equals(signKey)) {
            throw new NullPointerException("签名秘钥不能为空!");
        }
        SPUtils.put(mContext, "bambooclound_key_sign", signKey);
    }

    /**
     * 设置加密密钥
     *
     * @param encryptKey
     */
    public EpassBaseSDK setEncryptKey(String encryptKey) {
        // An empty key throws before the stored-key check.
        if (DEFAULT.equals(encryptKey)) {
            throw new NullPointerException("加密秘钥不能为空!");
        }
        if (SPUtils.contains(mContext, "bambooclound_key_encrypt")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_key_encrypt", encryptKey);
        }
        return this;
    }

    /**
     * 更新加密密钥
     *
     * @param encryptKey
     */
    public void updateEncryptKey(String encryptKey) {
        if (DEFAULT.equals(encryptKey)) {
            throw new NullPointerException("加密秘钥不能为空!");
        }
        SPUtils.put(mContext, "bambooclound_key_encrypt", encryptKey);
    }

    /**
     * 设置鉴权密钥
     *
     * @param authKey
     */
    public EpassBaseSDK setAuthKey(String authKey) {
        // An empty key throws before the stored-key check. A key already persisted from an earlier
        // run keeps this call from changing it.
        if (DEFAULT.equals(authKey)) {
            throw new NullPointerException("鉴权秘钥不能为空!");
        }
        if (SPUtils.contains(mContext, "bambooclound_key_auth")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_key_auth", authKey);
        }
        return this;
    }

    /**
     * 更新鉴权密钥
     *
     * @param authKey
     */
    public void updateAuthKey(String authKey) {
        if (DEFAULT.equals(authKey)) {
            throw new NullPointerException("鉴权秘钥不能为空!");
        }
        SPUtils.put(mContext, "bambooclound_key_auth", authKey);
    }

    /**
     * 设置签名开关
     *
     * @param isSign
     */
    public EpassBaseSDK isSign(boolean isSign) {
        // Boolean flags have no value check, and the first stored value wins until updateIsSign is
        // called.
        if (SPUtils.contains(mContext, "bambooclound_body_is_sign")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_body_is_sign", isSign);
        }
        return this;
    }

    /**
     * 更新签名开关
     *
     * @param isSign
     */
    public void updateIsSign(boolean isSign) {
        // Overwrites the sign flag that getSignStatus reads.
        SPUtils.put(mContext, "bambooclound_body_is_sign", isSign);
    }

    /**
     * 设置加密开关
     *
     * @param isEncrypt
     */
    public EpassBaseSDK isEncrypt(boolean isEncrypt) {
        // First-write-wins: once stored, only updateIsEncrypt can change this flag.
        if (SPUtils.contains(mContext, "bambooclound_body_is_encrypt")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_body_is_encrypt", isEncrypt);
        }
        return this;
    }

    /**
     * 更新加密开关
     *
     * @param isEncrypt
     */
    public void updateIsEncrypt(boolean isEncrypt) {
        SPUtils.put(mContext, "bambooclound_body_is_encrypt", isEncrypt);
    }

    /**
     * 设置是否校验jwt的session
     *
     * @param isCheck
     */
    public EpassBaseSDK isCheckSession(boolean isCheck) {
        // First-write-wins: once stored, only updateIsCheckSession can change this flag.
        if (SPUtils.contains(mContext, "bambooclound_body_is_check_session")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_body_is_check_session", isCheck);
        }
        return this;
    }

    /**
     * 更新是否校验jwt的session
     *
     * @param isCheck
     */
    public void updateIsCheckSession(boolean isCheck) {
        SPUtils.put(mContext, "bambooclound_body_is_check_session", isCheck);
    }

    /**
     * 设置后台地址
     *
     * @param baseUrl
     */
    public EpassBaseSDK setBaseUrl(String baseUrl) {
        // An empty URL throws even when a URL is already stored, because this check comes first.
        if (DEFAULT.equals(baseUrl)) {
            throw new NullPointerException("后台地址不能为空!");
        }
        if (SPUtils.contains(mContext, "bambooclound_base_url")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_base_url", baseUrl);
        }
        return this;
    }

    /**
     * 更新后台地址
     *
     * @param baseUrl
     */
    public void updateBaseUrl(String baseUrl) {
        if (DEFAULT.equals(baseUrl)) {
            throw new NullPointerException("后台地址不能为空!");
        }
        SPUtils.put(mContext, "bambooclound_base_url", baseUrl);
    }

    /**
     * 基础AppID
     *
     * @param appID
     */
    public EpassBaseSDK setAppID(String appID) {
        // An empty AppID throws before any stored-key check.
        if (DEFAULT.equals(appID)) {
            throw new NullPointerException("AppID不能为空!");
        }
        // Unlike the other set* methods, an existing AppID is kept silently, with no log message.
        if (!SPUtils.contains(mContext, "bambooclound_app_id")) {
            SPUtils.put(mContext, "bambooclound_app_id", appID);
        }
        return this;
    }

    /**
     * 更新基础AppID
     *
     * @param appID
     */
    public void updateAppID(String appID) {
        if (DEFAULT.equals(appID)) {
            throw new NullPointerException("AppID不能为空!");
        }
        SPUtils.put(mContext, "bambooclound_app_id", appID);
    }

    /**
     * 设置otp有效时间
     *
     * @param otpStep
     */
    public EpassBaseSDK setOtpStep(int otpStep) {
        // If a step is already stored, the new step is ignored and OtpUtils is left untouched.
        if (SPUtils.contains(mContext, "bambooclound_user_otp_step")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_user_otp_step", otpStep);
            // Runs only when the step was actually written, so OtpUtils is re-initialised after
            // the new step is stored, and only if an OTP key exists.
            updateOtp(mContext);
        }
        return this;
    }

    /**
     * 更新otp有效时间
     *
     * @param otpStep
     */
    public void updateOtpStep(int otpStep) {
        SPUtils.put(mContext, "bambooclound_user_otp_step", otpStep);
        // Always writes, then re-initialises OtpUtils. The order matters: initOtp runs after the
        // new step is stored.
        updateOtp(mContext);
    }

    /**
     * 设置是否检测root
     *
     * @param isCheckRoot
     */
    public EpassBaseSDK isCheckRoot(boolean isCheckRoot) {
        // First-write-wins: once stored, only updateCheckRoot changes this flag.
        if (SPUtils.contains(mContext, "bambooclound_is_check_root")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_is_check_root", isCheckRoot);
        }
        return this;
    }

    /**
     * 更新是否检测root
     *
     * @param isCheckRoot
     */
    public void updateCheckRoot(boolean isCheckRoot) {
        SPUtils.put(mContext, "bambooclound_is_check_root", isCheckRoot);
    }

    /**
     * 设置语音认证时重复认证次数
     *
     * @param voiceCount
     */
    public EpassBaseSDK setVoiceRegCount(int voiceCount) {
        // Counts are stored as given. Zero or negative values pass, since there is no range check.
        if (SPUtils.contains(mContext, "bambooclound_voice_reg_repeat_count")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_voice_reg_repeat_count", voiceCount);
        }
        return this;
    }

    /**
     * 更新语音认证时重复认证次数
     *
     * @param voiceCount
     */
    public void updateVoiceRegCount(int voiceCount) {
        SPUtils.put(mContext, "bambooclound_voice_reg_repeat_count", voiceCount);
    }

    /**
     * 设置人脸认证时重复认证次数
     *
     * @param faceCount
     */
    public EpassBaseSDK setFaceRegCount(int faceCount) {
        // Writes the face count key. No getter for this key is defined in this class.
        if (SPUtils.contains(mContext, "bambooclound_face_reg_repeat_count")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_face_reg_repeat_count", faceCount);
        }
        return this;
    }

    /**
     * 更新人脸认证时重复认证次数
     *
     * @param faceCount
     */
    public void updateFaceRegCount(int faceCount) {
        SPUtils.put(mContext, "bambooclound_face_reg_repeat_count", faceCount);
    }

    /**
     * 设置语音认证倒计时(3-20)
     *
     * @param time
     */
    public EpassBaseSDK setAudioAuthTime(int time) {
        // The bounds are inclusive: 3 and 20 are accepted, while 2 or 21 throw. The range is
        // checked before the stored-key test, so a bad value throws even when a countdown is
        // already stored.
        if (time >= 3 && time <= 20) {
            if (SPUtils.contains(mContext, "bambooclound_audio_record_countdown")) {
                LogUtil.getInstance().e("已初始化,无法再次初始化");
            } else {
                SPUtils.put(mContext, "bambooclound_audio_record_countdown", time);
            }
        } else {
            throw new NullPointerException("声纹认证倒计时不合法!");
        }
        return this;
    }

    /**
     * 更新语音认证倒计时(3-20)
     *
     * @param time
     */
    public void updateAudioAuthTime(int time) {
        // Same inclusive 3–20 range as setAudioAuthTime. A valid value always overwrites.
        if (time >= 3 && time <= 20) {
            SPUtils.put(mContext, "bambooclound_audio_record_countdown", time);
        } else {
            throw new NullPointerException("声纹认证倒计时不合法!");
        }
    }

    /**
     * 设置H5二维码解密秘钥
     *
     * @param qrDecryptKey
     */
    public EpassBaseSDK setQrDecryptKey(String qrDecryptKey) {
        // There is no empty-value check here, so DEFAULT can be stored as the QR key.
        if (SPUtils.contains(mContext, "bambooclound_qr_decrypt_key")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_qr_decrypt_key", qrDecryptKey);
        }
        return this;
    }

    /**
     * 更新H5二维码解密秘钥
     *
     * @param qrDecryptKey
     */
    public void updateQrDecrypt(String qrDecryptKey) {
        SPUtils.put(mContext, "bambooclound_qr_decrypt_key", qrDecryptKey);
    }

    /**
     * H5二维码解密秘钥截取字符
     *
     * @param qrDecryptPrefix
     */
    public EpassBaseSDK setQrDecryptPrefix(String qrDecryptPrefix) {
        // There is no empty-value check here, so DEFAULT can be stored as the prefix.
        if (SPUtils.contains(mContext, "bambooclound_qr_decrypt_prefix")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_qr_decrypt_prefix", qrDecryptPrefix);
        }
        return this;
    }

    /**
     * 更新H5二维码解密秘钥截取字符
     *
     * @param qrDecryptPrefix
     */
    public void updateQrDecryptPrefix(String qrDecryptPrefix) {
        SPUtils.put(mContext, "bambooclound_qr_decrypt_prefix", qrDecryptPrefix);
    }

    /**
     * 设置音频认证策略
     *
     * @param audioAuthType
     */
    public EpassBaseSDK setAudioAuthType(String audioAuthType) {
        // An empty type throws before the stored-key check.
        if (DEFAULT.equals(audioAuthType)) {
            throw new NullPointerException("声纹认证类型不能为空!");
        }
        if (SPUtils.contains(mContext, "bambooclound_audio_auth_type")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_audio_auth_type", audioAuthType);
        }
        return this;
    }

    /**
     * 更新音频认证策略
     *
     * @param audioAuthType
     */
    public void updateAudioAuthType(String audioAuthType) {
        if (DEFAULT.equals(audioAuthType)) {
            throw new NullPointerException("声纹认证类型不能为空!");
        }
        SPUtils.put(mContext, "bambooclound_audio_auth_type", audioAuthType);
    }

    /**
     * 设置是否检测系统重装
     *
     * @param isCheckReinstall
     */
    public EpassBaseSDK isCheckReInstall(boolean isCheckReinstall) {
        // First-write-wins: once stored, only updateIsCheckReInstall changes this flag.
        if (SPUtils.contains(mContext, "bambooclound_is_check_reinstall")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_is_check_reinstall", isCheckReinstall);
        }
        return this;
    }

    /**
     * 更新是否检测系统重装
     *
     * @param isCheckReinstall
     */
    public void updateIsCheckReInstall(boolean isCheckReinstall) {
        SPUtils.put(mContext, "bambooclound_is_check_reinstall", isCheckReinstall);
    }

    /**
     * 设置是否检测brushMachine
     *
     * @param isCheckBM
     */
    public EpassBaseSDK isBrushMachine(boolean isCheckBM) {
        // First-write-wins: once stored, only updateBrushMachine changes this flag.
        if (SPUtils.contains(mContext, "bambooclound_is_check_bm")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_is_check_bm", isCheckBM);
        }
        return this;
    }

    /**
     * 更新是否检测brushMachine
     *
     * @param isCheckBM
     */
    public void updateBrushMachine(boolean isCheckBM) {
        SPUtils.put(mContext, "bambooclound_is_check_bm", isCheckBM);
    }


    /**
     * Overwrites the timeout read by getRequestTimeOut. It is stored as a long, matching the long
     * default that getter casts to.
     */
    public void updateHttpRequestTimeOut(long time) {
        SPUtils.put(mContext, "bambooclound_http_request_time_out", time);
    }

    /**
     * Follows the same first-write-wins rule as the other set* methods. Nothing bounds the value,
     * so zero or negative times are stored as given.
     */
    public EpassBaseSDK setHttpRequestTimeOut(long time) {
        if (SPUtils.contains(mContext, "bambooclound_http_request_time_out")) {
            LogUtil.getInstance().e("已初始化,无法再次初始化");
        } else {
            SPUtils.put(mContext, "bambooclound_http_request_time_out", time);
        }
        return this;
    }
}
