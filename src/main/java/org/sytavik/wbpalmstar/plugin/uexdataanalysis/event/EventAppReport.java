/*
 * Holds one analytics report: a shared base record plus five ordered lists of startup, page,
 * custom, usage and error events, and converts it to and from JSON. Parsing builds the base record
 * first, then fills each list from its array key. Serializing starts from the base record's JSON
 * and adds one array for each non-null list. Events arrive through the addEvent overloads, and a
 * whole report with the same appId can be folded in by appending its lists. A report made through
 * createBaseEvent has only its base record set, and its five lists stay null until
 * initWithJSONObject runs.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

public class EventAppReport implements IAppEvent {
    public static final String TAG = "EventAppReport";

    /**
     * The appId in this record decides whether addEvent(EventAppReport) accepts another report.
     */
    private EventBase baseEvent;
    /**
     * Each list keeps arrival order, which is also the order of its JSON array; each stays null
     * until initWithJSONObject replaces it with a fresh list.
     */
    private ArrayList<EventStartup> appStartupLogs;
    private ArrayList<EventPage> appPageLogs;
    private ArrayList<EventCustom> appEventLogs;
    private ArrayList<EventUsage> appUsageLogs;
    private ArrayList<EventError> appErrorLogs;

    public EventAppReport() {
        super();
    }

    private EventAppReport(String appId, String appVersion, String appChannel, String appPlatform, String deviceId, String tenantId) {
        super();
        baseEvent = new EventBase(appId, appVersion, appChannel, appPlatform, deviceId, tenantId);
    }

    /**
     * Factory for a report with only base fields set; because the lists stay null, toJSONObject
     * writes just the base record.
     */
    public static EventAppReport createBaseEvent(String appId, String appVersion, String appChannel, String appPlatform, String deviceId, String tenantId) {
        return new EventAppReport(appId, appVersion, appChannel, appPlatform, deviceId, tenantId);
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {
        // A new base record replaces any earlier one, so calling this twice does not merge state.
        baseEvent = new EventBase();
        baseEvent.initWithJSONObject(jsonObject);

        // Each list is reset to empty even when its key is absent, so after a full parse all five
        // lists are non-null and a missing key yields an empty list rather than a stale one.
        appStartupLogs = new ArrayList<EventStartup>();
        if (jsonObject.has(JK_APP_STARTUP_LOG)) {
            // getJSONArray throws if the value is not an array, and the exception leaves this
            // method, so lists after the failing one keep their previous contents.
            JSONArray jsonArray = jsonObject.getJSONArray(JK_APP_STARTUP_LOG);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                EventStartup event = new EventStartup();
                // The sub-event catches and logs its own parse errors, so a malformed entry is
                // still added with whatever fields it managed to read.
                event.initWithJSONObject(temp);
                // Inserting at i appends, because i always equals the list's current size in this
                // loop; two entries land at indices 0 and 1 in array order.
                appStartupLogs.add(i, event);
            }
        }

        appPageLogs = new ArrayList<EventPage>();
        if (jsonObject.has(JK_APP_PAGE_LOG)) {
            JSONArray jsonArray = jsonObject.getJSONArray(JK_APP_PAGE_LOG);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                EventPage event = new EventPage();
                event.initWithJSONObject(temp);
                appPageLogs.add(i, event);
            }
        }

        appEventLogs = new ArrayList<EventCustom>();
        if (jsonObject.has(JK_APP_EVENT_LOG)) {
            JSONArray jsonArray = jsonObject.getJSONArray(JK_APP_EVENT_LOG);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                EventCustom event = new EventCustom();
                event.initWithJSONObject(temp);
                appEventLogs.add(i, event);
            }
        }

        appUsageLogs = new ArrayList<EventUsage>();
        if (jsonObject.has(JK_APP_USAGE_LOG)) {
            JSONArray jsonArray = jsonObject.getJSONArray(JK_APP_USAGE_LOG);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                EventUsage event = new EventUsage();
                event.initWithJSONObject(temp);
                appUsageLogs.add(i, event);
            }
        }

        appErrorLogs = new ArrayList<EventError>();
        if (jsonObject.has(JK_APP_ERROR_LOG)) {
            JSONArray jsonArray = jsonObject.getJSONArray(JK_APP_ERROR_LOG);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                EventError event = new EventError();
                event.initWithJSONObject(temp);
                appErrorLogs.add(i, event);
            }
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // The base record's JSON is the root object, and each list's array is added to it under
        // its own key.
        JSONObject jsonObject = baseEvent.toJSONObject();
        try {
            // A null list leaves its key out entirely, while an empty list writes an empty array.
            if (appStartupLogs != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < appStartupLogs.size(); i++) {
                    JSONObject temp = appStartupLogs.get(i).toJSONObject();
                    jArray.put(temp);
                }
                jsonObject.put(JK_APP_STARTUP_LOG, jArray);
            }

            if (appPageLogs != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < appPageLogs.size(); i++) {
                    JSONObject temp = appPageLogs.get(i).toJSONObject();
                    jArray.put(temp);
                }
                jsonObject.put(JK_APP_PAGE_LOG, jArray);
            }

            if (appEventLogs != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < appEventLogs.size(); i++) {
                    JSONObject temp = appEventLogs.get(i).toJSONObject();
                    jArray.put(temp);
                }
                jsonObject.put(JK_APP_EVENT_LOG, jArray);
            }

            if (appUsageLogs != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < appUsageLogs.size(); i++) {
                    JSONObject temp = appUsageLogs.get(i).toJSONObject();
                    jArray.put(temp);
                }
                jsonObject.put(JK_APP_USAGE_LOG, jArray);
            }

            if (appErrorLogs != null) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < appErrorLogs.size(); i++) {
                    JSONObject temp = appErrorLogs.get(i).toJSONObject();
                    jArray.put(temp);
                }
                jsonObject.put(JK_APP_ERROR_LOG, jArray);
            }
        } catch (Exception e) {
            // On failure the error is logged and the partly filled object is still returned, so
            // callers never see an exception here.
            LogUtils.oe(TAG + " toJSONObject", e);
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Chosen when the argument's static type is EventBase, and the runtime type then picks the
     * list; an unknown type is only logged and dropped.
     */
    public void addEvent(EventBase subEvent) {
        if (subEvent instanceof EventStartup) {
            appStartupLogs.add((EventStartup) subEvent);
        } else if (subEvent instanceof EventCustom) {
            appEventLogs.add((EventCustom) subEvent);
        } else if (subEvent instanceof EventPage) {
            // Page events collapse repeats: EventPage.equals compares only visitIndex, so if the
            // last stored page has the same visitIndex as the new one (both 3, say), the new page
            // replaces it in place; otherwise, or when the list is empty, the page is appended.
            int lastIndex = appPageLogs.size() - 1;
            if (lastIndex >= 0) {
                EventPage myEventPage = appPageLogs.get(lastIndex);
                if (myEventPage.equals(subEvent)) {
                    appPageLogs.remove(lastIndex);
                    appPageLogs.add(lastIndex, (EventPage) subEvent);
                } else {
                    appPageLogs.add((EventPage) subEvent);
                }
            } else {
                appPageLogs.add((EventPage) subEvent);
            }
        } else if (subEvent instanceof EventUsage) {
            appUsageLogs.add((EventUsage) subEvent);
        } else if (subEvent instanceof EventError) {
            appErrorLogs.add((EventError) subEvent);
        } else {
            LogUtils.o("event type is unknown");
        }
    }

    /**
     * The typed overloads are picked at compile time when the static type is known, and they
     * append without any check, so the page overload skips the replace-last rule above.
     */
    public void addEvent(EventStartup subEvent) {
        appStartupLogs.add(subEvent);
    }

    public void addEvent(EventCustom subEvent) {
        appEventLogs.add(subEvent);
    }

    public void addEvent(EventPage subEvent) {
        appPageLogs.add(subEvent);
    }

    public void addEvent(EventUsage subEvent) {
        appUsageLogs.add(subEvent);
    }

    public void addEvent(EventError subEvent) {
        appErrorLogs.add(subEvent);
    }

    /**
     * Merges another report only when both base records carry equal appIds; the other report's
     * entries are appended after this report's own, as the same object references.
     */
    public void addEvent(EventAppReport otherEvent) {
        String otherAppId = otherEvent.getBaseEvent().getAppId();
        String myAppId = this.getBaseEvent().getAppId();
        if (myAppId.equals(otherAppId)) {
            appErrorLogs.addAll(otherEvent.appErrorLogs);
            appEventLogs.addAll(otherEvent.appEventLogs);
            appPageLogs.addAll(otherEvent.appPageLogs);
            appStartupLogs.addAll(otherEvent.appStartupLogs);
            appUsageLogs.addAll(otherEvent.appUsageLogs);
        } else {
            // With differing appIds nothing changes and only a log line is written.
            LogUtils.o("add Event has wrong appId as hostEvent");
        }
    }

    /**
     * Returns the live base record, so changes made through it show up in later serialization.
     */
    public EventBase getBaseEvent() {
        return baseEvent;
    }

    public void setBaseEvent(EventBase baseEvent1) {
        baseEvent = baseEvent1;
    }


}
