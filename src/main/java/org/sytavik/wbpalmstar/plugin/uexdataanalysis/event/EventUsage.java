/*
 * A usage summary event holding one session's duration in seconds and its upload and download
 * traffic counts, each mapped to its own JSON key. All four keys are required when parsing, and
 * failures are logged rather than thrown.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

public class EventUsage extends EventBase implements IAppEvent {

    public static final String TAG = "EventUsage";

    private Long createdAtMs = System.currentTimeMillis();
    /**
     * These three start null, so a fresh event's JSON leaves them out until they are set, since
     * put with null removes the key.
     */
    private Long singleUseDurationSecs;
    private Long singleUploadTraffic;
    private Long singleDownloadTraffic;

    public EventUsage() {
        super();
    }

    public EventUsage(EventBase baseEvent) {
        super(baseEvent);
        eventTypeName = TAG;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jo = new JSONObject();

        try {
            jo.put(JK_CREATED_AT_MILLIS, createdAtMs);
            jo.put(JK_SINGLE_USE_DURATION_SECONDS, singleUseDurationSecs);
            jo.put(JK_SINGLE_UPLOAD_TRAFFIC, singleUploadTraffic);
            jo.put(JK_SINGLE_DOWNLOAD_TRAFFIC, singleDownloadTraffic);
        } catch (JSONException e) {
            LogUtils.oe(TAG + " toJSONObject", e);
        }

        return jo;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {

        try {
            // The first missing or non-numeric key stops the read, leaving that field and the ones
            // after it unchanged.
            createdAtMs = jsonObject.getLong(JK_CREATED_AT_MILLIS);
            singleUseDurationSecs = jsonObject.getLong(JK_SINGLE_USE_DURATION_SECONDS);
            singleUploadTraffic = jsonObject.getLong(JK_SINGLE_UPLOAD_TRAFFIC);
            singleDownloadTraffic = jsonObject.getLong(JK_SINGLE_DOWNLOAD_TRAFFIC);
        } catch (Exception e) {
            LogUtils.oe(TAG + " initWithJSONObject", e);
        }
    }

    public Long getSingleUseDurationSecs() {
        return singleUseDurationSecs;
    }

    /**
     * Takes a primitive and boxes it, so unlike the other two setters it can never store null.
     */
    public void setSingleUseDurationSecs(long singleUseDurationSecs1) {
        singleUseDurationSecs = singleUseDurationSecs1;
    }

    public Long getSingleUploadTraffic() {
        return singleUploadTraffic;
    }

    public void setSingleUploadTraffic(Long singleUploadTraffic1) {
        singleUploadTraffic = singleUploadTraffic1;
    }

    public Long getSingleDownloadTraffic() {
        return singleDownloadTraffic;
    }

    public void setSingleDownloadTraffic(Long singleDownloadTraffic1) {
        singleDownloadTraffic = singleDownloadTraffic1;
    }

}
