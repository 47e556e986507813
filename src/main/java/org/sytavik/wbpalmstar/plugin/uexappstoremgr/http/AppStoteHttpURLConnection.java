/*
 * Sends one HTTP request per call and puts the reply body in an HttpRequrstResultVO. A non-null
 * body makes it a form-encoded POST; a null body makes it a GET. downLoadAppList builds the
 * jsonObj form from its JSON params and then rewrites the reply under the caller's key.
 * sendPostRequestByFrom sends a JSON object's fields as the form, and sendGetRequest sends no
 * body. The static certificate settings from setCertificate apply to every later https request
 * made through this class.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.http;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequrstResultVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One request to the app-store server. Lists and details are posted as the form field jsonObj and
 * their {ret, data, msg} reply is turned into the {status, ...} form the store reads; the other
 * requests hand back the reply as it came. A request that fails leaves the result "".
 */
public class AppStoteHttpURLConnection extends HttpRequrstResultVO {

    public interface HttpRequestMgr {
        void onRequestComplete(String result);
    }

    /**
     * Static, so one setCertificate call changes how every later request connects, from any
     * caller, until it is called again.
     */
    private static boolean sUseCertificate;
    private static String sCertPath, sCertPwd;

    public static void setCertificate(boolean useCertificate, String path, String pwd) {
        sUseCertificate = useCertificate;
        sCertPath = path;
        sCertPwd = pwd;
    }

    /**
     * A null or empty charset means UTF-8. If encoding throws, for example on an unknown charset,
     * the value comes back unencoded.
     */
    public static String uriEncode(String value, String charset) {
        try {
            return URLEncoder.encode(value, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        } catch (Exception e) {
            return value;
        }
    }

    public static AppStoteHttpURLConnection downLoadAppList(String url, Context context, WWidgetData widget,
                                                            JSONObject params) {
        // List requests use "appList" as the key under which the reply's data is rewritten.
        return downLoadAppList(context, widget, url, params, "appList");
    }

    public static AppStoteHttpURLConnection downLoadAppList(Context context, WWidgetData widget, String url,
                                                            JSONObject params, String key) {
        AppStoteHttpURLConnection conn = request(widget, url, AppStoteDataParser.getJsonObj(params));
        AppStoteDataParser.changeToV3Result(conn, key);
        return conn;
    }

    public static AppStoteHttpURLConnection sendPostRequestByFrom(Context context, WWidgetData widget, String url,
                                                                  JSONObject form) {
        return request(widget, url, AppStoteDataParser.jsonToFromString(form));
    }

    public static AppStoteHttpURLConnection sendGetRequest(Context context, WWidgetData widget, String url) {
        return request(widget, url, null);
    }

    private static AppStoteHttpURLConnection request(WWidgetData widget, String url, String form) {
        AppStoteHttpURLConnection result = new AppStoteHttpURLConnection();
        // An empty url, which AppStoreURLMgr returns before a host is set, gives back a result
        // with nothing set and opens no connection.
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The client certificate is used only when setCertificate turned it on and only on
            // https connections. The keystore file is read again on every such request.
            if (sUseCertificate && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(clientCertContext().getSocketFactory());
            }
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Without widget data, the request goes out with no app id or verify header.
            if (widget != null) {
                conn.setRequestProperty("x-mas-app-id", String.valueOf(widget.m_appId));
                conn.setRequestProperty("appverify", AppStoreUtils.getAppVerifyCode(widget));
            }
            // Any non-null form, even "", makes the request a POST with a body; null leaves it a
            // GET.
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(form.getBytes("UTF-8"));
                os.close();
            }
            // Only status 200 sets a result. Any other status, or an exception, leaves the result
            // unset. The connection is disconnected in every case.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result.setResult(readAll(conn.getInputStream()));
            }
        } catch (Exception e) {
            LogUtils.oe("request " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static SSLContext clientCertContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(sCertPath);
        try {
            // The same password opens the PKCS12 file and unlocks its key below; a null password
            // passes null to both.
            store.load(in, sCertPwd == null ? null : sCertPwd.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, sCertPwd == null ? null : sCertPwd.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers keep the platform's default checks of the server's certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1. Decoding the whole buffer once at the end keeps a
        // multi-byte UTF-8 character that was split across reads intact.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
