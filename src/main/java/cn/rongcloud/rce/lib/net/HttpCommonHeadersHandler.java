/*
 * Supplies the shared headers that HttpClientHelper adds to GET and POST requests, regenerated on
 * each call by EMMUtils from the stored context and EABConfig. A single instance is created on
 * first request and then reused.
 */
package cn.rongcloud.rce.lib.net;

import android.content.Context;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.utils.EMMUtils;

import java.util.Map;

public class HttpCommonHeadersHandler implements IHttpCommonHeadersHandler {

    private static volatile HttpCommonHeadersHandler handler;
    private Context applicationContext;
    private EABConfig config;

    private HttpCommonHeadersHandler(){}

    private HttpCommonHeadersHandler(Context applicationContext, EABConfig config) {
        this.applicationContext = applicationContext;
        this.config = config;
    }

    /**
     * The first call's context and config are kept; later calls return that same instance and
     * ignore their arguments.
     */
    public static HttpCommonHeadersHandler getInstance (Context context, EABConfig config) {
        if (handler == null) {
            handler = new HttpCommonHeadersHandler(context, config);
        }
        return handler;
    }

    @Override
    public Map<String, String> getCommonHeaders() {
        return EMMUtils.generateAppVerifyHeaders(applicationContext, config);
    }
}
