/*
 * A custom analytics event with an id, a duration in seconds and string parameters, mapped to a
 * flat JSON object with the parameters nested as one object. Parsing and serializing each catch
 * their errors and log them instead of throwing.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

public class EventCustom extends EventBase implements IAppEvent {

    public static final String TAG = "EventCustom";

    /**
     * Both timestamps default to construction time; endAtMs and occuredTimes are kept in memory,
     * and neither JSON method reads or writes them.
     */
    private long createdAtMs = System.currentTimeMillis();
    private long endAtMs = System.currentTimeMillis();
    private String eventId;
    private long eventDurationSecs;
    private int occuredTimes;
    private Map<String, String> paramKeyValueMap;

    public EventCustom() {
        super();
    }

    /**
     * Builds on the given base record and tags the event type with TAG.
     */
    public EventCustom(EventBase baseEvent) {
        super(baseEvent);
        eventTypeName = TAG;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jo = new JSONObject();

        try {
            jo.put(JK_CREATED_AT_MILLIS, createdAtMs);
            // A null eventId leaves this key out, since JSONObject.put with a null value removes
            // the mapping.
            jo.put(JK_EVENT_ID, eventId);
            jo.put(JK_EVENT_DURATION_SECENDS, eventDurationSecs);
            // The parameters object is always written, empty when the map is null or empty, so
            // readers can rely on the key being present.
            JSONObject target = new JSONObject();
            if (paramKeyValueMap != null) {
                if (paramKeyValueMap.size() > 0) {
                    Set<java.util.Map.Entry<String, String>> entries = paramKeyValueMap.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        target.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            jo.put(JK_PARAM_KEY_VALUE_MAP, target);
        } catch (Exception e) {
            LogUtils.oe(TAG + " toJSONObject", e);
        }

        return jo;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {
        try {
            // Fields are read in this order; a missing or mistyped key stops the read there,
            // leaving earlier fields updated and later ones at their old values.
            createdAtMs = jsonObject.getLong(JK_CREATED_AT_MILLIS);
            eventId = jsonObject.getString(JK_EVENT_ID);
            eventDurationSecs = jsonObject.getLong(JK_EVENT_DURATION_SECENDS);
            JSONObject temp = jsonObject.getJSONObject(JK_PARAM_KEY_VALUE_MAP);
            Map<String, String> map = new Hashtable<String, String>();

            Iterator<?> keys = temp.keys();
            while (keys.hasNext()) {
                Object obj = keys.next();
                if (obj instanceof String) {
                    String key = (String) obj;
                    // getString turns non-string values such as numbers into their text, so every
                    // stored value is a String.
                    String value = temp.getString(key);
                    map.put(key, value);
                }
            }
            // The new map replaces the old one only after every key has been read, so a failure
            // mid-loop keeps the previous parameters.
            paramKeyValueMap = map;
        } catch (Exception e) {
            LogUtils.oe(TAG + " initWithJSONObject", e);
        }
    }

    public Long getCreatedAtMs() {
        return createdAtMs;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException;
     * setEventDurationSecs works the same way.
     */
    public void setCreatedAtMs(Long createdAtMs1) {
        createdAtMs = createdAtMs1;
    }

    public long getEndAtMs() {
        return endAtMs;
    }

    public void setEndAtMs(long endAtMs1) {
        endAtMs = endAtMs1;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId1) {
        eventId = eventId1;
    }

    public Long getEventDurationSecs() {
        return eventDurationSecs;
    }

    public void setEventDurationSecs(Long eventDurationSecs1) {
        eventDurationSecs = eventDurationSecs1;
    }

    public int getOccuredTimes() {
        return occuredTimes;
    }

    public void setOccuredTimes(int occuredTimes1) {
        occuredTimes = occuredTimes1;
    }

    public Map<String, String> getParamKeyValueMap() {
        return paramKeyValueMap;
    }

    public void setParamKeyValueMap(Map<String, String> paramKeyValueMap1) {
        paramKeyValueMap = paramKeyValueMap1;
    }

}
