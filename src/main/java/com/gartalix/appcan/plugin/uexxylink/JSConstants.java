/*
 * Shared keys and values for the JSON that EUExXYLink parses and returns, plus the global JS
 * function names it calls back. Fields in an interface are implicitly public static final, and
 * EUExXYLink implements the interface to use them unqualified.
 */
package com.gartalix.appcan.plugin.uexxylink;

public interface JSConstants {

    // JSON KEY
    public final String JSON_KEY_STATUS = "status";

    // =================== setServerConfig ===================
    // JSON KEY
    public final String JSON_KEY_EXT_ID = "extId";
    /**
     * Read with optBoolean, so a missing key means false.
     */
    public final String JSON_KEY_DEBUG_MODE = "debugMode";
    public final String JSON_KEY_PRIVATE_HOST = "privateHost";

    // =================== login ===================
    // JSON KEY
    public final String JSON_KEY_LOGIN_TYPE = "loginType";
    // 1 for extern account
    public final String JSON_KEY_DISPLAY_NAME = "displayName";
    /**
     * Used only with login type "1", together with displayName.
     */
    public final String JSON_KEY_USER_ID = "userId";
    // 2 for xylink account
    public final String JSON_KEY_USER = "user";
    /**
     * Used with login type "2"; login type "3" pairs user with token instead.
     */
    public final String JSON_KEY_PASSWORD = "password";
    // 3 for token login
    public final String JSON_KEY_TOKEN = "token";

    // JSON KEY VALUE
    public final String VALUE_LOGIN_TYPE_EXTERNAL_ACCOUNT = "1";
    /**
     * Compared with String.equals against the loginType read by optString.
     */
    public final String VALUE_LOGIN_TYPE_XYLINK_ACCOUNT = "2";
    public final String VALUE_LOGIN_TYPE_TOKEN = "3";

    // =================== alert ===================
    // JSON KEY
    public final String JSON_KEY_ALERT_STR = "alertStr";

    // =================== makeCall ===================
    // JSON KEY
    public final String JSON_KEY_CALL_NUMBER = "callNumber";
    /**
     * Passed to the SDK as the call password and never logged.
     */
    public final String JSON_KEY_CALL_PASS = "callPass";

    // =================== callback functions ===================
    // functions
    public final String CALLBACK_CB_SET_SERVER_CONFIG = "uexXYLink.cbSetServerConfig";
    /**
     * Spliced verbatim into a javascript: URL, so each must be a valid JS expression naming a
     * function on the page.
     */
    public final String CALLBACK_CB_LOGIN = "uexXYLink.cbLogin";
    public final String CALLBACK_CB_MAKE_CALL = "uexXYLink.cbMakeCall";

    // JSON KEY VALUE
    public final int VALUE_STATUS_FAIL = -1;
    /**
     * Written under the "status" key of every result object.
     */
    public final int VALUE_STATUS_SUCCESS = 0;
}
