/*
 * Forwards each line from the OkHttp logging interceptor to LogUtil at info level, prefixed with
 * "log: ".
 */
package base;

import com.garvotor.epassbase.log.LogUtil;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    public final HttpHelper helper;

    public HttpLogger(HttpHelper httpHelper) {
        this.helper = httpHelper;
    }

    @Override
    public void log(String message) {
        LogUtil.getInstance().i("log: " + message);
    }
}
