/*
 * Keeps the server-provided feature configuration as a process-wide singleton and answers feature
 * switches, URLs and robot ids from it. init() must run before getInstance(). The constructor
 * reads the last saved JSON from default SharedPreferences, or starts from an empty ConfigInfo, so
 * queries work before any network call. syncConfigFromServer() fetches the configuration; a
 * non-null result replaces the in-memory copy, goes to the TaskDispatcher and is saved as JSON,
 * while a failure or null result reloads the saved copy. A static custom robot id list, set
 * separately, backs isMessageRobotId.
 */
package cn.rongcloud.rce.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.ConfigInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端项目配置管理类.
 */

public class FeatureConfigManager {
	public static final String TAG = FeatureConfigManager.class.getSimpleName();
	/**
	 * Preference key for the last fetched configuration as JSON; loadConfig reads it and a
	 * successful sync overwrites it.
	 */
	private static final String CONFIG_SERVER_SP = "SERVER_CONFIG";
	private static final String CONFIG_SERVER_URL = "/configuration/all";
	/**
	 * Set only by init(); calling init() again replaces it with a new instance that reloads from
	 * preferences.
	 */
	private static FeatureConfigManager mInstance;

	private SharedPreferences mSharedPre;
	private Gson mGson;
	private ConfigInfo mConfig;
	private TaskDispatcher dispatcher;
    /**
     * Static, so it survives a re-init. It starts empty, so isMessageRobotId returns false until
     * setCustomRobotIds supplies ids.
     */
    private static List<String> mCustomRobotIds = new ArrayList<>();
	private HttpClientHelper mHttpClient;

	/***
     * 对应配置服务的配置内容，根据配置服务返回的值具体判断是否可用
     */
 	public enum ConfigType {
		CONFIG_REDPACKET(0),
		CONFIG_VOIP(1),
		CONFIG_CONF_CALL(2),
		CONFIG_PIN(3),
		CONFIG_FRIEND(4),
		CONFIG_ORG_STRUCTURE(5),
		CONFIG_REGISTRATION(6),
		CONFIG_VOICE_INPUT(7),
		CONFIG_LOCATION(8),
		CONFIG_WORK(9),
		CONFIG_EMOTICON(10),
		CONFIG_CONF_CALL_VISITOR_ENABLE(11),
		CONFIG_SMS_ENABLE(12),
		CONFIG_PRIVACY(13),
        CONFIG_WATER_MARK_ENABLE(14),
        CONFIG_MOMENT(15),
		CONFIG_PUSH(16),
		CONFIG_FAVORITE_FILES(17),
		CONFIG_TEMP_USERS(18),
		;

		/**
		 * getFeature switches on the constant itself, not on this number.
		 */
		int value;
		ConfigType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Throws instead of creating lazily, because construction needs the Context, HTTP client and
	 * dispatcher that only init() receives.
	 */
	public static FeatureConfigManager getInstance() {
		if(mInstance == null) {
			throw new IllegalArgumentException("Feature config manager not initial yet!");
		}

		return mInstance;
	}

	public static void init(Context context, HttpClientHelper httpClientHelper, TaskDispatcher dispatcher) {
		mInstance = new FeatureConfigManager(context, httpClientHelper, dispatcher);
	}

	/**
	 * A null list is ignored and the current list kept. Otherwise the given list reference itself
	 * is stored, so later changes the caller makes to it show up in isMessageRobotId.
	 */
	public static void setCustomRobotIds(List<String> customRobotIds) {
		if(customRobotIds != null) {
			FeatureConfigManager.mCustomRobotIds = customRobotIds;
		}
	}

	/**
	 * Reads from the current mConfig, so the answer reflects the last successful sync or the saved
	 * copy. CONFIG_PRIVACY returns the mobile-display setting, and CONFIG_FAVORITE_FILES and
	 * CONFIG_TEMP_USERS return false whatever the configuration holds.
	 */
	public boolean getFeature(ConfigType configType) {
		switch (configType) {
			case CONFIG_VOIP:
				return mConfig.getFeatures().getVoip().getEnable();
			case CONFIG_REDPACKET:
				return mConfig.getFeatures().getRedPacket().getEnable();
			case CONFIG_PIN:
				return mConfig.getFeatures().getPin().getEnable();
			case CONFIG_MOMENT:
				return mConfig.getFeatures().getMoment().isEnable();
			case CONFIG_CONF_CALL:
				return mConfig.getFeatures().getCall().getEnable();
			case CONFIG_FRIEND:
				return mConfig.getFeatures().getFriend().getEnable();
			case CONFIG_ORG_STRUCTURE:
				return mConfig.getFeatures().getOrganization().getEnable();
			case CONFIG_REGISTRATION:
				return mConfig.getFeatures().getRegistration().getEnable();
			case CONFIG_VOICE_INPUT:
				return mConfig.getFeatures().getVoiceInput().getEnable();
			case CONFIG_LOCATION:
				return mConfig.getFeatures().getLocation().getEnable();
			case CONFIG_WORK:
				return mConfig.getFeatures().getWork().getEnable();
			case CONFIG_EMOTICON:
				return mConfig.getFeatures().getEmoticon().getEnable();
			case CONFIG_CONF_CALL_VISITOR_ENABLE:
				return mConfig.getFeatures().getCall().getVisitorEnable();
			case CONFIG_SMS_ENABLE:
				return mConfig.getFeatures().getSms().getEnable();
			case CONFIG_PRIVACY:
				return mConfig.getFeatures().getPrivacy().isDisplayMobile();
			case CONFIG_WATER_MARK_ENABLE:
				return mConfig.getFeatures().getWaterMark().getEnable();
			case CONFIG_FAVORITE_FILES:
				return false;
			case CONFIG_PUSH:
				return mConfig.getFeatures().getPush().isEnable();
			case CONFIG_TEMP_USERS:
			    return false;
			default:
				return false;
		}
	}

	public boolean conferenceCallEnableAsStaff() {
        return getFeature(ConfigType.CONFIG_CONF_CALL);
	}

	/**
	 * Reads the visitor flag from the same call section that conferenceCallEnableAsStaff checks.
	 */
	public boolean conferenceCallEnableAsVisitor() {
        return getFeature(ConfigType.CONFIG_CONF_CALL_VISITOR_ENABLE);
	}

	/**
	 * Returns an empty string while the work feature is disabled, even if a URL is configured.
	 */
	public String getWorkUrl() {
		return mConfig.getFeatures().getWork().getEnable() ? mConfig.getFeatures().getWork().getUrl() : "";
	}

	public String getMomentUrl() {
		if(mConfig.getFeatures().getMoment().isEnable()) {
			return mConfig.getFeatures().getMoment().getServerAddress();
		} else {
			return "";
		}
	}

	/**
	 * Falls back to an empty string when the group section is absent.
	 */
	public String getApprovalRobotId() {
		return mConfig.getFeatures().getGroup() != null
				? mConfig.getFeatures().getGroup().getApprovalRobotId() : "";
	}

	/**
	 * Returns null when the media section is absent, so callers must check the result before use.
	 */
	public ConfigInfo.Media getMediaConfigInfo() {
		return mConfig.getFeatures().getMedia() != null ? mConfig.getFeatures().getMedia() : null;
	}

	public String getFileTransferRobotId() {
		return mConfig.getFeatures().getFileTransferHelper() != null
				? mConfig.getFeatures().getFileTransferHelper().getRobotId() : "";
	}

    /**
     * Matches only these two fixed ids and does not consult the custom robot list.
     */
    public boolean isRobotId(String id) {
        // 非持久类RobotId,需要在此处添加标记.
        if("robot_srvcmd".equals(id)
                || "robot_todo".equals(id)) {
            return true;
        }
        return false;
    }

    public boolean isMessageRobotId(String id) {
		if (mCustomRobotIds == null) {
			return false;
		}

        // Empty entries are skipped, so an empty or null id never matches. The first equal entry
        // ends the loop with true.
        for (String robotId : mCustomRobotIds) {
            if(!TextUtils.isEmpty(robotId) && robotId.equals(id)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Private so that instances come only from init(). Loading here gives the getters a
     * configuration before the first sync.
     */
    private FeatureConfigManager(Context context, HttpClientHelper httpClient, TaskDispatcher dispatcher) {
		this.mHttpClient = httpClient;
		this.mSharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		this.mGson = new Gson();
		this.dispatcher = dispatcher;
		
		loadConfig();
	}

	public void syncConfigFromServer() {
		RceLog.i(TAG, "do the sync.");
		mHttpClient.get(CONFIG_SERVER_URL, new HttpClientHelper.Callback<ConfigInfo>() {
			@Override
			public void onSuccess(ConfigInfo response) {
				if(response != null) {
					// The in-memory copy is replaced before the dispatcher is told, so code
					// reacting to the refresh reads the new values. commit() writes synchronously,
					// so the saved JSON matches memory once it returns.
					mConfig = response;
					dispatcher.refreshFeatureConfig(mConfig);
					String configJson = mGson.toJson(response);
					mSharedPre.edit().putString(CONFIG_SERVER_SP, configJson).commit();
				} else {
					RceLog.e(TAG, "sync feature error, use default.");
					// Reloads the last saved configuration, which is what the previous successful
					// sync also put in memory.
					loadConfig();
				}
			}
			@Override
			public void onFail(RceErrorCode errorCode) {
				loadConfig();
			}
		});
	}
	
	/**
	 * A missing or empty preference entry yields a fresh ConfigInfo; otherwise the stored JSON is
	 * parsed by the same Gson instance that wrote it.
	 */
	private void loadConfig() {
		String configJson = mSharedPre.getString(CONFIG_SERVER_SP, "");
		if(!TextUtils.isEmpty(configJson)) {
			mConfig = mGson.fromJson(configJson, ConfigInfo.class);
		} else {
            mConfig = new ConfigInfo(); 
		}
	}
}
