/*
 * Supplies what the HTTP client needs for each request: a User-Agent, a two-value language code, a
 * compact timestamp, the request body as text, and factories for the header and logging
 * interceptors. The static methods that take a HttpHelper only forward to its instance methods for
 * HeaderInterceptor.
 */
package base;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.webkit.WebSettings;

import com.garvotor.epassbase.log.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

public class HttpHelper {

    public final Charset utf8Charset = Charset.forName("UTF-8");
    public Context context;


    public HttpHelper(Context context) {
        this.context = context;
    }

    public static Context getContext(HttpHelper httpHelper) {
        return httpHelper.context;
    }

    public static String getHelperLanguage(HttpHelper httpHelper) {
        return httpHelper.getLanguage();
    }

    public final String getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        // Only the first preferred locale counts: zh-CN or zh-TW give "zh", while en-US, fr-FR or
        // any other language give "en".
        return lang.startsWith("zh-") ? "zh" : "en";
    }

    public static String readRequestBodyOf(HttpHelper helper, Interceptor.Chain chain) throws IOException {
        return helper.readRequestBody(chain);
    }

    /**
     * 创建一个日志打印拦截器
     *
     * @return 返回一个打印网络请求信息的拦截器
     */
    public HttpLoggingInterceptor createLoggingInterceptor() {
        // At BODY level, request and response lines, headers and bodies are logged, each line
        // handed to HttpLogger.
        return new HttpLoggingInterceptor(new HttpLogger(this))
                .setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    public static String getUserAgentOf(HttpHelper helper, Context context) {
        return helper.getUserAgent(context);
    }

    /**
     * 创建网络请求公共头拦截器
     *
     * @return 返回添加鉴权等信息的公共头的拦截器
     */
    public Interceptor createHeaderInterceptor() {
        return new HeaderInterceptor(this);
    }


    public final String getUserAgent(Context context) {
        String userAgent;
        try {
            // getDefaultUserAgent may throw, in which case the JVM's http.agent property is used
            // instead.
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        // A fresh formatter on each call avoids sharing a SimpleDateFormat between threads. It
        // uses the default time zone and yields 14 digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        return df.format(date);
    }


    public final String readRequestBody(Interceptor.Chain chain) throws IOException {
        String requestBody = null;
        Request request = chain.request();
        RequestBody body = request.body();
        boolean hasRequestBody = (body != null);
        if (hasRequestBody) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = utf8Charset;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                // A charset named in Content-Type takes precedence; without one, UTF-8 is used.
                charset = contentType.charset(utf8Charset);
            }
            if (charset != null) {
                requestBody = buffer.readString(charset);
            } else {
                requestBody = "";
            }
        }
        LogUtil.getInstance().i("截取的请求内容:" + requestBody);
        // Returns null when the request has no body.
        return requestBody;
    }
}
