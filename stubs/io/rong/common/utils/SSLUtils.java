/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.common.utils;

import javax.net.ssl.SSLContext;

public class SSLUtils {
    private static SSLContext sslContext;

    /** The TLS context the SDK's connections use (the platform's default one). */
    public static synchronized SSLContext getSSLContext() {
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sslContext;
    }
}
