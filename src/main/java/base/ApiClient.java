/*
 * Builds the app's Retrofit client from settings kept through SPUtils. The base URL decides
 * whether the TLS pieces from TrustAllManager are applied. Every request passes through
 * HttpHelper's header interceptor and then its logging interceptor. Calls made through the
 * resulting Retrofit encode and decode bodies with JsonConverterFactory and can return RxJava2
 * types.
 */
package base;

import android.content.Context;

import com.garvotor.epassbase.sp.SPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {
    public Context context;
    public static ApiClient instance;
    public Retrofit retrofit;

    public ApiClient(Context context) {
        this.context = context;
        String baseUrl = (String) SPUtils.get(context, "bambooclound_base_url", "");
        // The connect timeout is stored in seconds and cast to Long, so the saved value must be a
        // Long; when unset it defaults to 5 seconds.
        Long timeOut = (Long) SPUtils.get(context, "bambooclound_http_request_time_out", 5L);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only a base URL starting with "https" gets the custom SSL socket factory and hostname
        // verifier; any other URL keeps OkHttp's defaults.
        if (baseUrl.startsWith("https")) {
            builder.connectTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .sslSocketFactory(TrustAllManager.createSslSocketFactory())
                    .hostnameVerifier(new TrustAllManager.TrustAllHostnameVerifier())
                    .addInterceptor(new HttpHelper(context).createHeaderInterceptor())
                    .addInterceptor(new HttpHelper(context).createLoggingInterceptor())
                    .build();
        } else {
            builder.connectTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HttpHelper(context).createHeaderInterceptor())
                    .addInterceptor(new HttpHelper(context).createLoggingInterceptor())
                    .build();
        }
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(JsonConverterFactory
                        .create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = null;
            instance = new ApiClient(context);
        } else {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
