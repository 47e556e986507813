/*
 * A startup event recording device and environment details at launch (network, carrier, device
 * style, screen size, OS type and brand), each mapped to its own JSON key. Parsing requires the
 * creation time, carrier and OS type, and treats the other strings as optional.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

public class EventStartup extends EventBase implements IAppEvent {

    public static final String TAG = "EventStartup";

    /**
     * The creation time defaults to construction time, so even a fresh event always serializes
     * one.
     */
    private Long createdAtMs = System.currentTimeMillis();
    private String network;
    private String carrier;
    private String deviceStyle;
    private String screenSize;
    private String osType;
    private String brand;
    private String country;
    private String province;

    public EventStartup() {
        super();
    }

    public EventStartup(EventBase baseEvent) {
        super(baseEvent);
        eventTypeName = TAG;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jo = new JSONObject();

        try {
            jo.put(JK_CREATED_AT_MILLIS, createdAtMs);
            // A null string field drops its key, since put with null removes the mapping; fields
            // read with optString are never null after parsing.
            jo.put(JK_NETWORK, network);
            jo.put(JK_CARRIER, carrier);
            jo.put(JK_DEVICE_STYLE, deviceStyle);
            jo.put(JK_SCREEN_SIZE, screenSize);
            jo.put(JK_OS_TYPE, osType);
            jo.put(JK_DEVICE_BRAND, brand);
        } catch (JSONException e) {
            LogUtils.oe(TAG + " toJSONObject", e);
        }

        return jo;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {

        try {
            // Required keys use getLong or getString and stop the read when missing; optional ones
            // use optString and never fail. Because of this order, a missing carrier leaves
            // deviceStyle, screenSize, osType and brand at their old values, while network has
            // already been updated.
            createdAtMs = jsonObject.getLong(JK_CREATED_AT_MILLIS);
            network = jsonObject.optString(JK_NETWORK);
            carrier = jsonObject.getString(JK_CARRIER);
            deviceStyle = jsonObject.optString(JK_DEVICE_STYLE);
            screenSize = jsonObject.optString(JK_SCREEN_SIZE);
            osType = jsonObject.getString(JK_OS_TYPE);
            brand = jsonObject.optString(JK_DEVICE_BRAND);
        } catch (Exception e) {
            LogUtils.oe(TAG + " initWithJSONObject", e);
        }
    }

    public Long getCreatedAtMs() {
        return createdAtMs;
    }

    public void setCreatedAtMs(Long createdAtMs1) {
        createdAtMs = createdAtMs1;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network1) {
        network = network1;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier1) {
        carrier = carrier1;
    }

    public String getDeviceStyle() {
        return deviceStyle;
    }

    public void setDeviceStyle(String deviceStyle1) {
        deviceStyle = deviceStyle1;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize1) {
        screenSize = screenSize1;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType1) {
        osType = osType1;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand1) {
        brand = brand1;
    }

}
