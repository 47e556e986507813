/*
 * An error report event carrying a creation time, the OS type, the device style, and a short and a
 * long error text, each mapped to its own JSON key. Failures while parsing or serializing are
 * logged rather than thrown.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

public class EventError extends EventBase implements IAppEvent {

    public static final String TAG = "EventError";

    /**
     * Here createdAtMs starts null, so an unset error event's JSON has no creation-time key, since
     * put with null removes it.
     */
    private Long createdAtMs;
    private String osType;
    private String deviceStyle;
    private String errorBrief;
    private String errorDetail;

    public EventError() {
        super();
    }

    /**
     * Builds on the given base record and tags the event type with TAG.
     */
    public EventError(EventBase baseEvent) {
        super(baseEvent);
        eventTypeName = TAG;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.put(JK_CREATED_AT_MILLIS, createdAtMs);
            jo.put(JK_OS_TYPE, osType);
            jo.put(JK_DEVICE_STYLE, deviceStyle);
            jo.put(JK_ERROR_BRIEF, errorBrief);
            jo.put(JK_ERROR_DETAIL, errorDetail);
        } catch (JSONException e) {
            LogUtils.oe(TAG + " toJSONObject", e);
        }

        return jo;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {
        try {
            // All five keys are required; the first missing one stops the read, so that field and
            // the ones after it stay unchanged while earlier ones are already overwritten.
            createdAtMs = jsonObject.getLong(JK_CREATED_AT_MILLIS);
            osType = jsonObject.getString(JK_OS_TYPE);
            deviceStyle = jsonObject.getString(JK_DEVICE_STYLE);
            errorBrief = jsonObject.getString(JK_ERROR_BRIEF);
            errorDetail = jsonObject.getString(JK_ERROR_DETAIL);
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

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType1) {
        osType = osType1;
    }

    public String getDeviceStyle() {
        return deviceStyle;
    }

    public void setDeviceStyle(String deviceStyle1) {
        deviceStyle = deviceStyle1;
    }

    public String getErrorBrief() {
        return errorBrief;
    }

    public void setErrorBrief(String errorBrief1) {
        errorBrief = errorBrief1;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail1) {
        errorDetail = errorDetail1;
    }

}
