/*
 * Adds authentication and client headers to each outgoing request before passing it down the
 * OkHttp chain. The values come from SPUtils settings and HttpHelper. A random string and the
 * current time feed the "encode" header, and the request body is signed. Two settings decide
 * whether the sign header and the jwt and appId headers are attached.
 */
package base;

import android.support.annotation.NonNull;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epassbase.util.RandomUtil;
import com.garvotor.epassbase.util.auth.V2SignUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public final HttpHelper helper;

    public HeaderInterceptor(HttpHelper httpHelper) {
        this.helper = httpHelper;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        String operator = (String) SPUtils.get(HttpHelper.getContext(helper), "bambooclound_user_operator", "");
        String randStr = RandomUtil.getNumRandomString(8);
        long timestamp = System.currentTimeMillis();
        // The body is read and signed on every request, even when the sign header is later left
        // out.
        String sign = V2SignUtil.bodySign((String) SPUtils.get(HttpHelper.getContext(helper), "bambooclound_key_sign", ""), HttpHelper.readRequestBodyOf(helper, chain));
        String keyAuth = (String) SPUtils.get(HttpHelper.getContext(helper), "bambooclound_key_auth", "");
        Request.Builder builder = chain.request().newBuilder()
                .removeHeader("User-Agent")
                .header("User-Agent", HttpHelper.getUserAgentOf(helper, HttpHelper.getContext(helper)))
                .addHeader("operator", operator)
                .addHeader("randomstr", randStr)
                .addHeader("lang", HttpHelper.getHelperLanguage(helper))
                .addHeader("timestamp", HttpHelper.formatTimestamp(timestamp))
                .addHeader("encode", V2SignUtil.encode(operator, keyAuth, Long.valueOf(HttpHelper.formatTimestamp(timestamp)), randStr));
        // Session headers are sent by default when this setting has never been saved.
        boolean isCheckSession = (boolean) SPUtils.get(HttpHelper.getContext(helper), "bambooclound_body_is_check_session", true);
        LogUtil.getInstance().d("isCheckSession:" + isCheckSession);
        if (SPUtils.isSignContent(HttpHelper.getContext(helper))) {
            builder.addHeader("sign", sign);
        }
        if (isCheckSession) {
            String appId = (String) SPUtils.get(HttpHelper.getContext(helper), "bambooclound_app_id", "");
            String jwt = (String) SPUtils.get(HttpHelper.getContext(helper), "bambooclound_jwt", "");
            builder.addHeader("jwt", jwt).addHeader("appId", appId);
        }
        Request request = builder.build();
        return chain.proceed(request);
    }
}
