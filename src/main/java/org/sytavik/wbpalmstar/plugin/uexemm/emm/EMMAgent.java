/*
 * Turns plugin calls into background EMMThread requests, one per operation: login, registration,
 * password change, SSO, user binding, logout, grid lists, JWT validation and certificate download.
 * Each request carries an integer request code, and its result goes back through the EMMHandler
 * passed in. Nearly every method reads shared static state: the XML config loaded by initEMM, the
 * AppStatusVO set by setAppStatus, PLATFORM_VERSION, the root widget and the most recently started
 * thread. When PLATFORM_VERSION is not 3, most payloads get tenant account, app id or soft token
 * added and pass through EMMDataMgr.putDataToJsonObj before posting. Offline paths read
 * SharedPreferences caches instead, and file encryption runs on AsyncTask threads.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.platform.certificates.Http;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMConfigManager;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM.EMMHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.FileEncryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.ValitionJwtTokenVO;

/**
 * EMMAgent 是用于通信的代理对象
 *
 */
public class EMMAgent {
    /**
     * Loaded once by initEMM; a null value is what tells initEMM that initialisation has not yet
     * run.
     */
    private static EMMConfigVO mEmmConfig;
    /**
     * Feature switches such as offline login, start reporting, signature check and certificate
     * use. Offline login, saveLoginProperty and initApp read it without a null check, so
     * setAppStatus must be called before them.
     */
    private static AppStatusVO mAppStatus;
    /**
     * Holds only the most recently started request thread. Each request method overwrites it, so
     * clear() can stop only the latest one.
     */
    private static EMMThread sEmmThread;
    /**
     * 按租户账号缓存的登录属性
     */
    private static Map<String, String> loginPropertyMap = new HashMap<>(1);
    /**
     * Assigned once by setEUExEMMInstance; it supplies cbHandler for the code-24 callbacks and the
     * target of finishWidget.
     */
    private EUExEMM mEMM;
    /**
     * 等待证书下载完成后再登录的标志
     */
    private boolean isLogining = false;
    /**
     * Certificate parameters and login JSON parked while a user certificate downloads, so that
     * loginAfterLoadCert can resume the same login.
     */
    private AppCanCertVO mTempCertInfo = null;
    private JSONObject mTempLoginInfo = new JSONObject();
    /**
     * Client certificate path and password handed to EMMHttpURLConnection.setCertificate in
     * initApp; both stay null until setClientCertVO is called.
     */
    private String certPath = null;
    private String certPwd = null;

    /**
     * Private so the only instance is the one built by the nested holder class.
     */
    private EMMAgent() {

    }

    /**
     * 获取对象的唯一入口
     *
     * @return EMMAgent
     */
    public static EMMAgent getInstance() {
        // Holder-class idiom: the JVM creates sInstance once, the first time EMMAgentHandler is
        // initialised, with no explicit locking.
        return EMMAgentHandler.sInstance;
    }

    /**
     * 根据Context初始化一些通信中需求的信息
     *
     * @param context 上下文Context
     */
    public void initEMM(Context context) {
        // Runs the setup only while no config is loaded. Defaults are applied first, then logging
        // starts, then the XML config is read.
        if (mEmmConfig == null) {
            setEMMPluginConfig();
            LogUtils.init(context);
            mEmmConfig = EMMConfigManager.getEMMConfigByXML(context);
        }
    }

    /**
     * 设置插件默认配置
     */
    private void setEMMPluginConfig() {
        // Value 4 selects every non-3 branch in this class, where payloads get tenant and
        // soft-token data and POST requests are used.
        PLATFORM_VERSION = 4;
        UPGRADE_PROGRESS_STYLE = 0;
    }

    public static EMMConfigVO getEMMConfig() {
        return mEmmConfig;
    }

    /**
     * Stored statically, so the status is shared by all callers. isCheckService goes to Http at
     * once, so trust checking changes for later requests. A null argument fails on the field
     * access.
     */
    public void setAppStatus(AppStatusVO mAppStatus) {
        EMMAgent.mAppStatus = mAppStatus;
        Http.setCheckTrustCert(EMMAgent.mAppStatus.isCheckService);
    }

    public static AppStatusVO getAppStatus() {
        return mAppStatus;
    }

    /**
     * The first instance passed in wins; later calls are ignored.
     */
    public void setEUExEMMInstance(EUExEMM eMM) {
        if (this.mEMM == null) {
            this.mEMM = eMM;
        }
    }

    public EUExEMM getEUExEMMInstance() {
        return mEMM;
    }

    /**
     * Static switch; once false, initApp skips the app-signature check for the rest of the
     * process.
     */
    public void disableCheckAppStatus() {
        checkAppStatus = false;
    }

    public void setClientCertVO(String certPath, String certPwd) {
        this.certPath = certPath;
        this.certPwd = certPwd;
    }

    /**
     * Online with isGetOfflineData returns the in-memory property for the current tenant, which is
     * null if nothing was saved in this process. Online without it fetches over the network with
     * the option's jwtKey. Offline reads the persisted cache. Every branch answers with callback
     * code 1.
     */
    public void getLoginProperty(final Context context, final EMMWWidgetData data,
                                 final EMMHandler handler, LoginPropertyOptionVO loginPropertyOptionVO) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (loginPropertyOptionVO.isGetOfflineData) {
                handler.send2Callback(loginPropertyMap.get(EMMUtils.getTenantAccount(context)), 1);
            } else {
                getLoginPropertyOnLine(context, data, handler, loginPropertyOptionVO.jwtKey);
            }
        } else {
            getLoginPropertyOffLine(context, handler);
        }
    }

    /**
     * Same routing without options; the online fetch gets an empty jwtKey, so its EMMAppVO keeps
     * default service settings.
     */
    public void getLoginProperty(final Context context, final EMMWWidgetData data,
                                final EMMHandler handler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getLoginPropertyOnLine(context, data, handler, "");
        } else {
            getLoginPropertyOffLine(context, handler);
        }
    }

    /**
     * 无网络时通过本地数据获取属性
     */
    private void getLoginPropertyOffLine(Context context, EMMHandler handler) {
        // 只有开启离线登录功能时，才进行缓存数据检索
        if (mAppStatus.isOfflineLogin) {
            // Reads the JSON that saveLoginProperty persisted under "loginPropertyResult", keyed
            // by tenant account, and marks it with isOfflineLogin=true before returning it.
            String offlineData = SharedPrefUtils.getString(context,
                    "loginPropertyResult", EMMUtils.getTenantAccount(context));
            handler.send2Callback(
                    StringUtils.putString(offlineData, "isOfflineLogin", "true"),
                    1);
        } else {
            // Offline login is disabled, so the caller gets a null result rather than stale data.
            handler.send2Callback(null, 1);
        }
    }

    /**
     * 联网后通过网络获取登录属性
     */
    private void getLoginPropertyOnLine(Context context, EMMWWidgetData data, EMMHandler handler,
                                        String jwtKey) {
        // Version 3 uses a plain GET data thread with no body. Other versions POST a JSON of
        // tenant account and appId.
        if (PLATFORM_VERSION != 3) {
            try {
                String tenantAccount = EMMUtils.getTenantAccount(context);
                // When EMMUtils.isAppFirstStart reports true for the tenant, code 24 goes to the
                // plugin's own cbHandler rather than the supplied handler, and no thread is
                // started.
                if (EMMUtils.isAppFirstStart(tenantAccount)) {
                    mEMM.cbHandler.send2Callback(null, 24);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tenantAccount", tenantAccount);
                jsonObject.put("appId", data.m_appId);
                JSONObject jsonObject1 = EMMDataMgr.putDataToJsonObj(jsonObject);
                EMMAppVO emmAppVO = new EMMAppVO();
                // A non-empty jwtKey switches the request to serviceType 1 and carries the key in
                // the EMMAppVO, not in the JSON body.
                if(!TextUtils.isEmpty(jwtKey)){
                    emmAppVO.serviceType = 1;
                    emmAppVO.jwtKey = jwtKey;
                }
                sEmmThread = EMMThread.getPostThread(context, handler, data,
                        1, jsonObject1, null, emmAppVO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sEmmThread = EMMThread.getGetDataThread(context, handler, data,
                    1);
        }
        // The thread reports its result with request code 1.
        sEmmThread.start();
    }

    /**
     * 缓存登录属性
     */
    public void saveLoginProperty(Context context, String json) {
        // The in-memory copy is kept only outside version 3. The persistent copy is written only
        // when offline login is on, keyed by tenant account, which is where
        // getLoginPropertyOffLine reads it.
        if (PLATFORM_VERSION != 3) {
            loginPropertyMap.put(EMMUtils.getTenantAccount(context), json);
        }
        if (mAppStatus.isOfflineLogin) {
            SharedPrefUtils.putString(context, "loginPropertyResult",
                    EMMUtils.getTenantAccount(context), json);
        }
    }

    /**
     * @param regInfo 注册信息
     */
    public void regist(Context context, EMMWWidgetData data, EMMHandler handler, JSONObject regInfo) {
        // jsonObject starts as the caller's regInfo, so tenantAccount and appId are added to the
        // caller's object before putDataToJsonObj's result replaces the reference. Registration
        // posts with request code 2.
        JSONObject jsonObject = regInfo;
        if (PLATFORM_VERSION != 3) {
            try {
                String tenantAccount = EMMUtils.getTenantAccount(context);
                if (EMMUtils.isAppFirstStart(tenantAccount)) {
                    mEMM.cbHandler.send2Callback(null, 24);
                    return;
                }
                jsonObject.put("tenantAccount", tenantAccount);
                jsonObject.put("appId", data.m_appId);
                jsonObject = EMMDataMgr.putDataToJsonObj(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sEmmThread = EMMThread.getPostThread(context, handler, data,
                2, jsonObject);
        sEmmThread.start();
    }

    /**
     * 请求证书文件
     *
     * @param context      上下文
     * @param data         应用信息
     * @param handler      EMMHandler
     * @param appCanCertVO 双向证书VO
     */
    public void queryUserCertFile(final Context context, final EMMWWidgetData data,
                                  final EMMHandler handler, final AppCanCertVO appCanCertVO) {
        // Request code 12 fetches the CA certificate for appCanCertVO.userName; a waiting login
        // resumes only when loginAfterLoadCert is called.
        sEmmThread = EMMThread.getGetCertDataThread(context, handler, data,
                12, appCanCertVO);
        sEmmThread.start();
    }

    /**
     * The listener is kept only if none was stored before, while the root widget is replaced on
     * every call.
     */
    public void initApp(final Context context, final EMMWWidgetData data,
                        StartReportResultListener listener) {
        if (mStartResultListener == null) {
            mStartResultListener = listener;
        }
        s_rootWgt = data;
        s_rootWgt.m_appkey = (data.m_appkey);
        LogUtils.logDebugO(data.m_appId + " " + data.m_appkey);
        // Persists the app id under the "app" preferences file, key "appid".
        SharedPrefUtils.putString(context, "app", "appid",
                s_rootWgt.m_appId);
        // 允许上报或者获取数据开关
        if (!mAppStatus.startReport) {
            LogUtils.logDebug("EMM off");
            return;
        }

        /* 检测签名是否正确 ,开关 */
        if (checkAppStatus && mAppStatus.isCheckAppSign && !SafetyVerify.checkAppSign(context)) {
            // A failed signature check ends initApp before certificates are configured and before
            // the main app id is saved.
            return;
        }

        /* 开启双向证书验证,开关,http 协议证书 */
        EMMHttpURLConnection.setCertificate(mAppStatus.isCertificate, certPath, certPwd);
        // Saved only after the certificate settings are applied, so a failed signature check
        // leaves it unset.
        EMMUtils.saveMainAppId(context, s_rootWgt.m_appId);
        /*EMM上报功能*/
        if (!mAppStatus.startReport) {
            LogUtils.logDebug("EMM off");
            return;
        }
    }

    public void widgetStartReport(final Context context, EMMWWidgetData data,
                                  EMMHandler handler, boolean isLogin, EMMAppVO emmAppVO) {
        // Outside version 3, emmAppVO must be non-null and carry a tenant account. An empty one
        // sends code 24 to the given handler and skips startup; otherwise the account is saved
        // before startup.
        if (PLATFORM_VERSION != 3) {
            String tenantAccount = emmAppVO.tenantAccount;
            LogUtils.logDebug("tenantAccount:" + tenantAccount);
            if(TextUtils.isEmpty(tenantAccount)){
                handler.send2Callback(null, 24);
                return;
            }
            EMMUtils.saveTenantAccount(context, emmAppVO.tenantAccount, false);
        }
        widgetStartup(context, data, handler, isLogin, emmAppVO);
    }

    public void widgetStartup(final Context context, final EMMWWidgetData wData,
                              EMMHandler handler, boolean isLogin, EMMAppVO emmAppVO) {
        // IP lookup runs on the UI thread, so context must be an Activity or the cast throws
        // ClassCastException. While the flag is false, each startup posts a lookup.
        if (!isGetIpLocation) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    IPLocation.getIPLocation(context, wData.m_appId);
                }
            });
        }
        // Stored per-app service type and jwt key fill emmAppVO when the caller gave none or gave
        // an empty jwtKey. A caller-supplied jwtKey keeps the caller's own serviceType.
        int serviceType = EMMUtils.getServiceTypeForAppid(context, wData.m_appId);
        String jwtKey = EMMUtils.getJwtKeyForAppid(context, wData.m_appId);
        if(emmAppVO == null){
            emmAppVO = new EMMAppVO();
            emmAppVO.serviceType = serviceType;
            emmAppVO.jwtKey = jwtKey;
        }else if(TextUtils.isEmpty(emmAppVO.jwtKey)){
            emmAppVO.serviceType = serviceType;
            emmAppVO.jwtKey = jwtKey;
        }
        // Startup report runs with request code 0 and the isLogin flag.
        sEmmThread = EMMThread.widgetStartupThread(context, handler, wData,
                0, isLogin, emmAppVO);
        sEmmThread.start();
        // The gray-release check uses s_rootWgt from initApp, not wData, so initApp must have run
        // first.
        GrayRelease.checkGrayReleaseNewVersion(context, s_rootWgt);
    }

    public void login(final Context context, EMMWWidgetData wData, EMMHandler handler,
                      JSONObject object) {
        // Plain login uses serviceType 0.
        login(context, wData, handler, object, 0);
    }

    public void login(final Context context, EMMWWidgetData wData, EMMHandler handler,
                      JSONObject object, int serviceType) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // This goes straight to the private overload that builds the POST, so the
            // CA-certificate lookup in the public certificate overload is not run on this path.
            // Offline, serviceType is not used.
            login(context, wData, handler, new AppCanCertVO(), object, serviceType);
        } else {
            offLineLogin(context, handler, object);
        }
    }

    public void loginGrid(Context context, EMMWWidgetData wData, EMMHandler handler,
                          JSONObject object){
        // serviceType 1 makes the private login read jwtKey from the object's "jwtKey" field.
        login(context, wData, handler, object, 1);
    }

    /**
     * 登录方法
     *
     * @param context        上下文
     * @param data           应用信息
     * @param handler        EMMHandler
     * @param mTempLoginInfo 用户信息
     * @param mTempCertInfo  双向证书参数
     */
    public void login(Context context, EMMWWidgetData data, EMMHandler handler, JSONObject mTempLoginInfo, AppCanCertVO mTempCertInfo) {
        // With isCaAuth, a login name is required. A known certificate path is installed and login
        // proceeds. An unknown one parks the state, sets isLogining, downloads the certificate and
        // returns. A missing name throws, turning the info into status "fail" with a
        // parameter-error message sent on code 3.
        String loginName = mTempLoginInfo.optString("loginName");
        boolean loginStatus = true;
        try {
            if (mTempCertInfo.isCaAuth) {
                if (!TextUtils.isEmpty(loginName)) {
                    mTempCertInfo.userName = loginName;
                    String certPath = EMMUtils.getCertPathByLoginName(context, loginName);
                    if (TextUtils.isEmpty(certPath)) {
                        // 下载此用户证书，证书下载完成自动登录
                        isLogining = true;
                        this.mTempCertInfo = mTempCertInfo;
                        this.mTempLoginInfo = mTempLoginInfo;
                        queryUserCertFile(context, data, handler, mTempCertInfo);
                        return;
                    } else {
                        mTempCertInfo.certPath = certPath;
                        EMMHttpURLConnection.setAppCanCertificate(mTempCertInfo);
                    }
                } else {
                    throw new Exception("Wrong Cert Params");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("login", e);
            loginStatus = false;
            try {
                mTempLoginInfo.put("status", "fail");
                mTempLoginInfo.put("info", EUExUtil.getString("plugin_uexemm_parm_error"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        LogUtils.logDebug("Login " + mTempLoginInfo);
        if (loginStatus) {
            // Falls through to the private overload with serviceType 0.
            login(context, data, handler, mTempCertInfo, mTempLoginInfo);
        } else {
            handler.send2Callback(mTempLoginInfo.toString(), 3);
        }

    }

    /**
     * Clears the waiting flag, installs the parked certificate and replays the parked login JSON
     * through the private login.
     */
    public void loginAfterLoadCert(Context context, EMMWWidgetData data, EMMHandler handler, String result) {
        isLogining = false;
        EMMHttpURLConnection.setAppCanCertificate(mTempCertInfo);
        login(context, data, handler, mTempCertInfo, mTempLoginInfo);
    }

    /**
     * True from the start of a certificate download until loginAfterLoadCert runs.
     */
    public boolean isLogining() {
        return isLogining;
    }

    /**
     * 离线登录
     *
     * @param context 上下文
     */
    private void offLineLogin(Context context, EMMHandler handler, JSONObject info) {
        LogUtils.logDebug("into offLineLogin");
        // Offline login succeeds only if the MD5 of the caller's JSON string equals the digest
        // stored under "loginInfo" for the domain. On a match the stored result is hex-decoded,
        // RC4-decrypted and tagged isOfflineLogin=true; otherwise a fail notice is built. Every
        // outcome uses code 3, and null is sent when offline login is off.
        if (mAppStatus.isOfflineLogin) {
            // Removed before serialising, so an isFirstLogin flag from the caller does not change
            // the string that is hashed and compared.
            info.remove("isFirstLogin");
            String domainName = info.optString("domainName");
            String sh_info = SharedPrefUtils.getString(context, "loginInfo",
                    domainName);
            String offlineLoginInfo = info.toString();
            String loginResult = "";
            if (MD5Encryption.getMD5Code(offlineLoginInfo).equals(sh_info)) {
                String str_base64 = SharedPrefUtils.getString(context,
                        "loginResult", domainName);
                // The hex string becomes raw bytes, and their count is passed as the RC4 length.
                byte[] byte_base64 = HexConverter.hexStringToBinary(str_base64);
                loginResult = new String(RC4Encryption.os_decrypt(byte_base64, byte_base64.length,
                        "LOGIN_RESULT_KEY_PLACEHOLDER"));
                loginResult = StringUtils.putString(loginResult, "isOfflineLogin",
                        "true");
            } else {
                JSONObject noticeInfo = new JSONObject();
                try {
                    noticeInfo.put("status", "fail");
                    noticeInfo.put("info",
                            EUExUtil.getString("plugin_uexemm_offline_login_error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginResult = noticeInfo.toString();
            }
            handler.send2Callback(loginResult, 3);
        } else {
            handler.send2Callback(null, 3);
        }
    }

    private void login(Context context, EMMWWidgetData wData, EMMHandler handler,
                       AppCanCertVO certInfo, JSONObject info) {
        // Every login routed here (the CA path and loginAfterLoadCert) uses serviceType 0.
        login(context,wData, handler, certInfo, info, 0);
    }

    private void login(Context context, EMMWWidgetData wData, EMMHandler handler,
                       AppCanCertVO certInfo, JSONObject info, int serviceType) {
        // Only serviceType 1 is copied into the EMMAppVO, with jwtKey taken from the login info;
        // any other value keeps the defaults.
        EMMAppVO emmAppVO = new EMMAppVO();
        if(1 == serviceType){
            emmAppVO.serviceType = serviceType;
            emmAppVO.jwtKey = info.optString("jwtKey");
        }
        JSONObject jsonObject = null;
        if (PLATFORM_VERSION != 3) {
            String tenantAccount = EMMUtils.getTenantAccount(context);
            if (EMMUtils.isAppFirstStart(tenantAccount)) {
                mEMM.cbHandler.send2Callback(null, 24);
                return;
            }
            try {
                // Re-parsing info into a new object keeps the added tenantAccount, softToken and
                // appId out of the caller's JSON.
                jsonObject = new JSONObject(info.toString());
                jsonObject.put("tenantAccount", tenantAccount);
                jsonObject.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
                jsonObject.put("appId", wData.m_appId);
                jsonObject = EMMDataMgr.putDataToJsonObj(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Version 3 posts the caller's object unchanged.
            jsonObject = info;
        }
        // Login posts with request code 3 and the certificate parameters.
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                3, jsonObject, certInfo, emmAppVO);
        sEmmThread.start();
    }

    /**
     * 修改密码
     *
     * @param passwordInfo 密码信息
     * @param handler      EMMHandler
     */
    public void changePassword(Context context, EMMWWidgetData wData, EMMHandler handler,
                               JSONObject passwordInfo) {
        // Outside version 3 the body gains the app's access token and a soft token. A
        // JSONException sets the body to null, and that null is what request code 11 posts.
        if (PLATFORM_VERSION != 3) {
            try {
                passwordInfo.put("accessToken",
                        EMMTokenUtils.getAccessTokenByAppId(context, wData.m_appId));
                passwordInfo.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
                passwordInfo = EMMDataMgr.putDataToJsonObj(passwordInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                passwordInfo = null;
            }
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                11, passwordInfo);
        sEmmThread.start();
    }

    public void ssoLogin(Context context, EMMWWidgetData wData, EMMHandler handler,
                         JSONObject jsonObject) {
        // jsonObject2 aliases the caller's object, so softToken is written into it; SSO posts with
        // request code 4.
        JSONObject jsonObject2 = jsonObject;
        if (PLATFORM_VERSION != 3) {
            try {
                jsonObject2.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject2 = EMMDataMgr.putDataToJsonObj(jsonObject2);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                4, jsonObject2);
        sEmmThread.start();
    }

    public void bindUserRelation(Context context, EMMWWidgetData wData, EMMHandler handler,
                                 JSONObject jsonObject) {
        // Same enrichment as ssoLogin, posted with request code 5.
        JSONObject jsonObject2 = jsonObject;
        if (PLATFORM_VERSION != 3) {
            try {
                jsonObject2.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject2 = EMMDataMgr.putDataToJsonObj(jsonObject2);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                5, jsonObject2);
        sEmmThread.start();
    }

    public void releaseUserRelation(Context context, EMMWWidgetData wData, EMMHandler handler,
                                    JSONObject jsonObject) {
        // Same enrichment as ssoLogin, posted with request code 13.
        JSONObject jsonObject2 = jsonObject;
        if (PLATFORM_VERSION != 3) {
            try {
                jsonObject2.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject2 = EMMDataMgr.putDataToJsonObj(jsonObject2);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                13, jsonObject2);
        sEmmThread.start();
    }

    public void validateCode(Context context, EMMWWidgetData wData, EMMHandler handler,
                             JSONObject jsonObject) {
        // Posted with request code 6 exactly as given, without tenant or token data.
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                6, jsonObject);
        sEmmThread.start();
    }

    public void validateBindCode(Context context, EMMWWidgetData wData, EMMHandler handler,
                                 JSONObject jsonObject) {
        // Posted unchanged with request code 8.
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                8, jsonObject);
        sEmmThread.start();
    }

    public void boundOtherInfo(Context context, EMMWWidgetData wData, EMMHandler handler,
                               JSONObject otherInfo) {
        // Posted unchanged with request code 7.
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                7, otherInfo);
        sEmmThread.start();
    }

    /**
     * 注销登录
     *
     * @param context 上下文
     */
    public void logout(final Context context, EMMWWidgetData wData, EMMHandler handler,
                       JSONObject jsonObject) {
        // A caller-supplied accessToken is kept and only a missing one is filled from storage. A
        // null payload becomes a new object holding just the stored token. Logout posts with
        // request code 9.
        JSONObject jsonObject1 = jsonObject;
        EMMAppVO emmAppVO = new EMMAppVO();
        try {
            if (jsonObject1 != null) {
                if(!jsonObject1.has("accessToken")){
                    jsonObject1.put("accessToken",
                            EMMTokenUtils.getAccessTokenByAppId(context, wData.m_appId));
                }
                if(jsonObject1.has("jwtKey")){
                    emmAppVO.serviceType = 1;
                    emmAppVO.jwtKey = jsonObject1.optString("jwtKey");
                    // jwtKey leaves the posted body and travels only in emmAppVO, with serviceType
                    // 1.
                    jsonObject1.remove("jwtKey");
                }

            } else {
                jsonObject1 = new JSONObject();
                jsonObject1.put("accessToken",
                        EMMTokenUtils.getAccessTokenByAppId(context, wData.m_appId));
            }
            if (PLATFORM_VERSION != 3) {
                jsonObject1.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
                jsonObject1 = EMMDataMgr.putDataToJsonObj(jsonObject1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                9, jsonObject1, new AppCanCertVO(), emmAppVO);
        sEmmThread.start();
    }

    /**
     * 获取验证码图片
     *
     * @param handler EMMHandler
     */
    public void getVerificationImage(Context context, EMMWWidgetData wData, EMMHandler handler) {
        // Version 3 posts a null body; other versions post only a soft token. Both use request
        // code 10.
        JSONObject object = null;
        if (PLATFORM_VERSION != 3) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            object = EMMDataMgr.putDataToJsonObj(jsonObject);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wData,
                10, object);
        sEmmThread.start();
    }

    /**
     * 事件统计
     *
     * @param eventId    事件ID
     * @param eventName  事件名称
     * @param eventValue 事件标签
     */
    public void setEvent(String eventId, String eventName, String eventValue) {
        // Forwards directly to AnalyticsAgent; no request thread is started.
        AnalyticsAgent.setEvent(eventId, eventName, eventValue);
    }

    /**
     * 事件接收或者处理
     *
     * @param eventId    事件ID
     * @param eventName  事件名称
     * @param eventValue 事件标签
     */
    public void beginEvent(String eventId, String eventName, String eventValue, String time) {
        AnalyticsAgent.beginEvent(eventId, eventName, eventValue, time);
    }

    /**
     * 事件结束
     *
     * @param eventId    事件ID
     * @param eventName  事件名称
     * @param eventValue 事件标签
     */
    public void endEvent(String eventId, String eventName, String eventValue) {
        AnalyticsAgent.endEvent(eventId, eventName, eventValue);
    }

    /**
     * 获取参数接口，直接取出缓存的参数
     *
     * @return 返回参数
     */
    public String getOnlineParams(Context context, String appID) {
        // Reads the "appParam" key from a preferences file named by appID, returning "" when
        // absent.
        return SharedPrefUtils.getString(context, appID, "appParam", "");
    }

    public String getAccessToken(Context context, String appID) {
        return EMMTokenUtils.getAccessTokenByAppId(context, appID);
    }

    public void removeAccessToken(Context context, String appID) {
        EMMTokenUtils.removeAccessTokenByAppId(context, appID);
    }

    public void getDisablePlugins(Context context, EMMHandler handler, String appID) {
        // Answered synchronously from preferences with callback code 12; nothing is fetched here.
        handler.send2Callback(SharedPrefUtils.getString(context, appID,
                "disablePlugins", ""), 12);
    }

    /**
     * Answered synchronously from preferences with callback code 13.
     */
    public void getDisableWindows(Context context, EMMHandler handler, String appID) {
        handler.send2Callback(SharedPrefUtils.getString(context, appID,
                "disableWindows", ""), 13);
    }

    public String getWidgetInfo(Context context, EMMWWidgetData data) {
        String result = "";
        try {
            // Builds {"appId","channelCode","version","appKey"} from the widget fields; on a
            // JSONException the method returns "".
            result = new JSONStringer().object().key("appId").value(data.m_appId).key("channelCode")
                    .value(data.m_channelCode).key("version").value(data.m_ver).key("appKey")
                    .value(data.m_appkey).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getWidgetReportResult(Context context, EMMWWidgetData wgtData) {
        return EMMUtils.getWidgetReportResult(context, wgtData);
    }

    public String getSoftToken(Context context, EMMWWidgetData wgtData) {
        return EMMTokenUtils.getSoftToken(context, wgtData);
    }

    public void fileEncrypt(Context context, final EMMWWidgetData mCurWData, final EMMHandler handler, final String path) {

        // The work runs in doInBackground, so the callback is sent from a background thread. Code
        // 15 carries the file's absolute path on success, or "" when path parsing or encryption
        // fails.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String pathWithProtocol = EMMDataMgr.parsePath(context, mCurWData, path);
                if (TextUtils.isEmpty(pathWithProtocol)) {
                    LogUtils.logDebugO("fileEncrypt: path--> " + pathWithProtocol + " <--format error");
                    handler.send2Callback("", 15);
                    return null;
                }
                File file = new File(pathWithProtocol);
                boolean encryptFile = FileEncryption.encryptFile(file);
                handler.send2Callback(encryptFile ? file.getAbsolutePath() : "", 15);
                return null;
            }

            // No main-thread work; the result was already sent from the background thread.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public void fileDecrypt(Context context, final EMMWWidgetData mCurWData, final EMMHandler handler, final String srcPath, final String dstPath) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Both paths are required; a missing one answers "" with code 16 before any
                // parsing.
                if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
                    LogUtils.logDebugO("fileDecrypt: srcPath--> " + srcPath + " <--" + "  dstPath--> " + dstPath + " <--path params error");
                    handler.send2Callback("", 16);
                    return null;
                }
                String srcPathWithProtocol = EMMDataMgr.parsePath(context, mCurWData, srcPath);
                String dstPathWithProtocol = EMMDataMgr.parsePath(context, mCurWData, dstPath);
                if (TextUtils.isEmpty(srcPathWithProtocol) || TextUtils.isEmpty(dstPathWithProtocol)) {
                    LogUtils.logDebugO("fileDecrypt: srcPath--> " + srcPathWithProtocol + " <--" + "  dstPath--> " + dstPathWithProtocol + " <--format error");
                    handler.send2Callback("", 16);
                    return null;

                }
                File srcFile = new File(srcPathWithProtocol);
                File dstFile = new File(dstPathWithProtocol);
                boolean decryptResult = false;

                // Parent directories and an empty destination file are created before decrypting;
                // a createNewFile failure is only logged.
                if (!dstFile.getParentFile().exists()) {
                    dstFile.getParentFile().mkdirs();
                }
                try {
                    dstFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Identical paths decrypt in place; different paths go through
                // decryptFileInCoverly into dstFile. Code 16 returns the destination path on
                // success, or "".
                if (srcPathWithProtocol.equals(dstPathWithProtocol)) {
                    decryptResult = FileEncryption.decryptFile(srcFile);
                } else {
                    decryptResult = FileEncryption.decryptFileInCoverly(srcFile, dstFile);
                }
                handler.send2Callback(decryptResult ? dstFile.getAbsolutePath() : "", 16);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public String getTenantAccount(Context context) {
        return EMMUtils.getTenantAccount(context);
    }

    public void outputLogFile(Context context) {
        LogUtils.outputLogcatInfo(context);
    }

    public void getGridList(Context context, EMMWWidgetData wgtData, EMMHandler handler){
        // Grid list is fetched with a GET thread under request code 14.
        sEmmThread = EMMThread.getGetDataThread(context, handler, wgtData,
                14);
        sEmmThread.start();
    }

    public void saveGridListInfo(Context context, String gridListInfo){
        EMMDataMgr.saveGridListInfo(context, gridListInfo);
    }

    /**
     * Posts jwtToken and appId with request code 15, while userId and jwtkey travel in an
     * HttpRequestHeadVO request header object.
     */
    public void valitionJwtToken(Context context, EMMWWidgetData wgtData, EMMHandler handler, ValitionJwtTokenVO valitionJwtTokenVO){
        try {
            JSONObject json = new JSONObject();
            json.put("jwtToken", valitionJwtTokenVO.jwtToken);
            json.put("appId", wgtData.m_appId);
            sEmmThread = EMMThread.getPostThread(context, handler, wgtData,
                    15, json, new HttpRequestHeadVO(valitionJwtTokenVO.userId, valitionJwtTokenVO.jwtkey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread.start();
    }

    /**
     * Only the last started thread is stopped: finish() first, then interrupt(), then the
     * reference is dropped.
     */
    public void clear() {
        if (sEmmThread != null) {
            try {
                sEmmThread.finish();
                sEmmThread.interrupt();
                sEmmThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void finishWidget(String completeId, String resultString){
        // Delegates with false as the final flag; mEMM must have been set through
        // setEUExEMMInstance.
        mEMM.finishWidget(completeId, resultString, false);
    }

    private static class EMMAgentHandler {
        private static final EMMAgent sInstance = new EMMAgent();
    }

    /**
     * Static and mutable; initEMM's first run sets it to 4, and a value of 3 selects the GET and
     * unenriched branches.
     */
    public static int PLATFORM_VERSION = 4;
    public static int UPGRADE_PROGRESS_STYLE;
    public static boolean checkAppStatus = true;
    /**
     * Set by initApp and read by widgetStartup's gray-release check.
     */
    public static EMMWWidgetData s_rootWgt;
    private static boolean isGetIpLocation;
    /**
     * Assigned by initApp only while still null, so the first listener stays registered.
     */
    public static StartReportResultListener mStartResultListener;
}
