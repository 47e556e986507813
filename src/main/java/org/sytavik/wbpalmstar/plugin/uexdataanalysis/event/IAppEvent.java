/*
 * Defines the JSON contract that every event type here follows: fill itself from a JSONObject and
 * produce one. The constants are the JSON key names shared across the event classes, and the last
 * five name the arrays that EventAppReport uses for its event lists. As interface fields they are
 * implicitly public, static and final, so implementing classes use them unqualified.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import org.json.JSONObject;

public interface IAppEvent {

    /**
     * The event classes catch and log their own parse errors, so a call can return normally with
     * only some fields updated; EventAppReport instead lets a non-array value under a list key
     * propagate.
     */
    void initWithJSONObject(JSONObject jsonObject) throws Exception;

    /**
     * Implementations log errors instead of throwing, returning whatever they built before the
     * failure.
     */
    JSONObject toJSONObject();

    public static final String JK_TENANT_ID = "tenantId";
    public static final String JK_APP_ID = "appId";
    public static final String JK_APP_VERSION = "appVersion";
    public static final String JK_APP_CHANNEL = "appChannel";
    public static final String JK_APP_PLATFORM = "appPlatform";
    public static final String JK_DEVICE_ID = "deviceId";

    public static final String JK_CREATED_AT_MILLIS = "createdAtMs";
    public static final String JK_NETWORK = "network";
    public static final String JK_CARRIER = "carrier";
    public static final String JK_DEVICE_STYLE = "deviceStyle";
    public static final String JK_SCREEN_SIZE = "screenSize";
    public static final String JK_OS_TYPE = "osType";
    public static final String JK_DEVICE_BRAND = "brand";

    public static final String JK_PAGE_VIEW_COUNT_IN_SESSION = "pageViewCntInSession";
    public static final String JK_PAGE_ID = "pageId";
    public static final String JK_VISIT_INDEX = "visitIndex";
    public static final String JK_NEXT_PAGE = "nextPage";
    public static final String JK_STAY_DURATION_SECONDS = "stayDurationSecs";

    public static final String JK_EVENT_ID = "eventId";
    public static final String JK_EVENT_DURATION_SECENDS = "eventDurationSecs";
    public static final String JK_PARAM_KEY_VALUE_MAP = "paramKeyValueMap";

    public static final String JK_SINGLE_USE_DURATION_SECONDS = "singleUseDurationSecs";
    public static final String JK_SINGLE_UPLOAD_TRAFFIC = "singleUploadTraffic";
    public static final String JK_SINGLE_DOWNLOAD_TRAFFIC = "singleDownloadTraffic";
    public static final String JK_COUNTRY = "country";
    public static final String JK_PROVINCE = "province";

    public static final String JK_ERROR_BRIEF = "errorBrief";
    public static final String JK_ERROR_DETAIL = "errorDetail";

    /**
     * Keys of the five arrays in a report object; EventAppReport.initWithJSONObject treats each
     * one as optional.
     */
    public static final String JK_APP_STARTUP_LOG = "appStartupLogs";
    public static final String JK_APP_PAGE_LOG = "appPageLogs";
    public static final String JK_APP_EVENT_LOG = "appEventLogs";
    public static final String JK_APP_USAGE_LOG = "appUsageLogs";
    public static final String JK_APP_ERROR_LOG = "appErrorLogs";

}
