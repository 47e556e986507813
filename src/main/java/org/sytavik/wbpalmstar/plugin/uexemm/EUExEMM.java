/*
 * Bridges JavaScript calls from a web widget to the EMM agent and routes each result back to a
 * named JavaScript callback. Each public method taking String[] reads its arguments, mostly a JSON
 * string in params[0], and passes them with the widget data and the shared EMMHandler to the
 * EMMAgent singleton. Results come back through EMMHandler.send2Callback, which maps an integer
 * message type to one callback name. Some state is static and shared by all instances: the init
 * flag, the queue of callbacks raised before initEMM, and the last login request, which is kept
 * for saving offline login results. Callbacks raised through onJsCallback before initEMM runs are
 * held and replayed in arrival order right after the init callback.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.AppEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IpAdressUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.SubWidgetBindDeviceVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.ValitionJwtTokenVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EUExEMM extends EUExBase {

	/**
	 * JavaScript function names that results are delivered to; send2Callback picks one per message
	 * type, for example type 3 goes to cbLogin and type 26 to cbInitEMM.
	 */
	private static final String CB_getEMMHost = "uexEMM.cbGetEMMHost";
	private static final String CB_getLoginProperty = "uexEMM.cbGetLoginProperty";
	private static final String CB_regist = "uexEMM.cbRegist";
	private static final String CB_login = "uexEMM.cbLogin";
	private static final String CB_changePassword = "uexEMM.cbChangePassword";
	private static final String CB_boundOtherInfo = "uexEMM.cbBoundOtherInfo";
	private static final String CB_releaseUserRelation = "uexEMM.cbReleaseUserRelation";
	private static final String CB_bindUserRelation = "uexEMM.cbBindUserRelation";
	private static final String CB_validateBindCode = "uexEMM.cbValidateBindCode";
	private static final String CB_validateCode = "uexEMM.cbValidateCode";
	private static final String CB_ssoLogin = "uexEMM.cbSsoLogin";
	private static final String CB_logout = "uexEMM.cbLogout";
	private static final String CB_getVerificationImage = "uexEMM.cbGetVerificationImage";
	private static final String CB_getAppParams = "uexEMM.cbUpdateParams";
	private static final String CB_getAccessToken = "uexEMM.cbGetAccessToken";
	private static final String CB_getDisablePlugins = "uexEMM.cbGetDisablePlugins";
	private static final String CB_getDisableWindows = "uexEMM.cbGetDisableWindows";
	private static final String CB_getWidgetInfo = "uexEMM.cbGetWidgetInfo";
	private static final String CB_getSoftToken = "uexEMM.cbGetSoftToken";
	private static final String CB_fileEncrypt = "uexEMM.cbFileEncrypt";
	private static final String CB_fileDecrypt = "uexEMM.cbFileDecrypt";
	private static final String CB_reportResult = "uexEMM.cbGetWidgetReportResult";
	private static final String ON_widgetPatchUpdate = "uexEMM.onWidgetPatchUpdate";
	private static final String CB_getTenantAccount = "uexEMM.cbGetTenantAccount";
	private static final String EMM_errorCallback = "uexEMM.onError";
	private static final String ON_appFirstStart = "uexEMM.onAppFirstStart";
	private static final String ON_StartReportComplete = "uexEMM.onStartReportComplete";
	private static final String CB_initEMM = "uexEMM.cbInitEMM";
	private static final String CB_getGridList = "uexEMM.cbGetGridList";
	private static final String CB_valitionJwtToken = "uexEMM.cbValitionJwtToken";

	private EMMAgent mEMMAgent;
	/**
	 * Plugin-side copy of the widget data this instance acts for; for a main widget (type 0) the
	 * constructor replaces its appkey.
	 */
	private EMMWWidgetData mCurWData;
	/**
	 * SharedPreferences name for this widget's parameters: saveData for the main widget, or
	 * saveData plus the appId for a sub widget, so each sub widget reads its own disabled plugins,
	 * windows and online params.
	 */
	private String mSPName;
	/**
	 * Static, so once any instance has run initEMM, later callbacks from onJsCallback are sent at
	 * once instead of queued.
	 */
	private static boolean isEMMInit = false;
	public EMMHandler cbHandler;
	//保存登录信息，离线登录使用
	private static JSONObject loginInfo = new JSONObject();
	/**
	 * Callbacks raised before initEMM; initEMM flushes them in insertion order and then clears the
	 * list.
	 */
	private static LinkedList<EMMHandler.CbHandlerInfo> initCbList = new LinkedList<>();

	/**
	 * Each construction calls initEMM on the shared agent with the context and registers this
	 * instance through setEUExEMMInstance; onJsCallback reads the handler back through
	 * getEUExEMMInstance rather than using its own.
	 */
	public EUExEMM(Context context, EBrowserView eBrowserView) {
		super(context, eBrowserView);
		mEMMAgent = EMMAgent.getInstance();
		mEMMAgent.initEMM(mContext);
		// Created with no Looper argument, so the Handler is bound to the Looper of the thread
		// running the constructor, and messages posted to it run there.
		cbHandler = new EMMHandler();
		mEMMAgent.setEUExEMMInstance(this);
		// 如果是子应用插件返回主应用的wgtData
		WWidgetData wd = getWidgetData(eBrowserView);
		mCurWData = EngineWDataManager.wWidgetData2Plugin(wd);
		// For the main widget, the appkey comes from the string resource named appkey passed
		// through AppEncryption.decodeStr, and it overrides the value taken from the widget data.
		if (mCurWData.m_wgtType == 0) {
			String useDecode = EUExUtil.getString("appkey");
			String key = AppEncryption.decodeStr(useDecode);
			mCurWData.m_appkey = key;
			mSPName = "saveData";
		} else {
			mSPName = "saveData"+ mCurWData.m_appId;
		}
	}

	/**
	 * 如果是子应用且入口地址包含widget/plugin，则返回rootWidget
	 *
	 * @param eBrowserView
	 * @return
	 */
	private WWidgetData getWidgetData(EBrowserView eBrowserView) {
		WWidgetData wd = eBrowserView.getCurrentWidget();
		String indexUrl = wd.m_indexUrl;
		// A sub widget loaded from a path containing widget/plugin acts on the root widget's data,
		// so its appId, prefs and requests match the main app; a main widget, or a sub widget
		// elsewhere, keeps its own data.
		if (wd.m_wgtType != 0 && indexUrl.contains("widget/plugin")) {
			return eBrowserView.getRootWidget();
		}
		return wd;
	}

	@Override
	protected boolean clean() {
		return false;
	}

	/**
	 * 根据配置设置不允许截屏
	 *
	 * @param context
	 */
	public static void onActivityCreate(Context context) {
		LogUtils.logDebug("onActivityCreate");
		// Defaults to true, so screenshots stay allowed until the app preference enableScreenshot
		// is stored as false.
		boolean enableScreenShot = SharedPrefUtils.getBoolean(context, "app", "enableScreenshot", true);
		LogUtils.logDebug("enableScreenShot:" + enableScreenShot);
		// FLAG_SECURE blocks screenshots and screen capture of the window; a non-Activity context
		// is left as it is because there is no window to flag.
		if (!enableScreenShot && context instanceof Activity) {
			((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
	/**
	 * 网关初始化
	 * @param params
     */
	public void initEMM(String[] params) {
		LogUtils.logDebug("into initEMM");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The init callback (type 26) goes out before the queued ones, so the page sees cbInitEMM
		// first.
		cbHandler.send2Callback(jsonObject.toString(), 26);
		LogUtils.logDebug("initCbList.size() = " + initCbList.size());
		// Replays each queued callback on the handler it was queued with, in arrival order.
		for (int i = 0; i < initCbList.size(); i++) {
			EMMHandler.CbHandlerInfo info = initCbList.get(i);
			info.mEMMHandler.send2Callback(info.result, info.what);
		}
		initCbList.clear();
		// Set last, so any onJsCallback that arrives after this goes straight to send2Callback.
		isEMMInit = true;
	}

	/**
	 * 禁用应用状态检测
	 * @param params
     */
	public void disableCheckAppStatus(String[] params) {
		LogUtils.logDebug("into disableCheckAppStatus");
		mEMMAgent.disableCheckAppStatus();
	}

	/**
	 * 登录属性
	 *
	 * @param params
	 */
	public void getLoginProperty(String[] params) {
		LogUtils.logDebug("getLoginProperty");
		// Options in params[0] are parsed only on platforms other than version 3 and only with
		// exactly one argument; in every other case the agent uses its default login-property
		// request.
		if(EMMAgent.PLATFORM_VERSION!=3 && 1==params.length){
			LoginPropertyOptionVO vo = EMMDataMgr.parseLoginPropertyInfo(params[0]);
			mEMMAgent.getLoginProperty(mContext, mCurWData, cbHandler,vo);
		}else{
			mEMMAgent.getLoginProperty(mContext, mCurWData, cbHandler);
		}

	}

	/** A call whose parameter isn't JSON fails through its own callback, as a failed request does. */
	private void sendParamsError(String method, int msgType) {
		// The method name is spliced into the JSON text unescaped, so it must be a plain literal;
		// for example regist with type 2 yields {"status":"fail","info":"regist params error"} on
		// cbRegist.
		cbHandler.send2Callback("{\"status\":\"fail\",\"info\":\"" + method + " params error\"}", msgType);
	}

	/**
	 * 用户注册
	 *
	 * @param params
	 */
	public void regist(String[] params) {
		// With no arguments nothing happens and no callback is sent; the other single-JSON methods
		// below follow the same pattern with their own message type.
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("Regist " + json);
			try {
				mEMMAgent.regist(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("regist", 2);
			}
		}
	}

	/**
	 * 用户登陆
	 *
	 * @param params
	 */
	public void login(String[] params) {
		LogUtils.logDebug("into login");
		// The parsed request replaces the static loginInfo, which send2Callback later saves with a
		// successful result when offline login is on.
		if (params.length > 0) {
			try {
				loginInfo = new JSONObject(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
				// Bad JSON ends the call with a cbLogin failure before any login is attempted.
				sendParamsError("login", 3);
				return;
			}
			try {
				// Device facts are added to each parsed request: isFirstLogin as the string false,
				// the IMEI, the device model and the IP address. A failure here is only logged,
				// and the login still goes ahead.
				loginInfo.put("isFirstLogin", String.valueOf(false));
				loginInfo.put("imei", EMMTokenUtils.getIMEI(mContext));
				loginInfo.put("hardwareInfo", Build.MODEL);
				loginInfo.put("ip",IpAdressUtils.getIpAdress(mContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Dispatch by argument count: one argument is a plain login, two choose certificate or
		// grid login, three do nothing, and any other count, including zero, only logs an error.
		if(1==params.length){
			mEMMAgent.login(mContext, mCurWData, cbHandler, loginInfo);
		}else if(2==params.length){
			boolean isCert=false;
			// The second argument counts as certificate info only if it parses as a JSON object;
			// for example '1' fails to parse and is read as login type 1, grid gesture login.
			try{
				new JSONObject(params[1]);
				isCert=true;
			}catch (JSONException e){
				isCert=false;
			}
			if(isCert){
				AppCanCertVO acvo = EMMDataMgr.parseCertInfoJson(params[1]);

				mEMMAgent.login(mContext, mCurWData, cbHandler, loginInfo,acvo);
			}else{
				int type = Integer.parseInt(params[1]);
				// Only type 1 is handled; other numbers send no request and no callback.
				if(1==type){
					//宫格手势密码登录
					mEMMAgent.loginGrid(mContext, mCurWData, cbHandler, loginInfo);
				}
			}
		}else if(3==params.length){
			//三个参数时不处理
		}else{
			LogUtils.logError("login params error, len = "+params.length);
		}


	}

	/**
	 * 获取手机设备的imei值
	 *
	 * @param params
	 * @return
	 */
	public String getDeviceId(String[] params) {
		// Returns the IMEI directly to the caller instead of through a callback.
		return EMMTokenUtils.getIMEI(mContext);
	}

	/**
	 * 修改密码
	 *
	 * @param params
	 */
	public void changePassword(String[] params) {
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("Login " + json);
			try {
				mEMMAgent.changePassword(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("changePassword", 19);
			}
		}
	}

	/**
	 * 单点登录
	 *
	 * @param params
	 */
	public void ssoLogin(String[] params) {
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("ssoLogin " + json);
			try {
				mEMMAgent.ssoLogin(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("ssoLogin", 4);
			}
		}
	}

	/**
	 * 第三方平台与特权后台绑定
	 *
	 * @param params
	 */
	public void bindUserRelation(String[] params) {
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("bindUserRelation " + json);
			try {
				mEMMAgent.bindUserRelation(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("bindUserRelation", 5);
			}
		}
	}

	/**
	 * 第三方平台与特权后台解除绑定
	 *
	 * @param params
	 */
	public void releaseUserRelation(String[] params) {
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("releaseUserRelation " + json);
			try {
				mEMMAgent.releaseUserRelation(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("releaseUserRelation", 25);
			}
		}
	}

	/**
	 * 验证用户是否已经绑定
	 *
	 * @param params
	 */
	public void validateCode(String[] params) {
		// Runs only on platform version 3; on other versions the call is ignored without a
		// callback.
		if(EMMAgent.PLATFORM_VERSION==3){
			if (params.length > 0) {
				String json = params[0];
				LogUtils.logDebug("validateCode " + json);
				try {
					mEMMAgent.validateCode(mContext, mCurWData, cbHandler,
							new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
					sendParamsError("validateCode", 6);
				}
			}
		}
	}

	/**
	 * 校验第三方平台与特权后台的绑定关系
	 *
	 * @param params
	 */
	public void validateBindCode(String[] params) {
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("validateBindCode " + json);
			try {
				mEMMAgent.validateBindCode(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("validateBindCode", 8);
			}
		}
	}

	/**
	 * 绑定第三方平台唯一标识
	 *
	 * @param params
	 */
	public void boundOtherInfo(String[] params) {
		if (params.length > 0) {
			String json = params[0];
			LogUtils.logDebug("boundOtherInfo " + json);
			try {
				mEMMAgent.boundOtherInfo(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				sendParamsError("boundOtherInfo", 7);
			}
		}
	}

	/**
	 * 用户登出
	 *
	 * @param params
	 */
	public void logout(String[] params) {
		LogUtils.logDebug("logout");
		try {
			// With no argument the agent gets null instead of a JSON body; any exception,
			// including bad JSON, is logged and no callback is sent from here.
			if (params.length > 0) {
				String json = params[0];
				LogUtils.logDebug("logout " + json);
				mEMMAgent.logout(mContext, mCurWData, cbHandler,
						new JSONObject(json));
			} else {
				mEMMAgent.logout(mContext, mCurWData, cbHandler, null);
			}
		} catch (Exception e) {
			LogUtils.oe("logout", e);
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码图片地址
	 *
	 * @param params
	 */
	public void getVerificationImage(String[] params) {
		LogUtils.logDebug("getVerificationImage");
		try {
			mEMMAgent.getVerificationImage(mContext, mCurWData, cbHandler);
		} catch (Exception e) {
			LogUtils.oe("getVerificationImage", e);
			e.printStackTrace();
		}
	}

	/**
	 * 设置自定义事件名称
	 */
	public void setEvent(String[] params){
		LogUtils.logDebug("setEvent");
		// Events are recorded only on platform version 3; other versions get an onError callback
		// (type 30) built by getErrorCallbakMsg with code 1.
		if (EMMAgent.PLATFORM_VERSION == 3) {
			try {
				// With no browser window or an empty event id the method returns quietly, without
				// recording or a callback; argument counts other than one or two are ignored too.
				if (mBrwView.getBrowserWindow() == null) {
					return;
				}
				if (params.length == 2) {
					String eventId = params[0];
					String eventLabel = params[1];
					if (TextUtils.isEmpty(eventId)) {
						return;
					}
					mEMMAgent.setEvent(mCurWData.m_appId, eventId, eventLabel);
				} else if (params.length == 1) {
					String eventId = params[0];
					if (TextUtils.isEmpty(eventId)) {
						return;
					}
					mEMMAgent.setEvent(mCurWData.m_appId, eventId, null);
				} else {
					return;
				}

			} catch (Exception e) {
				LogUtils.oe("setEvent", e);
				e.printStackTrace();
			}
		} else {
			LogUtils.logDebugO("not emm3.0 plugin, without method setEvent!");
			cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(1, "not emm3.0 plugin, without method setEvent!"),
					30);
		}
	}
	/**
	 * 开始响应事件
	 */
	public void beginEvent(String[] params){
		LogUtils.logDebug("beginEvent");
		if (EMMAgent.PLATFORM_VERSION == 3) {
			try {
				String eventId;
				String eventLabel;
				String attributes_json;
				// Missing trailing arguments become null: one argument gives only the id, two add
				// the label, three add the attributes JSON, and zero or more than three return
				// without recording.
				if (params.length == 3) {
					eventId = params[0];
					eventLabel = params[1];
					attributes_json = params[2];
				} else if (params.length == 2) {
					eventId = params[0];
					eventLabel = params[1];
					attributes_json = null;
				} else if (params.length == 1) {
					eventId = params[0];
					eventLabel = null;
					attributes_json = null;
				} else {
					return;
				}

				// Checked after unpacking, so an empty id returns before the window check.
				if (TextUtils.isEmpty(eventId)) {
					return;
				}
				if (mBrwView.getBrowserWindow() == null) {
					return;
				}

				mEMMAgent.beginEvent(mCurWData.m_appId, eventId,eventLabel,attributes_json);
			} catch (Exception e) {
				LogUtils.oe("beginEvent", e);
				e.printStackTrace();
			}
		} else {
			LogUtils.logDebugO("not emm3.0 plugin, without method beginEvent!");
			cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(1, "not emm3.0 plugin, without method beginEvent!"),
					30);
		}
	}
	/**
	 * 结束响应事件
	 */
	public void endEvent(String[] params){
		LogUtils.logDebug("endEvent");
		if (EMMAgent.PLATFORM_VERSION == 3) {
			try {
				// Each branch runs the same id and window checks as beginEvent; a single argument
				// ends the event with a null label.
				if (params.length == 2) {
					String eventId = params[0];
					String eventLabel = params[1];
					if (TextUtils.isEmpty(eventId)) {
						return;
					}
					if (mBrwView.getBrowserWindow() == null) {
						return;
					}
					mEMMAgent.endEvent(mCurWData.m_appId, eventId,eventLabel);
				} else if (params.length == 1) {
					String eventId = params[0];
					if (TextUtils.isEmpty(eventId)) {
						return;
					}
					if (mBrwView.getBrowserWindow() == null) {
						return;
					}
					mEMMAgent.endEvent(mCurWData.m_appId, eventId, null);
				} else {
					return;
				}
			} catch (Exception e) {
				LogUtils.oe("endEvent", e);
				e.printStackTrace();
			}
		} else {
			LogUtils.logDebugO("not emm3.0 plugin, without method endEvent!");
			cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(1, "not emm3.0 plugin, without method endEvent!"),
					30);
		}
	}

	/**
	 * 获取应用配置参数
	 *
	 * @param params
	 */
	public void updateParams(String[] params) {
		LogUtils.logDebug("into updateParams");
		// Online params are read from this widget's own prefs name, so a sub widget gets its own
		// copy; they are sent as type 10 to cbUpdateParams.
		cbHandler.send2Callback(mEMMAgent.getOnlineParams(mContext, mSPName), 10);
	}

	/**
	 * 获取accessToken
	 *
	 * @param params
	 */
	public void getAccessToken(String[] params) {
		String appId;
		// An explicit appId argument wins; otherwise the current widget's appId is used, so a sub
		// widget asking with no argument gets its own token.
		if (params.length > 0) {
			appId = params[0];
		} else {
			appId = mCurWData.m_appId;
		}
		cbHandler.send2Callback(mEMMAgent.getAccessToken(mContext, appId), 11);
	}

	/**
	 * 移除accessToken
	 *
	 * @param params
	 */
	public void removeAccessToken(String[] params) {
		String appId;
		if (params.length > 0) {
			appId = params[0];
		} else {
			appId = mCurWData.m_appId;
		}
		mEMMAgent.removeAccessToken(mContext, appId);
	}

	/**
	 * 获取禁用的插件
	 *
	 * @param params
	 */
	public void getDisablePlugins(String[] params) {
		// The stored string is sent as it is; type 12 counts as local, so an empty value arrives
		// as an empty string rather than a network error.
		cbHandler.send2Callback(SharedPrefUtils.getString(mContext, mSPName, "disablePlugins", ""), 12);
	}

	/**
	 * 获取禁用的窗口
	 *
	 * @param params
	 */
	public void getDisableWindows(String[] params) {
		cbHandler.send2Callback(SharedPrefUtils.getString(mContext, mSPName, "disableWindows", ""), 13);
	}


	/**
	 * 获取emm前置地址
	 *
	 * @param params
	 */
	public void getEMMHost(String[] params) {
		LogUtils.logDebug("into getEMMHost");
		String EMMHost = "";
		try {
			// Any failure leaves the host empty, and the empty string is still sent to
			// cbGetEMMHost directly, not through the handler.
			EMMHost = EMMUtils.getEMMHost(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		jsCallback(CB_getEMMHost, 0, 0, EMMHost);
	}

	/**
	 * 设置emm前置地址
	 *
	 * @param params
	 */
	public void setEMMHost(String[] params) {
		LogUtils.logDebug("into setEMMHost");
		if (params.length > 0) {
			try {
				JSONObject json = new JSONObject(params[0]);
				// A missing EMMHost key gives an empty string, which is still stored and used to
				// rebuild the URLs; bad JSON is only logged, with no callback.
				String host = json.optString("EMMHost");
				SharedPrefUtils.putString(mContext, "app", "emmHost", host);
				EMMURLMgr.initUrl(host, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取widget信息
	 *
	 * @param params
	 */
	public void getWidgetInfo(String[] params) {
		LogUtils.logDebug("getWidgetInfo");
		cbHandler.send2Callback(mEMMAgent.getWidgetInfo(mContext, mCurWData), 17);
	}

	/**
	 * 获取Widget上报结果
	 *
	 * @param params
	 */
	public void getWidgetReportResult(String[] params) {
		LogUtils.logDebug("getWidgetReportResult");
		// Uses type 0, which isNeedNetwork treats as local, so an empty report result is passed
		// through as empty.
		cbHandler.send2Callback(mEMMAgent.getWidgetReportResult(mContext, mCurWData), 0);
	}

	/**
	 * 获取软证书
	 *
	 * @param params
	 */
	public void getSoftToken(String[] params) {
		LogUtils.logDebug("getSoftToken");
		cbHandler.send2Callback(mEMMAgent.getSoftToken(mContext, mCurWData), 18);
	}

	public void fileEncrypt(String[] params) {
		LogUtils.logDebug("fileEncrypt");
		// Too few arguments are only logged, and the page gets no callback; fileDecrypt below
		// needs two arguments.
		if(params.length < 1) {
			LogUtils.logError("fileEncrypt paramsError");
		} else {
			mEMMAgent.fileEncrypt(mContext, mCurWData, cbHandler, params[0]);
		}
	}

	public void fileDecrypt(String[] params) {
		LogUtils.logDebug("fileDecrypt");
		if(params.length < 2) {
			LogUtils.logError("fileDecrypt paramsError");
		} else {
			mEMMAgent.fileDecrypt(mContext, mCurWData, cbHandler, params[0], params[1]);
		}
	}

	/**
	 * 获取租户帐号
	 *
	 * @param params
	 */
	public void getTenantAccount(String[] params) {
		LogUtils.logDebug("getTenantAccount");
		// Runs only on platforms other than version 3; on version 3 nothing is sent.
		if(EMMAgent.PLATFORM_VERSION!=3){
			cbHandler.send2Callback(mEMMAgent.getTenantAccount(mContext), 27);
		}
	}

	/**
	 * 主应用的启动上报
	 *
	 * @param params
	 */
	public void widgetStartReport(String[] params) {
		Log.e("TAG","getIpAdress=============="+IpAdressUtils.getIpAdress(mContext));

		LogUtils.logDebug("widgetStartReport");
		LogUtils.logDebug("m_wgtType=" + mCurWData.m_wgtType);
		// Only the main widget reports startup. With one argument the app info is parsed from JSON
		// and sent with widgetStartReport; any other count calls widgetStartup with a null app.
		if (mCurWData.m_wgtType == 0) {
			EMMAppVO emmApp = null;
			if(1==params.length){
				emmApp = DataHelper.gson.fromJson(params[0],EMMAppVO.class);
				mEMMAgent.widgetStartReport(mContext, mCurWData, cbHandler,false, emmApp);
			}else{
				mEMMAgent.widgetStartup(mContext, mCurWData, cbHandler,false,emmApp);
			}
		}
	}

	public void outputLogFile(String[] params){
		LogUtils.logDebug("outputLogFile");
		mEMMAgent.outputLogFile(mContext);
	}

	/**
	 * 获取宫格手势的list
	 *
	 * @param params
	 */
	public void getGridList(String[] params){
		LogUtils.logDebug("getGridList");
		mEMMAgent.getGridList(mContext, mCurWData, cbHandler);
	}

	/**
	 * 验证 Json Web token
	 *
	 * @param params
	 */
	public void valitionJwtToken(String[] params) {
		LogUtils.logDebug("valitionJwtToken");
		// params[0] must be a JSON object matching ValitionJwtTokenVO; Gson maps it by field
		// names.
		mEMMAgent.valitionJwtToken(mContext, mCurWData, cbHandler,DataHelper.gson.fromJson(params[0],ValitionJwtTokenVO.class));
	}

    /**
     * 设置插件APP是否绑定设备
     *
     * @param params
     */
    public void setSubWidgetIsBindDevice(String[] params) {
        LogUtils.logDebug("setSubWidgetIsBindDevice");
        // params[0] must supply appId and isBindDevice as JSON for SubWidgetBindDeviceVO.
        SubWidgetBindDeviceVO bindVO = DataHelper.gson.fromJson(params[0], SubWidgetBindDeviceVO.class);
        EMMUtils.setSubWidgetIsBindDevice(mContext, bindVO.appId, bindVO.isBindDevice);
    }

    /**
     * js未调用init方法之前，缓存js回调，在init后立即回调
     * @param what js回调类型
     * @param data 回调数据
     */
    public void onJsCallback(int what, String data) {
		LogUtils.logDebug("onJsCallback data:" + data + " what:" + what + " isEMMInit:" + isEMMInit);
        // Uses the handler of the instance that getEUExEMMInstance returns, which need not be this
        // one, so the callback reaches that instance's page.
        EMMHandler emmHandler = EMMAgent.getInstance().getEUExEMMInstance().cbHandler;
        // Before initEMM the result is queued with its handler; for example, a type 24 first-start
        // event raised early reaches onAppFirstStart only after cbInitEMM.
        if (isEMMInit) {
            emmHandler.send2Callback(data, what);
        } else {
            initCbList.add(emmHandler.new CbHandlerInfo(data, what, emmHandler));
        }
    }

	/**
	 * 解除绑定（空实现）
	 *
	 * @param params
	 */
	public void releaseBind(String[] params) {
	}

	/**
	 * Delivers results to the page: send2Callback maps a message type to a callback, while
	 * handleMessage acts only on posted messages 28 and 29.
	 */
	public class EMMHandler extends Handler {

		/**
		 * One callback held back until initEMM: the data, its message type and the handler to send
		 * it through.
		 */
		public class CbHandlerInfo {
			public int what;
			public String result;
			public EMMHandler mEMMHandler;

			public CbHandlerInfo(String result, int what, EMMHandler handler) {
				this.what = what;
				this.result = result;
				this.mEMMHandler = handler;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Type 28 closes the erase-data dialog and then kills this app's own process.
					case 28:
						EmmDialog.dismissEraseDataDialog();
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
					// Type 29 closes the dialog and finishes the widget named by the message's
					// string obj.
					case 29:
						EmmDialog.dismissEraseDataDialog();
						finishWidget(null, (String)msg.obj, false);
						break;
					default:
						// 其他消息类型通过send2Callback回调返回给前端
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.oe("EMMHandleMessageCallback",e);
			}
		}

		/**
		 * Message type 1 (login property) gets an empty string instead; every other network type
		 * gets a fail status with the localized network error text. If building the JSON fails,
		 * the input is returned unchanged.
		 */
		private String handleNetError(String result, int msgType) {
			String value;
			String netError = "plugin_uexemm_msg_network_error";
			try {
				if (1 == msgType) {
					result = "";
				} else {
					value = EUExUtil.getString(netError);
					result = new JSONStringer().object().key("status").value("fail").key("info").value(value).endObject().toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		//判断接口是否需要网络
		private boolean isNeedNetwork(int msgType) {
			// Types 0, 10 to 13, 15 to 18, 24, 26 and 27 are answered from local data, so their
			// empty results pass through; every other type is a server call, and an empty result
			// for it is replaced by handleNetError.
			if (10 != msgType
					&& 11 != msgType
					&& 12 != msgType
					&& 13 != msgType
					&& 0 != msgType
					&& 16 != msgType
					&& 15 != msgType
					&& 17 != msgType
					&& 18 != msgType
					&& 24 != msgType
					&& 26 != msgType
					&& 27 != msgType) {
				return true;
			}
			return false;
		}

		/**
		 * Wraps obj and what into a pooled Message and posts it after delay milliseconds;
		 * handleMessage acts only on what 28 and 29.
		 */
		public void sendMessageDelayed(String obj,int what,int delay) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			sendMessageDelayed(msg,delay);
		}

		public void send2Callback(String data, int msgType) {
			String result = null;
			// Example: send2Callback("", 3) becomes a fail JSON on cbLogin, while
			// send2Callback("", 12) sends an empty string to cbGetDisablePlugins.
			if (isNeedNetwork(msgType) && TextUtils.isEmpty(data)) {
				result = handleNetError(data,msgType);
			} else {
				result = data;
			}
			LogUtils.logDebug("EMM callBack callBackId:"+msgType + " result:" + result);
			try {
				switch (msgType) {
					case 10:
						jsCallback(CB_getAppParams, 0,
								1, result);
						break;
					case 11:
						jsCallback(CB_getAccessToken, 0,
								0, result);
						break;
					case 12:
						jsCallback(CB_getDisablePlugins, 0, 1,
								result);
						break;
					case 13:
						jsCallback(CB_getDisableWindows, 0, 1,
								result);
						break;
					case 17:
						jsCallback(CB_getWidgetInfo, 0, 1,
								result);
						break;
					case 18:
						jsCallback(CB_getSoftToken, 0, 0, result);
						break;
					case 20:
						jsCallback(ON_widgetPatchUpdate, 0, 1,
								result);
						break;
					case 15:
						jsCallback(CB_fileEncrypt, 0, 0, result);
						break;
					case 16:
						jsCallback(CB_fileDecrypt, 0, 0, result);
						break;
					case 0:
						LogUtils.logDebug("start report success!");
						jsCallback(CB_reportResult, 0, 1, result);
						break;
					case 3:
						jsCallback(CB_login, 0, 0, result);
						//离线登录结果保存
						if ("ok".equals(StringUtils.getString(result, "status")) && EMMAgent.getAppStatus().isOfflineLogin) {
							EMMUtils.saveLoginResult(mContext, loginInfo, result);
						}
						break;
					case 9:
						jsCallback(CB_logout, 0, 1, result);
						break;
					case 21:
						// Certificate authentication result: if the status is ok while the agent
						// is still logging in, login continues with info.certPath; otherwise
						// cbLogin gets the localized certificate error text.
						JSONObject object = new JSONObject(result);
						//鉴权成功
						if ("ok".equals(object.optString("status", "fail")) && mEMMAgent.isLogining()) {
							mEMMAgent.loginAfterLoadCert(mContext, mCurWData, cbHandler,
									object.optJSONObject("info").optString("certPath"));
						} else {//证书鉴权失败
							jsCallback(CB_login, 0, 0,
									EUExUtil.getString("plugin_uexemm_get_cert_file"));
						}
						break;
					case 14:
						jsCallback(CB_getVerificationImage, 0,
								1, result);
						break;
					case 7:
						jsCallback(CB_boundOtherInfo, 0, 1, result);
						break;
					case 8:
						jsCallback(CB_validateBindCode, 0, 1, result);
						break;
					case 6:
						jsCallback(CB_validateCode, 0, 1, result);
						break;
					case 5:
						jsCallback(CB_bindUserRelation, 0, 1, result);
						break;
					case 25:
						jsCallback(CB_releaseUserRelation, 0, 0, result);
						break;
					case 2:
						jsCallback(CB_regist, 0, 1, result);
						break;
					case 4:
						jsCallback(CB_ssoLogin, 0, 1, result);
						break;
					case 19:
						jsCallback(CB_changePassword, 0, 1,
								result);
						break;
					case 1:
						jsCallback(CB_getLoginProperty, 0, 1,
								result);
						// The login property result is also saved through the agent after
						// delivery, whether or not it succeeded.
						mEMMAgent.saveLoginProperty(mContext, result);
						break;
					case 24:
						// First start carries no data, so the result is ignored.
						jsCallback(ON_appFirstStart, 0, 0, null);
						break;
					case 22:
					case 23:
						// Types 22 and 23 share one callback and are told apart by the second
						// argument: 22 passes 0 and 23 passes 1.
						jsCallback(ON_StartReportComplete, msgType - 22,
								1, result);
						break;
					case 30:
						jsCallback(EMM_errorCallback, 0, 1, result);
						break;
					case 26:
						jsCallback(CB_initEMM, 0, 0, result);
						break;
					case 31:
						jsCallback(CB_getGridList, 0, 1, result);
						// The grid list result is also saved through the agent after delivery.
						mEMMAgent.saveGridListInfo(mContext, result);
						break;
					case 27:
						jsCallback(CB_getTenantAccount, 0, 0, result);
						break;
					case 32:
						jsCallback(CB_valitionJwtToken, 0, 1, result);
						break;
					// Unknown types are dropped silently.
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.oe("EMMHandleMessageCallback", e);
			}
		}
	}

}
