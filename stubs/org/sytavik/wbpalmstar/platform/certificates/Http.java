package org.sytavik.wbpalmstar.platform.certificates;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the hybrid engine's HTTPS connections (the engine is not in the tree): optionally
 * with a client certificate (.p12 file), and checking the server's certificate unless told not to.
 */
public class Http {

    private static boolean sCheckTrustCert = true;

    public static void setCheckTrustCert(boolean check) {
        sCheckTrustCert = check;
    }

    public static HttpsURLConnection getHttpsURLConnection(URL url) throws Exception {
        return getHttpsURLConnectionWithCert(url, null, null, null);
    }

    public static HttpsURLConnection getHttpsURLConnectionWithCert(URL url, String password, String path,
                                                                   Context context) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        KeyManager[] keys = null;
        if (path != null) {
            char[] pwd = password == null ? new char[0] : password.toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(path);
            try {
                store.load(in, pwd);
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, pwd);
            keys = factory.getKeyManagers();
        }
        TrustManager[] trust = sCheckTrustCert ? null : new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        if (keys != null || trust != null) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys, trust, null);
            connection.setSSLSocketFactory(ssl.getSocketFactory());
        }
        if (!sCheckTrustCert) {
            connection.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        }
        return connection;
    }
}
