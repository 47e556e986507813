/*
 * Wraps one OkHttp client bound to a base URL: GET, POST, PUT and DELETE calls append a path to
 * that base and are sent asynchronously. Their JSON replies are decoded by handleResponse into a
 * code-bearing envelope, and its result goes to a Callback or ResultCallback. Cookies persist
 * through a store built from the application context. An optional headers handler adds shared
 * headers to GET and POST requests. A client interceptor reads each successful JSON reply from the
 * base URL and passes its code to the supplied RceInterceptor before the caller sees it, while
 * downloads and uploads use derived clients that add progress reporting.
 */
package cn.rongcloud.rce.lib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceInterceptor;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.GsonResultInfo;
import cn.rongcloud.rce.lib.net.gsonadapter.NullStringToEmptyAdapterFactory;
import cn.rongcloud.rce.lib.net.utils.SSLUtils;
import cn.rongcloud.rce.lib.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class HttpClientHelper {
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;
    private OkHttpClient okHttpClient;
    private RceInterceptor interceptor;
    /**
     * Prefix for the relative paths given to get, post, put, delete and getToken. Also the string
     * prefix that decides which replies the interceptor in init inspects.
     */
    private String BASE_URL;//Base URL
    private Gson gson;
    /**
     * Shared by the client's cookie jar, getCookie and clearAllCookie, so cookies set by any reply
     * are visible to the other two.
     */
    private CookieStore cookieStore;
    /**
     * Stays null until setCommonHeadersHandler is called; while null, GET and POST requests carry
     * no common headers.
     */
    private IHttpCommonHeadersHandler commonHeadersHandler;
    private static final String TAG = "HttpClientHelper";

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");


    /**
     * Kept so downloadFile can resolve the attachment download directory when a reply arrives.
     */
    private Context context;
    public HttpClientHelper(Context context, String baseUrl, RceInterceptor interceptor) {
        BASE_URL = baseUrl;
        this.interceptor = interceptor;
        this.context = context;
        // Runs inside the constructor, so the client and Gson exist before any request method can
        // be called.
        init(context);
    }

    private void init(Context context) {
        OkHttpClient.Builder okBuilder;
        cookieStore = new PersistentCookieStore(context.getApplicationContext());
        // ACCEPT_ALL stores every cookie a reply sets, and the jar sends stored cookies back on
        // later requests.
        CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        okBuilder = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Proceeds first, so the checks below see the finished reply rather than
                        // the outgoing request.
                        Response response = chain.proceed(chain.request());
                        final MediaType contentType = response.body().contentType();
                        String subtype;
                        // A reply without a Content-Type leaves subtype null, which skips
                        // inspection below; it is only logged.
                        if (contentType == null) {
                            subtype = null;
                            RceLog.e(TAG, "contentType is null : " + response.request().url());
                        } else {
                            subtype = contentType.subtype();
                        }

                        // Inspects only 2xx replies to URLs starting with BASE_URL whose media
                        // subtype is json, case ignored; for example,
                        // "application/json;charset=utf-8" has subtype "json".
                        if (response.isSuccessful()
                                && chain.request().url().toString().startsWith(BASE_URL)
                                && subtype != null && subtype.equalsIgnoreCase("json")) {
                            BufferedSource source = response.body().source();
                            // Buffers the whole body, then reads a clone of the buffer, so the
                            // original bytes stay unread for handleResponse or the caller.
                            source.request(Long.MAX_VALUE); // Buffer the entire body.
                            Buffer buffer = source.buffer();
                            Buffer clone = buffer.clone();
                            InputStream inputStream = clone.inputStream();
                            try {
                                GsonBaseInfo gsonBaseInfo = gson.fromJson(new JsonReader(new InputStreamReader(inputStream)), GsonBaseInfo.class);
                                if (gsonBaseInfo != null) {
                                    // Passes every decoded code to the interceptor, success codes
                                    // included, on OkHttp's thread and before the request's own
                                    // callback runs.
                                    interceptor.intercept(HttpClientHelper.this, RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()));
                                }
                            } catch (Exception e) {
                                // A body that fails to decode is only logged; the reply is still
                                // returned unchanged.
                                printException("init", e);
                            }
                            inputStream.close();
                        }
                        return response;
                    }
                })
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60,TimeUnit.SECONDS);
        RceLog.i(TAG, "Enable https for rce server.");
        // TLS connections use the socket factory of the SSL context that SSLUtils provides.
        okBuilder.sslSocketFactory(SSLUtils.getSSLContext().getSocketFactory());
        okHttpClient = okBuilder.build();
        // Built after the client, but the interceptor only runs on replies, which cannot arrive
        // before the constructor returns. serializeNulls keeps null map values as JSON null in
        // request bodies.
        gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>())
                .create();
    }

    /**
     * Can be set at any time; it affects only requests built after the call.
     */
    public void setCommonHeadersHandler(IHttpCommonHeadersHandler commonHeadersHandler) {
        this.commonHeadersHandler = commonHeadersHandler;
    }

    /**
     * Empties the persistent store, so getCookie returns null until a reply sets a new cookie.
     */
    public void clearAllCookie(){
        cookieStore.removeAll();
    }


    /**
     * Sends a GET to BASE_URL plus url, with params as encoded query parameters and no common
     * headers. BASE_URL plus url must parse as an HTTP or HTTPS URL.
     */
    public <T> void getToken(final String url, Map<String, String> params, final Callback<T> callback) {
        HttpUrl parsedHttpUrl = HttpUrl.parse(BASE_URL + url);
        HttpUrl.Builder urlBuilder = parsedHttpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });

    }

    /**
     * Returns only the first cookie stored for the base URI, as name=value. For example, stored
     * cookies sid=abc and lang=en give "sid=abc"; none gives null.
     */
    public String getCookie() {
        URI uri = URI.create(BASE_URL);
        List<HttpCookie> httpCookies = cookieStore.get(uri);
        String cookie = null;
        if (httpCookies.size() > 0) {
            cookie = httpCookies.get(0).getName() + "=" + httpCookies.get(0).getValue();
        }
        return cookie;
    }

    /**
     * 下载文件
     *
     * @param url             下载地址
     * @param fileName        存储下载本地的文件名称
     * @param queryParams     URL查询参数
     * @param callback        回调
     * @param progressCallback Progress回调
     */
    public void downloadFile(String url, final String fileName,  Map<String, String> queryParams, final Callback callback, final ProgressCallback progressCallback) {
        // Without a progress callback the shared client is used. Otherwise a derived client is
        // built that shares the same dispatcher, so cancelRequest and cancelAllRequest still reach
        // the download.
        OkHttpClient callClient = okHttpClient;
        if (progressCallback != null) {
            callClient = okHttpClient.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        // The network interceptor swaps in ProgressResponseBody, so progress is
                        // reported while the body below is read.
                        return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressCallback))
                            .build();
                    }
                }).build();
        }
        // Unlike the other requests, url here is absolute and is not prefixed with BASE_URL.
        HttpUrl parsedHttpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = parsedHttpUrl.newBuilder();
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }

        // The tag is the url as passed, before the query parameters are added, so cancelRequest
        // with that same string cancels this download.
        Request request = new Request.Builder().url(urlBuilder.build()).tag(url).build();
        callClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        // An HTTP failure status is mapped through RceErrorCode.valueOf and
                        // nothing is written to disk.
                        callback.onFail(RceErrorCode.valueOf(response.code()));
                        return;
                    }
                    BufferedSource bufferedSource;
                    BufferedSink sink = null;

                    try {
                        bufferedSource = response.body().source();
                        // Writes to fileName inside the attachment download directory; Okio.sink
                        // on a File opens it without append, so an existing file of that name is
                        // overwritten.
                        sink = Okio.buffer(Okio.sink(new File(Utils.getAttachDownloadDir(context),
                                fileName)));
                        bufferedSource.readAll(sink);
                        sink.flush();
                        sink.close();
                        bufferedSource.close();

                    } catch (Exception e) {
                        // Any failure, a disk error included, is reported as NETWORK_ERROR;
                        // whatever was already written stays on disk.
                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                        return;
                    } finally {
                        // These close again after the explicit closes above; closeQuietly swallows
                        // any error from a second close and ignores a null sink.
                        closeQuietly(sink);
                        closeQuietly(response.body());
                    }
                    // Reached only when the try block finished without an exception, and always
                    // with a null result.
                    callback.onSuccess(null);
                }
            }
        });
    }


    /**
     * 多文件上传
     * @param tag 请求tag，用于取消上传
     * @param url 上传地址
     * @param params 上传参数
     * @param mediaTypeStr   上传文件类型
     * @param callback   上传回调结果
     * @param progressCallback 上传进度回调
     */
    public void uploadFile(String tag, String url, Map<String, Object> params, String mediaTypeStr, final okhttp3.Callback callback, final ProgressCallback  progressCallback){
        // Building the body runs inside this try. A missing file, a null params map or a malformed
        // url then reaches callback.onFailure with a null Call, and a non-IOException is wrapped
        // in an IOException.
        try {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                // File values become file parts; every other value must be a String, or the cast
                // throws and the outer catch fails the upload through the callback.
                if ( params.get(key) instanceof  File) {
                    File file = (File) params.get(key);
                    // Each file is read fully into memory before the request is built, so memory
                    // use grows with the total file size.
                    Buffer fileBuffer = new Buffer();
                    Source fileSource = Okio.source(file);
                    try {
                        fileBuffer.writeAll(fileSource);
                    } finally {
                        closeQuietly(fileSource);
                    }
                    // The part's filename is the file's own name, and every file part gets the
                    // same mediaTypeStr.
                    multipartBuilder.addFormDataPart(key, file.getName(),
                            RequestBody.create(MediaType.parse(mediaTypeStr), fileBuffer.readByteArray()));
                } else {
                    multipartBuilder.addFormDataPart(key, (String) params.get(key));
                }
            }


            // With a progress callback, the whole multipart body is wrapped in
            // ProgressRequestBody.
            RequestBody requestBody = progressCallback != null ?  new ProgressRequestBody(multipartBuilder.build(),progressCallback) : multipartBuilder.build();
            //创建Request 并设置tag ， 用与用取消上传
            Request request = new Request.Builder().url(url).tag(tag).post(requestBody).build();


            // The derived client shares the base client's dispatcher, so cancelRequest with the
            // same tag can cancel this upload.
            OkHttpClient mOkHttpCaller = okHttpClient.newBuilder().writeTimeout(60, TimeUnit.SECONDS).build();
            mOkHttpCaller.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The caller's raw OkHttp callback gets the reply unread; unlike the other
                    // requests, the caller owns reading and closing the Response.
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(call, response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }

    }

    /**
     * A null or empty tag is ignored. Otherwise queued and running calls are both scanned, and
     * each whose request tag equals the string is cancelled, including calls from the derived
     * download and upload clients.
     */
    public void cancelRequest(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /* GET */
    public <T> void get(final String url, final Callback<T> callback) {
        get(url, null, callback);
    }

    /* GET with headers */
    public <T> void get(final String url, final Map<String, String> headers, final Callback<T> callback) {
        get(url, headers, null, callback);
    }

    /*GET  with headers and params */
    public <T> void get(final String url, final Map<String, String> headers, final Map<String, String> params, final Callback<T> callback) {
        // Query parameters are encoded by HttpUrl. The result must be a valid HTTP or HTTPS URL.
        HttpUrl parsedHttpUrl = HttpUrl.parse(BASE_URL + url);
        HttpUrl.Builder urlBuilder = parsedHttpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        // Common headers go in first and extra headers after. Both use addHeader, so a name
        // present in both maps is sent twice rather than replaced.
        buildWithCommonHeaders(builder);
        addExtraHeaders(builder, headers);
        Request request = builder.build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url,call, response, callback);
            }
        });
    }

    /**
     * With no JSON, the overload below sends an empty body.
     */
    public <T> void post(final String url, final Callback<T> callback) {
     /* POST with no param and headers*/
        post(url, null, (String) null, callback);
    }

    /* POST with params */
    public <T> void post(final String url, final Map<String, ? extends Object> params, final Callback<T> callback) {
        // Params are serialized by Gson; with serializeNulls, an entry with a null value is sent
        // as null rather than dropped.
        post(url, null, params == null ? null : gson.toJson(params), callback);
    }

    /* POST with params */
    public <T> void post(final String url, final Map<String, ? extends Object> params, final ResultCallback<T> callback) {
        post(url, null, params == null ? null : gson.toJson(params), callback);
    }

    /* POST with headers and params */
    public <T> void post(final String url, final Map<String, String> headers, final Map<String, ? extends Object> params, final Callback<T> callback) {
        post(url, headers, params == null ? null : gson.toJson(params), callback);
    }

    /* POST with params */
    public <T> void post(final String url, final String json, final ResultCallback<T> callback) {
        post(url, null, json, callback);
    }

    /* POST with params */
    public <T> void post(final String url, final String json, final Callback<T> callback) {
        post(url, null, json, callback);
    }

    /* POST with headers and params */
    public <T> void post(final String url, final Map<String, String> headers, final Map<String, ? extends Object> params, final ResultCallback<T> callback) {
        post(url, headers, params == null ? null : gson.toJson(params), callback);
    }

    /* POST with headers and params */
    public <T> void post(final String url, final Map<String, String> headers, final String json, final Callback<T> callback) {
        // A malformed BASE_URL plus url makes builder.url throw. That is reported as
        // ARGUMENT_ERROR on the caller's thread, and no request is sent.
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(BASE_URL + url);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(BASE_URL + url, e);
            return;
        }
        buildWithCommonHeaders(builder);
        addExtraHeaders(builder, headers);

        // OkHttp requires a body for POST, so a null JSON string becomes an empty body that still
        // carries the JSON content type.
        if (json == null) {
            builder.post(RequestBody.create(JSON, ""));
        } else {
            builder.post(RequestBody.create(JSON, json));
        }
        Request request = builder.build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post failure");
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url,call, response, callback);
            }
        });
    }

    /* POST with headers and params */
    public <T> void post(final String url, final Map<String, String> headers, final String json, final ResultCallback<T> callback) {
        // Same flow as the Callback overload above, except that each failure also passes a null
        // result.
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(BASE_URL + url);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(BASE_URL + url, e);
            return;
        }
        buildWithCommonHeaders(builder);
        addExtraHeaders(builder, headers);

        if (json == null) {
            builder.post(RequestBody.create(JSON, ""));
        } else {
            builder.post(RequestBody.create(JSON, json));
        }
        Request request = builder.build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post failure");
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url,call, response, callback);
            }
        });
    }

    /* PUT with params */
    public <T> void put(final String url, final Map<String, ? extends Object> params, final Callback<T> callback) {
        // Gson turns null params into the text null, so a null map sends a body of null rather
        // than failing.
        put(url, gson.toJson(params), callback);
    }

    /* PUT with params */
    public <T> void put(final String url, final String json, final Callback<T> callback) {
        // Unlike post, no common headers are added and a malformed URL is not caught here, so it
        // throws on the caller's thread.
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(BASE_URL + url).put(requestBody).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * Sends a DELETE with no body.
     */
    public <T> void delete(final String url, final Callback<T> callback) {
        delete(url, null, callback);
    }

    public <T> void delete(final String url, final Map<String, ? extends Object> params, final Callback<T> callback) {
        // Non-null params become a JSON body on the DELETE; null params send a bodyless DELETE.
        Request.Builder builder = new Request.Builder().url(BASE_URL + url);
        if (params != null) {
            builder.delete(RequestBody.create(JSON, gson.toJson(params)));
        } else {
            builder.delete();
        }
        Request request = builder.build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url,call, response, callback);
            }
        });
    }

    /**
     * Handle response
     *
     * @param url      request path, used for logging
     * @param response http response
     * @param callback success or fail callback
     * @param <T>      Type of the result in the response.
     */
    private <T> void handleResponse(String url, Call call, Response response, final Callback<T> callback) {
        // With a null callback nothing is read or closed here. Otherwise an HTTP failure status is
        // mapped directly, and a 2xx body is decoded into the envelope; its code picks onSuccess
        // or onFail.
        if (callback != null) {
            if (!response.isSuccessful()) {
                response.body().close();
                callback.onFail(RceErrorCode.valueOf(response.code()));
                return;
            }
            type:
            {
                // 反射找到Callback中的T类型
                Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                // Set just before onSuccess, so an exception thrown inside the caller's onSuccess
                // is logged by the generic catch instead of also causing onFail.
                boolean delivered = false;

                try {
                    // When the caller asks for GsonBaseInfo itself, only the code and message are
                    // decoded and the envelope is delivered as the result.
                    if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                        // Return error code only.
                        GsonBaseInfo gsonBaseInfo = gson.fromJson(response.body().string(), GsonBaseInfo.class);
                        if (gsonBaseInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                            delivered = true;
                            callback.onSuccess((T) gsonBaseInfo);
                        } else {
                            callback.onFail(RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()));
                        }
                        // Leaves the labelled block and skips the generic decode below; the
                        // finally block still closes the body.
                        break type;
                    }

                    // ResultType describes GsonResultInfo<T>, so Gson decodes the result field as
                    // T. For example, T of List<String> decodes the result as a list of strings.
                    GsonResultInfo resultInfo = gson.fromJson(new JsonReader(response.body().charStream()), new ResultType(type));
                    if (resultInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                        delivered = true;
                        callback.onSuccess((T) resultInfo.getResult());
                    } else {
                        // A non-success code and its message from the server are mapped through
                        // RceErrorCode.valueOf.
                        callback.onFail(RceErrorCode.valueOf(resultInfo.getCode(), resultInfo.getMsg()));
                    }
                } catch (JsonSyntaxException e) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                } catch (IOException e) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                } catch (Exception e) {
                    printException(url, e);
                    if (!delivered) {
                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                } finally {
                    // Runs on every path after the status check, so the body is closed once
                    // decoding ends or fails.
                    response.body().close();
                }
            }
        }
    }

    /**
     * Same flow as the Callback variant, except that onFail also carries a result: null for
     * transport and decode failures, and the decoded result when the server returns a non-success
     * code.
     */
    private <T> void handleResponse(String url, Call call, Response response, final ResultCallback<T> callback) {
        if (callback != null) {
            if (!response.isSuccessful()) {
                response.body().close();
                callback.onFail(RceErrorCode.valueOf(response.code()), null);
                return;
            }
            type:
            {
                // 反射找到ResultCallback中的T类型
                Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                boolean delivered = false;

                try {
                    if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                        // Return error code only.
                        GsonBaseInfo gsonBaseInfo = gson.fromJson(response.body().string(), GsonBaseInfo.class);
                        if (gsonBaseInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                            delivered = true;
                            callback.onSuccess((T) gsonBaseInfo);
                        } else {
                            callback.onFail(RceErrorCode.valueOf(gsonBaseInfo.getCode(), gsonBaseInfo.getMsg()), null);
                        }
                        break type;
                    }
                    GsonResultInfo resultInfo = gson.fromJson(new JsonReader(response.body().charStream()), new ResultType(type));
                    if (resultInfo.getCode() == RceErrorCode.SUCCESS.getValue()) {
                        delivered = true;
                        callback.onSuccess((T) resultInfo.getResult());
                    } else {
                        // Server-side failures still deliver whatever result the envelope carried,
                        // which may be null.
                        callback.onFail(RceErrorCode.valueOf(resultInfo.getCode(), resultInfo.getMsg()), (T) resultInfo.getResult());
                    }
                } catch (JsonSyntaxException e) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                } catch (IOException e) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                } catch (Exception e) {
                    printException(url, e);
                    if (!delivered) {
                        callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                    }
                } finally {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Add some headers to request builder.
     *
     * @param builder request builder.
     * @param headers a list of headers
     */
    private void addExtraHeaders(Request.Builder builder, Map<String, String> headers) {
        // Either argument null means no headers are added. Each entry is appended with addHeader,
        // so existing headers of the same name are kept.
        if (builder == null || headers == null) {
            return;
        }
        for (Map.Entry<String, String> param : headers.entrySet()) {
            builder.addHeader(param.getKey(), param.getValue());
        }
    }

    /**
     * The handler is asked on every request, so the headers may differ from one request to the
     * next. A null handler or a null map adds nothing.
     */
    private void buildWithCommonHeaders(Request.Builder builder) {
        if (commonHeadersHandler == null) {
            return;
        }
        Map<String, String> commonHeaders = commonHeadersHandler.getCommonHeaders();
        if (builder == null || commonHeaders == null) {
            return;
        }
        for (Map.Entry<String, String> param : commonHeaders.entrySet()) {
            builder.addHeader(param.getKey(), param.getValue());
        }
    }

    /**
     * Logs the url followed by the full stack trace through RceLog, so the trace reaches the
     * library's own log output.
     */
    private void printException(String url, Exception e) {
        StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        RceLog.e(TAG, url + " exception : " + stringWriter.toString());
        printWriter.close();
    }

    /** Closes without letting a failure to close escape; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Cancels queued and running calls on the shared dispatcher, which also covers calls made by
     * the derived download and upload clients.
     */
    public void cancelAllRequest() {
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * A hand-built parameterized type standing for GsonResultInfo with one type argument, which
     * lets Gson decode a generic result type known only at runtime; it reports no owner type.
     */
    private static class ResultType implements ParameterizedType {
        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return GsonResultInfo.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    /**
     * 不带额外数据的回调结果接口
     *
     * @param <T>
     */
    public interface Callback<T> {
        /**
         * For replies, this runs on OkHttp's callback thread. It is never called when the body
         * failed to decode or the server returned a non-success code.
         */
        void onSuccess(T result);

        /**
         * Usually runs on OkHttp's callback thread, but post reports a malformed URL as
         * ARGUMENT_ERROR on the caller's thread.
         */
        void onFail(RceErrorCode errorCode);
    }

    /**
     * 带额外数据的回调结果接口
     *
     * @param <T>
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        /**
         * result is the decoded envelope result when the server returned a non-success code, and
         * null for HTTP, network, decode and URL failures.
         */
        void onFail(RceErrorCode errorCode, T result);
    }
}
