/*
 * Sends HTTP and HTTPS requests and downloads files with HttpURLConnection, and reports failures
 * through logs instead of exceptions. The public entry points wrap their input in an
 * HttpRequrstInputVO with a content type, a data string and optional JSON. They then call
 * sendHttpRequest or downLoadFile. Those methods open a connection through getHttpURLConnection,
 * apply headers and body in setHttpRequestConfig, read the response, and hand response cookie
 * headers to the cookie store reached through EMMAgent. HTTPS certificate choices live in static
 * fields shared by every call, so setCertificate or setAppCanCertificate must run before the
 * requests that depend on them.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.certificates.Http;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequrstInputVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequrstResultVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.InputStreamUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LanguageUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EMMHttpURLConnection {

    /**
     * When true, HTTPS requests made with isAppCan false open with the client certificate at mPath
     * and mPassWord. Only setCertificate changes it.
     */
    private static boolean mIsCertificate = false;
    private static String mPassWord = null;
    private static String mPath = null;
    /**
     * Certificate used for HTTPS requests made with isAppCan true. While it is null, such requests
     * get no connection and return the empty failure result.
     */
    private static AppCanCertVO mCertInfo = null;

    /**
     * Builds an application/x-www-form-urlencoded body of key=value pairs joined by "&". Each key
     * and value is percent-encoded with no extra allowed characters, and empty values are replaced
     * by the literal "default". For example, {"a":"x y","b":""} becomes a=x%20y&b=default. Pair
     * order follows the JSONObject key iteration.
     */
    private static void writeFormByUriEncode(PrintWriter out, JSONObject jsonData) {
        Iterator<String> iterators = jsonData.keys();
        StringBuffer sb = new StringBuffer();
        String key = null;
        String value = null;
        while (iterators.hasNext()) {
            key = iterators.next();
            value = jsonData.optString(key);
            if (TextUtils.isEmpty(value)) {
                value = "default";
            }
            sb.append(EMMHttpURLConnection.uriEncode(key, ""))
                    .append("=")
                    .append(EMMHttpURLConnection.uriEncode(value, ""))
                    .append("&");
        }
        // Drops the trailing "&". With no keys the buffer is empty, nothing is deleted, and an
        // empty body is written.
        int lenght = sb.length();
        if (lenght >= 1) {
            sb.deleteCharAt(lenght - 1);
        }
        out.append(sb.toString());
        out.flush();
        // Closing the PrintWriter also closes the connection's output stream beneath it. The
        // finally block in setHttpRequestConfig closes both again.
        out.close();
    }

    /**
     * 添加头部信息
     */

    private static void addHttpURLConnectionHeader(Context context, EMMWWidgetData curWindow,
                                                   HttpURLConnection httpURLConnection, String url, String contentType, String user_agent, HttpRequestHeadVO headVO) {
        // Accept-Language is sent as the language followed by ";q=1.0", because the float 1.0f
        // concatenates as "1.0".
        httpURLConnection.addRequestProperty("Accept", "*/*");
        httpURLConnection.addRequestProperty("Accept-Language", LanguageUtils.getLanguage(context) + ";q=" + 1.0f);
        if (!TextUtils.isEmpty(user_agent)) {
            httpURLConnection.addRequestProperty("User-Agent", user_agent);
        }

        // Window-specific headers are sent only when a window is given. varifyApp and appverify
        // both carry the same verification code.
        if (curWindow != null) {
            httpURLConnection.setRequestProperty("channel", curWindow.m_channelCode);
            httpURLConnection.setRequestProperty("varifyApp", SafetyVerify.getAppVerifyCode(curWindow));
            httpURLConnection.setRequestProperty("appverify", SafetyVerify.getAppVerifyCode(curWindow));
            httpURLConnection.setRequestProperty("x-mas-app-id", curWindow.m_appId);
        }
        // Sends the cookies already stored for this URL, so cookies saved by handleCookie on
        // earlier responses go out with later requests.
        String cookie = getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            httpURLConnection.setRequestProperty("Cookie", cookie);

        }
        if (!TextUtils.isEmpty(contentType)) {
            httpURLConnection.setRequestProperty("Content-Type", contentType);

        }
        if (headVO != null) {
            if (!TextUtils.isEmpty(headVO.jwtkey)) {
                httpURLConnection.setRequestProperty("jwtKey", headVO.jwtkey);
            }
            if (!TextUtils.isEmpty(headVO.userId)) {
                httpURLConnection.setRequestProperty("userId", headVO.userId);
            }
        }
    }

    /**
     * Headers are added before connect() because HttpURLConnection refuses request property
     * changes once connected. Any failure here is only logged, so the caller still goes on to read
     * the response code. That read then fails, or it reports the state of a request whose body may
     * not have been sent.
     */
    private static void setHttpRequestConfig(Context context, EMMWWidgetData curWindow, String url,
                                             HttpURLConnection httpURLConnection, HttpRequrstInputVO requesrInputVO, String method, String user_agent, HttpRequestHeadVO headVO) {
        String contentType = requesrInputVO.getContentType();
        String json_data_post = "";
        addHttpURLConnectionHeader(context, curWindow, httpURLConnection, url, contentType, user_agent, headVO);
        LogUtils.logDebugO("httpRequest header:"
                + httpURLConnection.getRequestProperties().toString());
        OutputStream out = null;
        PrintWriter pout = null;
        try {
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestMethod(method);
            // A body is written only when JSON data or a non-empty data string is present, so GET
            // requests built with empty input send no body.
            boolean hasBody = requesrInputVO.getDataJson() != null || !TextUtils.isEmpty(requesrInputVO.getDataStr());
            httpURLConnection.setDoOutput(hasBody);
            httpURLConnection.connect();
            if (hasBody) {
                // The stream is requested only after setDoOutput(true). A connection that was
                // never marked for output would reject getOutputStream for the body.
                out = httpURLConnection.getOutputStream();
                // The form type, with or without parameters such as a charset suffix, uses the
                // form encoding. Other types use the raw-string branch, which falls back to the
                // JSON data when no data string is given.
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    pout = new PrintWriter(new OutputStreamWriter(out, "utf-8"));
                    JSONObject dataJson = requesrInputVO.getDataJson();
                    if (dataJson != null) {
                        writeFormByUriEncode(pout, requesrInputVO.getDataJson());
                        json_data_post = dataJson.toString();
                    }
                } else {
                    // A non-empty data string wins over the JSON. For example, the stream POST
                    // passes its string here and null JSON, so the string is sent as is.
                    json_data_post = requesrInputVO.getDataStr();
                    if (TextUtils.isEmpty(json_data_post) && requesrInputVO.getDataJson() != null) {
                        json_data_post = requesrInputVO.getDataJson().toString();
                    }
                    if (!TextUtils.isEmpty(json_data_post)) {
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        byte[] json_data = json_data_post.getBytes();
                        out.write(json_data, 0, json_data.length);
                        out.flush();
                    }
                }
            }
            LogUtils.logDebugO("httpRequest data:" + json_data_post);
        } catch (Exception e) {
            LogUtils.oe("sendHttpRequest:" + url + ":", e);
            e.printStackTrace();
        } finally {
            // out and pout wrap the same stream, so both are closed whichever branch created them.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pout != null) {
                pout.close();
            }
        }
    }

    /**
     * 发送post请求json stream请求
     *
     * @param requestData json字符串
     */
    public static HttpRequrstResultVO sendPostRequestByStream(Context context, EMMWWidgetData curWindow,
                                                              String url, String requestData) {
        // Posts requestData as a raw octet-stream body with no JSON. If requestData is null or
        // empty, hasBody is false and a POST with no body is sent.
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO(
                "application/octet-stream", requestData, null);
        return sendHttpRequest(context, curWindow, url, requesrInputVO, "POST",
                null, false, null);
    }

    /**
     * Form POST with an empty data string, so a body is written only when requestData is non-null.
     * isAppCan selects the mCertInfo certificate for HTTPS.
     */
    public static HttpRequrstResultVO sendPostRequestByFrom(Context context, EMMWWidgetData curWindow,
                                                            String url, JSONObject requestData, boolean isAppCan) {
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO(
                "application/x-www-form-urlencoded", "", requestData);
        return sendHttpRequest(context, curWindow, url, requesrInputVO, "POST",
                null, isAppCan, null);
    }

    public static HttpRequrstResultVO sendPostRequestByFrom(Context context, EMMWWidgetData curWindow,
                                                            String url, JSONObject requestData, boolean isAppCan, HttpRequestHeadVO headVO) {
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO(
                "application/x-www-form-urlencoded", "", requestData);
        return sendHttpRequest(context, curWindow, url, requesrInputVO, "POST",
                null, isAppCan, headVO);
    }

    public static HttpRequrstResultVO sendGetRequest(Context context, EMMWWidgetData curWindow,
                                                     String url) {
        // Empty content type, data and JSON: no Content-Type header is added and no body is
        // written.
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO("", "", null);
        return sendHttpRequest(context, curWindow, url, requesrInputVO, "GET",
                null, false, null);
    }

    public static HttpRequrstResultVO sendGetRequest(Context context, EMMWWidgetData curWindow,
                                                     String url, String user_agent) {
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO("", "", null);
        return sendHttpRequest(context, curWindow, url, requesrInputVO, "GET",
                user_agent, false, null);
    }

    /**
     * Always returns a non-null result. With no connection, or when the response code cannot be
     * read, the code stays -1 and the result stays "". Connect and read timeouts are 40000 ms
     * each.
     */
    private static HttpRequrstResultVO sendHttpRequest(Context context,
                                                       EMMWWidgetData curWindow, String url, HttpRequrstInputVO requesrInputVO,
                                                       String method, String user_agent, boolean isAppCan, HttpRequestHeadVO headVO) {
        LogUtils.logDebugO("sendHttpRequest url:" + url);
        HttpURLConnection httpURLConnection = getHttpURLConnection(context,
                url, 40000, isAppCan);
        int responseCode = -1;
        String res = "";
        HttpRequrstResultVO httpRequrstResult = new HttpRequrstResultVO();
        if (httpURLConnection != null) {
            setHttpRequestConfig(context, curWindow, url, httpURLConnection,
                    requesrInputVO, method, user_agent, headVO);
            try {
                responseCode = httpURLConnection.getResponseCode();
                LogUtils.logDebugO("responseCode = " + responseCode + " url:"
                        + url);
                // getInputStream throws for 4xx and 5xx statuses. In that case the response code
                // is recorded, but the result stays "" and no cookies are stored.
                InputStream instr = httpURLConnection.getInputStream();
                res = InputStreamUtils.InputStreamTOString(instr);
                LogUtils.logDebugO(" res:" + res + " url:" + url);

                // Cookies are stored only after the body has been read without an exception.
                handleCookie(context, url, httpURLConnection.getHeaderFields());
            } catch (Exception e) {
                LogUtils.oe("sendHttpRequest:" + url + ":", e);
                e.printStackTrace();
            } finally {
                // Runs after success or failure, so the result always carries whatever code and
                // body were obtained before any exception.
                httpRequrstResult.setResult(res);
                httpRequrstResult.setResponseCode(responseCode);
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.logError("sendHttpRequest get HttpRequrstResult error：" + url);
        }
        return httpRequrstResult;
    }

    /**
     * Downloads with no content type and no body, using the given method.
     */
    public static boolean getNetworkFile(Context context, EMMWWidgetData curWindow, String url,
                                         String method, File targetFile) {
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO("", "", null);
        return downLoadFile(context, curWindow, url, requesrInputVO, method, targetFile);
    }

    public static boolean getNetworkFile(Context context, EMMWWidgetData curWindow, String url,
                                         JSONObject requestData, String contentType, String method, File targetFile) {
        // Passes the content type through, so "application/x-www-form-urlencoded" sends
        // requestData form-encoded and other types send its JSON text.
        HttpRequrstInputVO requesrInputVO = new HttpRequrstInputVO(contentType, "", requestData);
        return downLoadFile(context, curWindow, url, requesrInputVO, method, targetFile);
    }

    /**
     * Saves the response into targetFile and returns true only for a 2xx status whose body wrote
     * at least one byte. Downloads always use isAppCan false, so HTTPS follows the mIsCertificate
     * setting.
     */
    private static boolean downLoadFile(Context context, EMMWWidgetData curWindow, String url,
                                        HttpRequrstInputVO requesrInputVO, String method, File targetFile) {
        LogUtils.logDebugO("getGetFileData url:" + url);
        HttpURLConnection httpURLConnection = getHttpURLConnection(context,
                url, 40000, false);
        if (httpURLConnection == null) {
            LogUtils.logError("getGetFileData get HttpURLConnection error：" + url);
            return false;
        }
        setHttpRequestConfig(context, curWindow, url, httpURLConnection,
                requesrInputVO, method, null, null);
        InputStream inputStream = null;
        boolean success = false;
        try {
            int responseCode = httpURLConnection.getResponseCode();
            LogUtils.logDebugO("responseCode = " + responseCode);
            // For example, a 404 or a 304 leaves targetFile untouched and returns false. A 204
            // creates an empty file that saveInputStreamToFile reports as a failure.
            if (responseCode >= 200 && responseCode < 300) {
                inputStream = httpURLConnection.getInputStream();
                success = saveInputStreamToFile(inputStream, targetFile);
            }
            // Cookies from non-2xx responses are stored as well, as long as getResponseCode did
            // not throw.
            handleCookie(context, url, httpURLConnection.getHeaderFields());
        } catch (Exception e) {
            LogUtils.logDebugO("sendPostJsonData Exception：" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Copies the stream to dest in 4096-byte chunks; FileOutputStream creates dest or truncates an
     * existing one. It returns false on an I/O error or when zero bytes arrived, and in both cases
     * a partial or empty file can remain. The input stream is left open for the caller to close.
     */
    private static boolean saveInputStreamToFile(InputStream in, File dest) {
        boolean success = true;
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            final byte[] buffer = new byte[4096];
            long fileSize = 0;
            int len = 0;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                fileSize += len;
                out.write(buffer, 0, len);
            }
            out.flush();
            if (fileSize <= 0) {
                success = false;
                LogUtils.logDebugO("getGetFileData fileSize=" + fileSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Passes every value of the Set-Cookie, Set-Cookie2, Cookie and Cookie2 response headers, in
     * that order, to the shared cookie store under this URL. A null header map stores nothing.
     */
    private static void handleCookie(Context context, String url,
                                     Map<String, List<String>> headers) {
        if (headers == null) {
            return;
        }
        List<String> Setcookies = headers.get("Set-Cookie");
        if (Setcookies != null) {
            for (String cookie : Setcookies) {
                setCookie(url, cookie);
            }
        }
        Setcookies = headers.get("Set-Cookie2");
        if (Setcookies != null) {
            for (String cookie : Setcookies) {
                setCookie(url, cookie);
            }
        }
        Setcookies = headers.get("Cookie");
        if (Setcookies != null) {
            for (String cookie : Setcookies) {
                setCookie(url, cookie);
            }
        }
        Setcookies = headers.get("Cookie2");
        if (Setcookies != null) {
            for (String cookie : Setcookies) {
                setCookie(url, cookie);
            }
        }
    }

    /**
     * The cookie store belongs to the EUExEMM instance held by the EMMAgent singleton. That store
     * is shared with getCookie, which feeds the Cookie request header.
     */
    private static final void setCookie(String url, String cookie) {
        EMMAgent.getInstance().getEUExEMMInstance().setCookie(url, cookie);
    }

    private static final String getCookie(String url) {
        return EMMAgent.getInstance().getEUExEMMInstance().getCookie(url);
    }

    /**
     * Affects only HTTPS connections opened afterwards with isAppCan false. Connections already
     * open keep the settings they were created with.
     */
    public static void setCertificate(boolean isCertificate, String path,
                                      String password) {
        mIsCertificate = isCertificate;
        mPassWord = password;
        mPath = path;
    }

    public static void setAppCanCertificate(AppCanCertVO certInfo) {
        mCertInfo = certInfo;
    }

    public static HttpURLConnection getHttpURLConnection(Context context,
                                                         String url, int timeout, boolean isAppCan) {
        HttpURLConnection httpURLConnection = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                URL uri = new URL(uriEncode(url, "/?:=&#@+$%"));
                if (url.startsWith("http://")) {
                    httpURLConnection = (HttpURLConnection) uri.openConnection();
                } else {
                    if (!isAppCan) {
                        if (mIsCertificate) {
                            httpURLConnection = Http
                                    .getHttpsURLConnectionWithCert(uri, mPassWord, mPath, context);
                        } else {
                            httpURLConnection = Http
                                    .getHttpsURLConnection(uri);
                        }
                    } else {
                        if (mCertInfo != null) {
                            httpURLConnection = Http
                                    .getHttpsURLConnectionWithCert(uri, mCertInfo.certPwd, mCertInfo.certPath, context);

                        } else {
                            LogUtils.logError("mCertInfo is null");
                        }


                    }
                }
            } else {
                LogUtils.logError("getHttpConnection url is null!");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpURLConnection != null) {
            httpURLConnection.setReadTimeout(timeout);
            httpURLConnection.setConnectTimeout(timeout);
        }
        return httpURLConnection;
    }

    /**
     * Holds nothing to release; calling it has no effect.
     */
    public static void close() {
    }

    /**
     * Uri.encode leaves letters, digits, "_-!.~'()*" and the allowed characters as they are, and
     * escapes everything else as UTF-8 percent sequences. Form fields pass an empty allowed set,
     * so "&" and "=" inside a key or value are escaped.
     */
    private static String uriEncode(String url, String allowed) {
        return Uri.encode(url, allowed);
    }

}
