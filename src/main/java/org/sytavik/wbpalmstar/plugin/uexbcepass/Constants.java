/*
 * Shared string constants for the plugin: result codes returned to callers, mode flags for voice
 * and overall authentication, and the JSON key names used when reading options and writing
 * results. All values are strings, so callers compare them as text rather than as numbers.
 */
package org.sytavik.wbpalmstar.plugin.uexbcepass;

/**
 * Function setting-Constants
 */

public interface Constants {
    //结果码
    String RESULT_FAIL = "0";//结果失败
    /**
     * Result codes are the digits "0", "1" and "2", so a caller can tell failure, success and
     * cancel apart by plain string equality.
     */
    String RESULT_SUCCESS = "1";//结果成功
    String RESULT_CANCEL = "2";//取消

    /**
     * Voice authentication strictness flag, read under the JK_AUDIO_AUTH_TYPE key.
     */
    String AUDIO_AUTH_TYPE_STRICT = "1";//语音认证严格模式
    String AUDIO_AUTH_TYPE_NORMAL = "0";//语音认证普通模式

    /**
     * Online and offline authentication flags, read under the JK_AUTH_TYPE key.
     */
    String AUTH_TYPE_ONLINE = "0";//在线模式
    String AUTH_TYPE_OFFLINE = "1";//离线模式

    // Constants可复用
    String JK_APPID = "appId";
    /**
     * Each JK_ value is a JSON key name, so renaming one changes what callers must send or read.
     */
    String JK_USER_NAME = "account";//用户名
    String JK_USER_PASSWORD = "password";//用户密码
    String JK_SMS_CODE = "smsCode";//短信验证码
    String JK_MOBILE = "phoneNum";//手机号
    String JK_OPERATOR = "operator";//运营商
    String JK_DEVICE_BIND_TYPE = "deviceBindType";//设备绑定方式
    String JK_SIGN_CONTENT = "signContent";//签名数据
    String JK_AUTH_KEY = "authKey";//授权标识
    String JK_FACE_REG_COUNT = "faceRegCount";//人脸图像个数
    String JK_VOICE_REG_COUNT = "voiceRegCount";//声音段数
    String JK_AUDIO_AUTH_TYPE = "audioAuthType";//语音认证类型
    String JK_AUDIO_AUTH_TIME = "audioAuthTime";//语音认证超时时间
    String JK_HTTP_REQUEST_TIMEOUT = "httpRequestTimeout";//网络请求的超时时间
    String JK_BASE_URL = "baseUrl";//服务地址
    String JK_AUTH_TYPE = "authType";//认证方式
    String JK_ENCRYPT_KEY = "encryptKey";//加密key
    String JK_IS_BRUSH_MACHINE = "isBrushMachine";//单品牌刷机检测
    String JK_IS_CHECK_ROOT = "isCheckRoot";//root检测
    String JK_IS_CHECK_RE_INSTALL = "isCheckReInstall";//重装检测
    String JK_IS_CHECK_SESSION = "isCheckSession";//是否验证会话数据
    String JK_IS_SIGN = "isSign";//是否验证签名
    String JK_IS_ENCRYPT = "isEncrypt";//是否加密
    String JK_QR_CODE_CONTENT = "qrCodeContent";//二维码信息
    String JK_QR_DECRYPT_PREFIX = "qrDecryptPrefix";//二维码前缀
    String JK_QR_DECRYPT_KEY = "qrDecryptKey";//二维码解密密钥
}
