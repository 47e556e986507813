/*
 * Builds the TLS pieces used for HTTPS requests. One is a hostname verifier that passes each check
 * to the platform's default verifier. The other is an SSLContext whose single trust manager logs
 * every call and passes server certificate chains to the platform's default X509 trust manager.
 */
package cn.rongcloud.rce.lib.net.utils;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtils {
    public static HostnameVerifier DO_NOT_VERIFY=new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // 使用系统默认的主机名校验
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Each call builds a new context, so settings made on one returned instance do not carry over
     * to the next call.
     */
    public static SSLContext getSSLContext() {
        try{
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store, which then
            // backs the server checks below.
            trustManagerFactory.init((KeyStore) null);
            // Takes the first manager and casts it to X509TrustManager; a factory that returned
            // another kind first would fail here and end up in the catch below.
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    Log.d("checkClientTrusted", "authType:" + authType);
                }

                // When the default manager rejects the chain, its CertificateException propagates
                // out of this method, which ends the handshake.
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    Log.d("checkServerTrusted", "authType:" + authType);
                    // 交由系统默认的信任管理器校验证书链
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            return sslContext;
        }catch (Throwable throwable){
            throw new IllegalStateException(throwable);
        }
    }
}
