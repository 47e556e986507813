/*
 * Wraps a single shared OkHttp client for calls to a server whose base URL is given at
 * construction, and adds file upload and download. Relative paths starting with "/emm" are
 * resolved against that base URL by makeUrl, and get and post also add headers from an optional
 * common-headers handler. Responses from get, post, put, delete and getToken are parsed by
 * handleResponse. It reads the callback's generic type argument by reflection and decodes the JSON
 * into either a bare status object or a status-plus-content wrapper, then reports success or an
 * error code. Requests share one persistent cookie store, so cookies set by one call are sent with
 * later ones, and calls can be cancelled by tag or all at once.
 */
package cn.rongcloud.rce.lib.custom.appcan.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceInterceptor;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGsonBaseVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGsonContentVO;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.net.IHttpCommonHeadersHandler;
import cn.rongcloud.rce.lib.net.PersistentCookieStore;
import cn.rongcloud.rce.lib.net.ProgressCallback;
import cn.rongcloud.rce.lib.net.ProgressRequestBody;
import cn.rongcloud.rce.lib.net.ProgressResponseBody;
import cn.rongcloud.rce.lib.net.gsonadapter.NullStringToEmptyAdapterFactory;
import cn.rongcloud.rce.lib.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import io.rong.common.utils.SSLUtils;

import java.io.File;
import java.io.IOException;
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
import java.util.Set;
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

/**
 * Callbacks run on OkHttp's dispatcher threads, not on the caller's thread, because every request
 * goes through enqueue.
 */
public class AcImHttpClientHelper {

    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;
    public static final int DEFAULT_OFFSET = 0;

    private static final String TAG = "AcImHttpClientHelper";
    /**
     * Content type of every JSON body sent by post, put and delete.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Prefix added to "/emm" paths in makeUrl; the interceptor and getCookie also match against
     * it.
     */
    private String ACIM_BASE_URL;
    private OkHttpClient okHttpClient;
    private Gson gson;
    /**
     * Backs the client's cookie jar, so clearAllCookie and getCookie read or change the same
     * cookies the requests use.
     */
    private CookieStore cookieStore;
    private Context context;
    /**
     * Optional; when it is null, get and post send no extra headers.
     */
    private IHttpCommonHeadersHandler commonHeadersHandler;
    private RceInterceptor interceptor;

    public AcImHttpClientHelper(Context context, String baseUrl, RceInterceptor interceptor) {
        this.ACIM_BASE_URL = baseUrl;
        this.interceptor = interceptor;
        this.context = context;
        init(context);
    }

    /**
     * Takes effect for requests built after this call, because the headers are read again each
     * time a get or post request is built.
     */
    public void setCommonHeadersHandler(IHttpCommonHeadersHandler commonHeadersHandler) {
        this.commonHeadersHandler = commonHeadersHandler;
    }

    /**
     * Copies the handler's current headers with addHeader, which appends rather than replaces, so
     * a name already present gets a second value. A null handler or a null map adds nothing.
     */
    private void buildWithCommonHeaders(Request.Builder builder) {
        if (commonHeadersHandler == null) {
            return;
        }
        Map<String, String> commonHeaders = commonHeadersHandler.getCommonHeaders();
        if (builder != null && commonHeaders != null) {
            for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Builds the shared client once; every request method depends on it, and the constructor runs
     * it. The cookie store is given the application context rather than the context passed in.
     */
    private void init(Context context) {
        cookieStore = new PersistentCookieStore(context.getApplicationContext());
        // ACCEPT_ALL keeps cookies from every host, not only from the base URL's host.
        CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        String subtype;
                        // A body without a content type is logged and passes through unbuffered.
                        if (response.body().contentType() == null) {
                            RceLog.e(TAG, "contentType is null : " + response.request().url());
                            subtype = null;
                        } else {
                            subtype = response.body().contentType().subtype();
                        }
                        // Only successful responses whose URL starts with the base URL and whose
                        // content subtype is json are buffered. For example, application/json
                        // qualifies, while text/html or a missing content type does not.
                        if (response.isSuccessful() && chain.request().url().toString().startsWith(ACIM_BASE_URL) &&
                                subtype != null && subtype.equalsIgnoreCase("json")) {
                            // Buffer the whole JSON body before it is handed on
                            BufferedSource source = response.body().source();
                            // Reads the rest of the body into the source's buffer, so the full
                            // response is in memory before this interceptor returns.
                            source.request(Long.MAX_VALUE);
                            // The clone is a separate copy, so closing its stream leaves the
                            // original buffered bytes for later readers.
                            source.buffer().clone().inputStream().close();
                        }
                        return response;
                    }
                })
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        RceLog.i(TAG, "Enable https for rce server.");
        // Every connection uses the socket factory from the SSL context supplied by SSLUtils.
        httpClientBuilder.sslSocketFactory(SSLUtils.getSSLContext().getSocketFactory());

        okHttpClient = httpClientBuilder.build();
        // serializeNulls makes null map values appear as JSON null in request bodies instead of
        // being dropped.
        gson = new GsonBuilder().serializeNulls()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                .create();
    }

    public void clearAllCookie() {
        cookieStore.removeAll();
    }

    /**
     * Works like get but adds no common headers; query arguments are appended to the resolved URL
     * in map iteration order.
     */
    public <T> void getToken(final String url, Map<String, String> args, final Callback<T> callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(makeUrl(url)).newBuilder();
        if (args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            // Transport failures are not logged here, unlike in get and post.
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
     * Returns only the first cookie stored for the base URL, as "name=value" (for example
     * "sid=abc"), or null when the store has none for it.
     */
    public String getCookie() {
        URI uri = URI.create(ACIM_BASE_URL);
        List<HttpCookie> cookies = cookieStore.get(uri);
        if (cookies.size() > 0) {
            return cookies.get(0).getName() + "=" + cookies.get(0).getValue();
        }
        return null;
    }

    /**
     * Streams the body to fileName inside the attachment download directory and overwrites any
     * file of that name. The request is tagged with the raw url, so cancelRequest(url) can stop
     * it.
     */
    public void downloadFile(String url, String fileName, Map<String, String> queryAttachments, final Callback callback, final ProgressCallback progressCallback) {
        OkHttpClient client = okHttpClient;

        // A derived client is used only when progress is wanted; newBuilder shares the dispatcher,
        // so cancelRequest and cancelAllRequest still reach it.
        if (progressCallback != null) {
            client = okHttpClient.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // As a network interceptor it wraps the body as it comes off the wire, so
                    // progress follows the bytes actually read.
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressCallback))
                            .build();
                }
            }).build();
        }

        // The url is used as given, without makeUrl, so it must be absolute.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (queryAttachments != null) {
            for (Map.Entry<String, String> entry : queryAttachments.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        client.newCall(new Request.Builder()
                .url(urlBuilder.build())
                .tag(url)
                .build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // A non-2xx status is reported by its HTTP code, and nothing is written to
                    // disk.
                    if (!response.isSuccessful()) {
                        response.close();
                        callback.onFail(RceErrorCode.valueOf(response.code()));
                    } else {
                        BufferedSink sink = null;
                        try {
                            BufferedSource source = response.body().source();
                            sink = Okio.buffer(Okio.sink(new File(Utils.getAttachDownloadDir(context), fileName)));
                            source.readAll(sink);
                            sink.flush();
                            sink.close();
                            source.close();
                        } catch (Exception e) {
                            // Any failure while opening or writing the file is also reported as a
                            // network error, and the return then skips onSuccess.
                            callback.onFail(RceErrorCode.NETWORK_ERROR);
                            return;
                        } finally {
                            if (sink != null) {
                                try {
                                    sink.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // Runs on both paths, so the response is released whether the copy
                            // succeeded or not.
                            response.close();
                        }
                        // Success carries no data; the caller already knows the target fileName.
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }


    /**
     * Sends a multipart form POST in which File values become file parts with the given mime type,
     * each read fully into memory first. The raw OkHttp callback gets the response unparsed, so
     * the caller must read and close it.
     */
    public void uploadFile(String tag, String url,
                           Map<String, Object> fileAttachments, String mime,
                           final okhttp3.Callback callback, final ProgressCallback progressCallback) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            for (String paramKey : fileAttachments.keySet()) {
                if (fileAttachments.get(paramKey) instanceof File) {
                    File file = (File) fileAttachments.get(paramKey);
                    Buffer buffer = new Buffer();
                    Source fileSource = Okio.source(file);
                    try {
                        buffer.writeAll(fileSource);
                    } finally {
                        fileSource.close();
                    }
                    // The part's filename is the file's own name, not the map key.
                    builder.addFormDataPart(paramKey, file.getName(),
                            RequestBody.create(MediaType.parse(mime), buffer.readByteArray()));
                } else {
                    // Any value that is not a File is cast to String; other types throw
                    // ClassCastException, which the outer catch passes to the callback's
                    // onFailure.
                    builder.addFormDataPart(paramKey, (String) fileAttachments.get(paramKey));
                }
            }
            RequestBody requestBody = builder.build();
            // With a progress callback the request body is a ProgressRequestBody around a freshly
            // built multipart body; otherwise the plain multipart body is sent.
            if (progressCallback != null) {
                requestBody = new ProgressRequestBody(builder.build(), progressCallback);
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .post(requestBody)
                    .build();

            // Uses a copy of the shared client with the same 60-second write timeout; it shares
            // the dispatcher, so the tag works with cancelRequest.
            okHttpClient.newBuilder().writeTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request)
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callback.onFailure(call, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            callback.onResponse(call, response);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // Setup errors, such as a missing file or a null map, reach onFailure with a null
            // call; non-IO exceptions are wrapped in an IOException first.
            callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * 根据Tag取消请求
     */
    public void cancelRequest(String tag) {
        // Matching uses equals on the request tag, so only calls tagged with an equal string are
        // cancelled, such as downloads tagged with their url or uploads with their tag. Queued and
        // running calls are checked separately because the dispatcher lists them apart.
        if (TextUtils.isEmpty(tag))
            return;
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

    public <T> void get(String url, Callback<T> callback) {
        get(url, null, callback);
    }

    public <T> void get(final String url, Map<String, String> args, final Callback<T> callback) {
        // makeUrl resolves "/emm" paths first, then HttpUrl encodes each argument as a query
        // parameter; for example, {"id": "7"} adds ?id=7.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(makeUrl(url)).newBuilder();
        if (args != null) {
            Set<Map.Entry<String, String>> entries = args.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder();
        buildWithCommonHeaders(builder);
        Request request = builder.url(urlBuilder.build()).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // The failure is logged only when there is a callback to notify.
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

    public <T> void post(final String url, final Callback<T> callback) {
        post(url, (String) null, callback);
    }

    public <T> void post(final String url, final Map<String, ? extends Object> data, final Callback<T> callback) {
        // The map is turned into JSON with the shared Gson; a null map sends an empty body, as the
        // String overload does.
        post(url, data == null ? null : gson.toJson(data), callback);
    }

    public <T> void post(final String url, final Map<String, ? extends Object> data, final ResultCallback<T> callback) {
        post(url, data == null ? null : gson.toJson(data), callback);
    }

    /**
     * Sends JSON with common headers. A URL that OkHttp cannot parse is reported at once as
     * ARGUMENT_ERROR before any request is made, so this callback can run on the caller's thread.
     */
    public <T> void post(final String url, String json, final Callback<T> callback) {

        Request.Builder builder = new Request.Builder();
        try {
            builder.url(makeUrl(url));
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(makeUrl(url), e);
            return;
        }

        buildWithCommonHeaders(builder);

        if (json == null) {
            // A null body becomes an empty string, so the POST still carries a body with the JSON
            // content type.
            json = "";
        }
        builder.post(RequestBody.create(JSON, json));

        okHttpClient.newCall(builder.build())
                .enqueue(new okhttp3.Callback() {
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
                        handleResponse(url, call, response, callback);
                    }
                });
    }

    /**
     * Follows the same flow as the Callback overload, but failures pass a second argument. That
     * argument is null for network, HTTP and parse errors, and holds the decoded content when the
     * server answers with a non-success code.
     */
    public <T> void post(final String url, String json, final ResultCallback<T> callback) {

        Request.Builder builder = new Request.Builder();
        try {
            builder.url(makeUrl(url));
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(makeUrl(url), e);
            return;
        }

        buildWithCommonHeaders(builder);

        if (json == null) {
            json = "";
        }
        builder.post(RequestBody.create(JSON, json));

        okHttpClient.newCall(builder.build())
                .enqueue(new okhttp3.Callback() {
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
                        handleResponse(url, call, response, callback);
                    }
                });
    }

    public <T> void put(final String url, Map<String, ? extends Object> data, final Callback<T> callback) {
        // Unlike in post and delete, a null map is not replaced: Gson serializes it, so the body
        // is the JSON literal null.
        String json = gson.toJson(data);
        put(url, json, callback);
    }

    /**
     * Sends a PUT with a JSON body and no common headers.
     */
    public <T> void put(final String url, String json, final Callback<T> callback) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(makeUrl(url))
                .put(body)
                .build();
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

    public <T> void delete(final String url, final Callback<T> callback) {
        delete(url, null, callback);
    }

    /**
     * With data, the map is sent as a JSON body; without it, a DELETE with no body is sent. No
     * common headers are added.
     */
    public <T> void delete(final String url, final Map<String, ? extends Object> data, final Callback<T> callback) {
        Request.Builder builder = new Request.Builder().url(makeUrl(url));
        if (data != null) {
            String json = gson.toJson(data);
            RequestBody body = RequestBody.create(JSON, json);
            builder.delete(body);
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
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * Shared by get, post, put, delete and getToken for Callback users. The callback's class must
     * directly implement Callback with a concrete type argument, as an anonymous class like new
     * Callback<User>() {} does, because the type is read from its first generic interface.
     */
    private <T> void handleResponse(String url, Call call, Response response, Callback<T> callback) {
        if (callback == null) {
            return;
        }
        // HTTP errors map the status code (for example 404) through RceErrorCode.valueOf and skip
        // parsing.
        if (!response.isSuccessful()) {
            response.close();
            callback.onFail(RceErrorCode.valueOf(response.code()));
            return;
        }
        ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        Type t = type.getActualTypeArguments()[0];
        try {
            // When T is exactly AcImGsonBaseVO, the whole body is that status object, and the
            // object itself is the success value.
            if (t instanceof Class && t.equals(AcImGsonBaseVO.class)) {
                AcImGsonBaseVO baseVO = gson.fromJson(response.body().string(), AcImGsonBaseVO.class);
                // Success is decided by the code field in the JSON, not by the HTTP status: a 200
                // reply with a different code still goes to onFail with the server's message.
                if (baseVO.getCode() == RceErrorCode.ACIM_SUCCESS.getValue()) {
                    callback.onSuccess((T) baseVO);
                } else {
                    callback.onFail(RceErrorCode.valueOf(baseVO.getCode(), baseVO.getMessage()));
                }
            } else {
                // Otherwise the body is decoded as AcImGsonContentVO<T> through ResultType. For
                // Callback<List<User>>, for example, t is List<User>, and onSuccess gets the
                // decoded content list.
                AcImGsonContentVO<T> contentVO = gson.fromJson(new JsonReader(response.body().charStream()),
                        new ResultType(t));
                if (contentVO.getCode() == RceErrorCode.ACIM_SUCCESS.getValue()) {
                    callback.onSuccess(contentVO.getContent());
                } else {
                    callback.onFail(RceErrorCode.valueOf(contentVO.getCode(), contentVO.getMessage()));
                }
            }
        } catch (JsonSyntaxException e) {
            printException(url, e);
            callback.onFail(RceErrorCode.NETWORK_ERROR);
        } catch (IOException e) {
            printException(url, e);
            callback.onFail(RceErrorCode.NETWORK_ERROR);
            e.printStackTrace();
        } finally {
            // Closes the response on every path after the success check, including after the body
            // has been consumed.
            response.close();
        }
    }

    /**
     * Mirrors the Callback version; the only difference is the extra data argument to onFail,
     * which carries the decoded content when the server code is not success.
     */
    private <T> void handleResponse(String url, Call call, Response response, ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (!response.isSuccessful()) {
            response.close();
            callback.onFail(RceErrorCode.valueOf(response.code()), null);
            return;
        }
        ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        Type t = type.getActualTypeArguments()[0];
        try {
            if (t instanceof Class && t.equals(AcImGsonBaseVO.class)) {
                AcImGsonBaseVO baseVO = gson.fromJson(response.body().string(), AcImGsonBaseVO.class);
                if (baseVO.getCode() == RceErrorCode.ACIM_SUCCESS.getValue()) {
                    callback.onSuccess((T) baseVO);
                } else {
                    callback.onFail(RceErrorCode.valueOf(baseVO.getCode(), baseVO.getMessage()), null);
                }
            } else {
                AcImGsonContentVO<T> contentVO = gson.fromJson(new JsonReader(response.body().charStream()),
                        new ResultType(t));
                if (contentVO.getCode() == RceErrorCode.ACIM_SUCCESS.getValue()) {
                    callback.onSuccess(contentVO.getContent());
                } else {
                    callback.onFail(RceErrorCode.valueOf(contentVO.getCode(), contentVO.getMessage()), contentVO.getContent());
                }
            }
        } catch (JsonSyntaxException e) {
            printException(url, e);
            callback.onFail(RceErrorCode.NETWORK_ERROR, null);
        } catch (IOException e) {
            printException(url, e);
            callback.onFail(RceErrorCode.NETWORK_ERROR, null);
            e.printStackTrace();
        } finally {
            response.close();
        }
    }

    /**
     * Only paths starting with "/emm" get the base URL prefixed; for example, "/emm/v1/login"
     * becomes the base URL followed by "/emm/v1/login". Absolute URLs and null pass through
     * unchanged.
     */
    private String makeUrl(String url) {
        if (url != null && url.startsWith("/emm")) {
            return ACIM_BASE_URL + url;
        }
        return url;
    }

    /**
     * Writes the full stack trace into a string so that it goes to RceLog together with the URL.
     */
    private void printException(String url, Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        RceLog.e(TAG, url + " exception : " + stringWriter.toString());
        printWriter.close();
    }

    /**
     * Lets Gson see AcImGsonContentVO<t> for a type known only at runtime, by reporting
     * AcImGsonContentVO as the raw type and t as the single argument.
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
            return AcImGsonContentVO.class;
        }

        @Override
        public Type getOwnerType() {
            // Null because the wrapper is treated as a top-level type.
            return null;
        }
    }

    /**
     * Used by the post overloads that need the content even on failure.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFail(RceErrorCode errorCode, T data);
    }

    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(RceErrorCode errorCode);
    }

    /**
     * Cancels every queued and running call on the shared dispatcher, including uploads and
     * progress downloads, whose derived clients share it.
     */
    public void cancelAllRequest() {
        okHttpClient.dispatcher().cancelAll();
    }
}
