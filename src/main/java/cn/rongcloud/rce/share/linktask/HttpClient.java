/*
 * Holds one lazily created OkHttp client shared by all callers and sends GET requests through it
 * asynchronously, handing each outcome to the caller's OkHttp callback on OkHttp's worker thread.
 */
package cn.rongcloud.rce.share.linktask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Http请求
 */

public class HttpClient {
    private static HttpClient mInstance;

    private OkHttpClient mClient;

    public static HttpClient getInstance() {
        if(mInstance == null) {
            mInstance = new HttpClient();
        }

        return mInstance;
    }

    private HttpClient() {
        mClient = new OkHttpClient();
    }

    public void get(String url, okhttp3.Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        mClient.newCall(request).enqueue(callback);
    }
}
