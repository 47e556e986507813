/*
 * Accepts or rejects a hostname by handing it to the platform's default HTTPS hostname verifier;
 * DO_NOT_VERIFY is a shared instance of that delegating check.
 */
package cn.rongcloud.rce.lib.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameNotVerifier implements HostnameVerifier {
    /**
     * Read once when the class loads, so a default verifier installed later is not used.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    public static HostnameVerifier DO_NOT_VERIFY = new HostnameNotVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
