/*
 * Holds the six fields that identify an event's app, device and tenant, and turns them to and from
 * JSON under the key constants of IAppEvent.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

/**
 * The fields every event carries (the app and device it comes from), under the base keys of
 * IAppEvent. An EventAppReport holds one as the base of its lists.
 */
public class EventBase implements IAppEvent {

    public static final String TAG = "EventBase";

    /**
     * Set to TAG by the initializer in every constructor, so a copy made with the copy constructor
     * reads "EventBase" whatever its source type was.
     */
    public String eventTypeName = TAG;
    private String appId;
    private String appVersion;
    private String appChannel;
    private String appPlatform;
    private String deviceId;
    private String tenantId;

    public EventBase() {
    }

    /**
     * Copies just the six identifying fields; anything a subclass adds is left out.
     */
    public EventBase(EventBase baseEvent) {
        this(baseEvent.appId, baseEvent.appVersion, baseEvent.appChannel, baseEvent.appPlatform,
                baseEvent.deviceId, baseEvent.tenantId);
    }

    public EventBase(String appId, String appVersion, String appChannel, String appPlatform, String deviceId, String tenantId) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.appPlatform = appPlatform;
        this.deviceId = deviceId;
        this.tenantId = tenantId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {
        // A missing key leaves its field null, the same value toJSONObject started from.
        appId = jsonObject.optString(JK_APP_ID, null);
        appVersion = jsonObject.optString(JK_APP_VERSION, null);
        appChannel = jsonObject.optString(JK_APP_CHANNEL, null);
        appPlatform = jsonObject.optString(JK_APP_PLATFORM, null);
        deviceId = jsonObject.optString(JK_DEVICE_ID, null);
        tenantId = jsonObject.optString(JK_TENANT_ID, null);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value adds no key, so a null field is absent from the
            // JSON instead of written as null.
            jo.put(JK_TENANT_ID, tenantId);
            jo.put(JK_APP_ID, appId);
            jo.put(JK_APP_VERSION, appVersion);
            jo.put(JK_APP_CHANNEL, appChannel);
            jo.put(JK_APP_PLATFORM, appPlatform);
            jo.put(JK_DEVICE_ID, deviceId);
        } catch (JSONException e) {
            LogUtils.oe(TAG + " toJSONObject", e);
        }
        return jo;
    }
}
