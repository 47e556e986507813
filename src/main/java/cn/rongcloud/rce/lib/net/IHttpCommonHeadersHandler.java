/*
 * Supplies a map of headers that HttpClientHelper adds to GET and POST requests.
 */
package cn.rongcloud.rce.lib.net;

import java.util.Map;

public interface IHttpCommonHeadersHandler {
    Map<String, String> getCommonHeaders();
}
