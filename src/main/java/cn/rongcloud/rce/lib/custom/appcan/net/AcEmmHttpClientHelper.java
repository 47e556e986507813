/*
 * Wraps one OkHttpClient to call the AcEMM server asynchronously and turn its JSON replies into
 * typed callbacks. get, getToken, post, put and delete send query parameters or JSON bodies and
 * hand each reply to handleResponse. handleResponse reads the callback's declared type argument by
 * reflection, parses the body as EmmResultBaseVO or as EmmResultVO of that type, and calls
 * onSuccess or onFail depending on the ret field. downloadFile and uploadFile may derive a client
 * through newBuilder, which keeps the shared cookie jar, interceptors and dispatcher.
 * cancelRequest and cancelAllRequest reach those calls through that shared dispatcher.
 */
package cn.rongcloud.rce.lib.custom.appcan.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceInterceptor;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.EmmResultBaseVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.EmmResultVO;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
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
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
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
 * Async client for the AcEMM server. Paths handed to get/post/put/delete are joined to the base
 * URL, while downloadFile and uploadFile take absolute URLs. Callbacks run on OkHttp's threads,
 * not the main thread.
 */
public class AcEmmHttpClientHelper {

    private static final String TAG = "AcEmmHttpClientHelper";
    /**
     * Content type for every JSON body sent by post, put and delete; the utf-8 charset also
     * decides how RequestBody.create encodes the string.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * makeUrl prefixes this to relative paths, getCookie looks up cookies under it, and the
     * response interceptor only buffers replies whose URL starts with it.
     */
    private String ACEMM_BASE_URL;
    private Gson gson;
    /**
     * Shared client; its dispatcher is the one cancelRequest and cancelAllRequest search.
     */
    private OkHttpClient okHttpClient;
    /**
     * Kept as a field so that getCookie and clearAllCookie see the same cookies that OkHttp sends
     * and saves through the cookie jar.
     */
    private CookieStore cookieStore;
    /**
     * The context as passed in; downloadFile uses it to find the download directory, while init
     * receives the application context instead.
     */
    private Context context;

    private RceInterceptor interceptor;

    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;

    /**
     * Builds the client at once, so every request method works right after construction with no
     * separate start step.
     */
    public AcEmmHttpClientHelper(Context context, String acEmmUrl, RceInterceptor interceptor) {
        this.ACEMM_BASE_URL = acEmmUrl;
        this.interceptor = interceptor;
        this.context = context;
        init(context.getApplicationContext());
    }

    /**
     * Appends each entry as a header; a null builder or map leaves the request unchanged, and
     * addHeader adds rather than replaces, so a name set twice is sent twice.
     */
    private void addExtraHeaders(Request.Builder builder, Map<String, String> header) {
        if (builder == null || header == null) {
            return;
        }
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void init(Context context) {
        cookieStore = new PersistentCookieStore(context);
        // ACCEPT_ALL accepts every cookie the server sends into the persistent store.
        CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        MediaType mediaType = originalResponse.body().contentType();
                        String subtype = null;
                        if (mediaType == null) { // 拿不到ACEMM的contentType
                            RceLog.e(TAG, "contentType is null : " + originalResponse.request().url());
                        } else {
                            subtype = mediaType.subtype();
                        }
                        boolean isJson = false;
                        // Only the subtype is compared, so application/json passes, while a
                        // missing Content-Type leaves isJson false.
                        if (subtype != null && subtype.equalsIgnoreCase("json")) {
                            isJson = true;
                        }
                        // Only successful JSON replies from the base URL are touched here; every
                        // other response is returned unread.
                        if (originalResponse.isSuccessful()
                                && chain.request().url().toString().startsWith(ACEMM_BASE_URL)
                                && isJson) {
                            BufferedSource source = originalResponse.body().source();
                            // Pulls the whole body into the source's buffer before the response
                            // leaves the interceptor; it stops at end of stream, so a body of any
                            // length ends up fully buffered.
                            source.request(Long.MAX_VALUE);
                            Buffer buffer = source.buffer();
                            // The clone is a separate copy of the buffered bytes, so opening and
                            // closing its stream leaves the original buffer intact for the later
                            // reader.
                            buffer.clone().inputStream().close();
                        }
                        return originalResponse;
                    }
                })
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        RceLog.i(TAG, "Enable https for rce server.");
        // Every connection through this client, and through clients derived from it with
        // newBuilder, uses the SSL context from SSLUtils.
        builder.sslSocketFactory(SSLUtils.getSSLContext().getSocketFactory());

        okHttpClient = builder.build();

        // Used both for request bodies (toJson) and for replies (fromJson in handleResponse);
        // serializeNulls writes a null map value as JSON null rather than dropping the key.
        gson = new GsonBuilder()
                .serializeNulls() //支持null对象的序列化
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()) //将bean中为null的String类型变量赋值为""
                .create();
    }

    /**
     * Empties the persistent store, so later requests go out with no cookies until the server sets
     * new ones.
     */
    public void clearAllCookie() {
        cookieStore.removeAll();
    }

    /**
     * Works like the query form of get but with no extra headers, and its failures reach the
     * callback without being logged.
     */
    public <T> void getToken(final String url, Map<String, String> param, final Callback<T> callback) {
        // HttpUrl.parse returns null when the joined URL is not http or https, and newBuilder then
        // throws on the calling thread.
        HttpUrl httpUrl = HttpUrl.parse(makeUrl(url));
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(builder.build())
                .build();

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
     * Returns only the first cookie stored for the base URL, as name=value, or null when none is
     * stored; any other cookies for that URI are ignored.
     */
    public String getCookie() {

        String cookie = null;
        URI uri = URI.create(ACEMM_BASE_URL);
        List<HttpCookie> cookies = cookieStore.get(uri);
        if (cookies.size() > 0) {
            cookie = cookies.get(0).getName() + "=" + cookies.get(0).getValue();
        }
        return cookie;
    }

    /**
     * tag is both the download URL and the OkHttp request tag, so cancelRequest with the same
     * string stops the download.
     */
    public void downloadFile(String tag, final String targetFilename, Map<String, String> param, final Callback callback, final ProgressCallback progressCallback) {
        OkHttpClient client = okHttpClient;
        if (progressCallback != null) {
            //包装完成的OkHttpClient
            client = okHttpClient.newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            //拦截
                            Response originalResponse = chain.proceed(chain.request());
                            //包装响应体并返回
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressCallback))
                                    .build();
                        }
                    })
                    .build();
        }

        HttpUrl httpUrl = HttpUrl.parse(tag);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(builder.build())
                .tag(tag)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // With no callback, the body is closed unread and nothing is written to disk.
                if (callback == null) {
                    response.body().close();
                }
                if (callback != null) {
                    // A non-2xx status maps its HTTP code to an error, and no file is opened.
                    if (response.isSuccessful() == false) {
                        response.body().close();
                        callback.onFail(RceErrorCode.valueOf(response.code()));
                        return;
                    }
                    BufferedSink sink = null;
                    try {
                        BufferedSource source = response.body().source();
                        // Okio.sink on a File overwrites any file of that name; if the directory
                        // is missing it throws, which the catch below turns into NETWORK_ERROR.
                        sink = Okio.buffer(Okio.sink(new File(Utils.getAttachDownloadDir(context), targetFilename)));
                        source.readAll(sink);
                        sink.flush();
                        sink.close();
                        source.close();
                    } catch (Exception e) {
                        HttpClientHelper.closeQuietly(sink);
                        HttpClientHelper.closeQuietly(response.body());
                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                        return;
                    }
                    // Success carries no value; the file's location follows from targetFilename.
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * File values are read whole into memory before sending. Every other value must be a String,
     * or the cast fails and the exception goes to the callback's onFailure.
     */
    public void uploadFile( String tag, String url, Map<String, Object> params, String type, final okhttp3.Callback callback, ProgressCallback progressCallback) {
        try {
            okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
            //设置整体数据格式类型
            builder.setType(okhttp3.MultipartBody.FORM);
            //添加MultipartBody的参数
            for (String key : params.keySet()) {
                if (params.get(key) instanceof File) {
                    File file = (File) params.get(key);
                    Buffer buffer = new Buffer();
                    Source fileSource = Okio.source(file);
                    try {
                        // The finally closes the file source even if reading fails; the exception
                        // then reaches the outer catch.
                        buffer.writeAll(fileSource);
                    } finally {
                        fileSource.close();
                    }
                    // Every file part uses the one content type from type; MediaType.parse returns
                    // null for a malformed string, and the part is then sent with no content type.
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(type), buffer.readByteArray()));
                } else {
                    builder.addFormDataPart(key, (String) params.get(key));
                }
            }

            RequestBody requestBody = builder.build();
            // Wrapping in ProgressRequestBody lets progressCallback follow the bytes written;
            // without it the plain multipart body is sent.
            if (progressCallback != null) {
                requestBody = new ProgressRequestBody(builder.build(), progressCallback);
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .post(requestBody)
                    .build();

            // The derived client shares the dispatcher, so cancelRequest(tag) and cancelAllRequest
            // still reach this upload.
            OkHttpClient client = okHttpClient.newBuilder()
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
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
            // Errors raised before enqueue, such as a missing file, a null map or a non-String
            // value, reach the caller's callback with a null Call; exceptions that are not
            // IOExceptions are wrapped in one.
            e.printStackTrace();
            callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * Cancels every queued or running call whose tag equals tag; only downloadFile and uploadFile
     * set tags, so other requests never match. A null or empty tag does nothing, and each
     * cancelled call goes to its onFailure.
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

        // Calls already executing sit in a separate list from queued ones, so both lists must be
        // scanned.
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public <T> void get(String url, Callback<T> callback) {
        get(url, null, null, callback);
    }

    /**
     * addQueryParameter percent-encodes each key and value, and a null map adds nothing; the reply
     * then goes through handleResponse.
     */
    public <T> void get(final String url, Map<String, String> header, Map<String, String> params, final Callback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(makeUrl(url));
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(builder.build());
        addExtraHeaders(requestBuilder, header);
        final Request request = requestBuilder.build();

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

    public <T> void post(String url, Callback<T> callback) {
        // The cast picks the String overload, so the POST goes out with an empty JSON body.
        post(url, null, (String) null, callback);
    }

    /**
     * A null map becomes a null string, which the String overload turns into an empty body;
     * otherwise Gson serialises the map, null values included.
     */
    public <T> void post(String url, Map<String, String> header, Map<String, ? extends Object> body, Callback<T> callback) {
        post(url, header, body == null ? null : gson.toJson(body), callback);
    }

    public <T> void post(String url, Map<String, String> header, Map<String, ? extends Object> body, ResultCallback<T> callback) {
        post(url, header, body == null ? null : gson.toJson(body), callback);
    }

    /**
     * builder.url throws IllegalArgumentException for a URL that is not http or https; this is
     * reported as ARGUMENT_ERROR on the calling thread and nothing is sent.
     */
    public <T> void post(final String url, Map<String, String> header, String json, final Callback<T> callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder = builder.url(makeUrl(url));
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(makeUrl(url), e);
            return;
        }

        addExtraHeaders(builder, header);
        // An empty string is still sent as a body, so the request carries the JSON content type
        // with length zero.
        if (json == null) {
            json = "";
        }
        builder = builder.post(RequestBody.create(JSON, json));

        okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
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
     * Same flow as the Callback form, except that every transport or argument failure passes null
     * as the second argument.
     */
    public <T> void post(final String url, Map<String, String> header, String json, final ResultCallback<T> callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder = builder.url(makeUrl(url));
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(makeUrl(url), e);
            return;
        }

        addExtraHeaders(builder, header);
        if (json == null) {
            json = "";
        }
        builder = builder.post(RequestBody.create(JSON, json));

        okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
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


    /**
     * Unlike post, a null map is not replaced: Gson serialises it to the text null, which then
     * becomes the body.
     */
    public <T> void put(String url, Map<String, String> header, Map<String, ? extends Object> body, Callback<T> callback) {
        put(url, header, gson.toJson(body), callback);
    }

    /**
     * json must not be null, since it goes straight into RequestBody.create.
     */
    public <T> void put(final String url, Map<String, String> header, String json, final Callback<T> callback) {
        RequestBody body = RequestBody.create(JSON, json);

        Request.Builder requestBuilder = new Request.Builder()
                .url(makeUrl(url))
                .put(body);
        addExtraHeaders(requestBuilder, header);
        Request request = requestBuilder.build();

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

    public <T> void delete(String url, Map<String, String> param, Callback<T> callback) {
        delete(url, null, null, callback);
    }

    public <T> void delete(final String url, Map<String, String> header, Map<String, ? extends Object> body, final Callback<T> callback) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(makeUrl(url));
        // Headers are added whether or not there is a body.
        addExtraHeaders(requestBuilder, header);
        // Without a body, OkHttp's delete() sends an empty request body.
        if (body != null) {
            requestBuilder = requestBuilder.delete(RequestBody.create(JSON, gson.toJson(body)));
        } else {
            requestBuilder = requestBuilder.delete();
        }

        Request request = requestBuilder.build();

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
     * AcEMM返回错误码时，回调中多带上data
     */
    private <T> void handleResponse(String url, Call call, Response response, ResultCallback<T> callback) {
        if (callback != null) {
            // A non-2xx status skips parsing entirely; the HTTP code is mapped through
            // RceErrorCode.valueOf(int).
            if (response.isSuccessful() == false) {
                response.body().close();
                callback.onFail(RceErrorCode.valueOf(response.code()), null);
                return;
            }
            // The callback's class must list ResultCallback as its first interface with a concrete
            // type argument, as new ResultCallback<Foo>() {...} does; a lambda or a raw
            // implementation makes this cast throw on the OkHttp thread.
            ParameterizedType parameterizedType = (ParameterizedType) callback.getClass()
                    .getGenericInterfaces()[0];
            // For new ResultCallback<List<UserListVO>>() {...} this is List<UserListVO>, which
            // ResultType then wraps as EmmResultVO<List<UserListVO>>.
            Type type = parameterizedType.getActualTypeArguments()[0];
            T result;
            try {
                // Only the exact class EmmResultBaseVO takes this branch; a subclass or a
                // parameterised type goes to the EmmResultVO branch.
                if (type instanceof Class && type.equals(EmmResultBaseVO.class)) {
                    // 如果调用方要求的type是EmmResultBaseVO.class，说明只需要获取ret和msg，而不关心data字段
                    EmmResultBaseVO emmResultBaseVO = gson.fromJson(response.body().string(), EmmResultBaseVO.class);
                    result = (T) emmResultBaseVO;
                    // Success is decided by the ret field in the JSON, not by the HTTP status,
                    // which is already known to be 2xx here.
                    if (emmResultBaseVO.getRet() == RceErrorCode.ACEMM_SUCCESS.getValue()) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail(RceErrorCode.valueOf(emmResultBaseVO.getRet(),emmResultBaseVO.getMsg()),null);
                    }
                } else {
                    // Streams the body into Gson instead of reading it into a string first; text
                    // that is not valid JSON raises JsonSyntaxException, which is handled below.
                    EmmResultVO emmResultVO = gson.fromJson(new JsonReader(response.body().charStream()), new ResultType(type));
                    result = (T) emmResultVO.getData();
                    if (emmResultVO.getRet() == RceErrorCode.ACEMM_SUCCESS.getValue()) {
                        callback.onSuccess(result);
                    } else {
                        // ret不为成功才会走到这里，根据ret给不同的提示
                        callback.onFail(RceErrorCode.valueOf(emmResultVO.getRet(), emmResultVO.getMsg()), result);
                    }
                }
            } catch (JsonSyntaxException e1) {
                printException(url, e1);
                callback.onFail(RceErrorCode.NETWORK_ERROR,null);
            } catch (IOException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR,null);
                e.printStackTrace();
            } finally {
                // Runs on every path after the status check, so the body is closed after a
                // successful parse as well.
                response.body().close();
            }
        }
    }

    /**
     * Callback form of the handler above, with the same reflection rule, parsing and ret check;
     * failures carry only the error code, and any data in a failed reply is dropped.
     */
    private <T> void handleResponse(String url, Call call, Response response, Callback<T> callback) {
        if (callback != null) {
            if (response.isSuccessful() == false) {
                response.body().close();
                callback.onFail(RceErrorCode.valueOf(response.code()));
                return;
            }
            ParameterizedType parameterizedType = (ParameterizedType) callback.getClass()
                    .getGenericInterfaces()[0];
            Type type = parameterizedType.getActualTypeArguments()[0];
            T result;
            try {
                if (type instanceof Class && type.equals(EmmResultBaseVO.class)) {
                    // 如果调用方要求的type是EmmResultBaseVO.class，说明只需要获取ret和msg，而不关心data字段
                    EmmResultBaseVO emmResultBaseVO = gson.fromJson(response.body().string(), EmmResultBaseVO.class);
                    result = (T) emmResultBaseVO;
                    if (emmResultBaseVO.getRet() == RceErrorCode.ACEMM_SUCCESS.getValue()) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail(RceErrorCode.valueOf(emmResultBaseVO.getRet(),emmResultBaseVO.getMsg()));
                    }
                } else {
                    EmmResultVO emmResultVO = gson.fromJson(new JsonReader(response.body().charStream()), new ResultType(type));
                    result = (T) emmResultVO.getData();
                    if (emmResultVO.getRet() == RceErrorCode.ACEMM_SUCCESS.getValue()) {
                        callback.onSuccess(result);
                    } else {
                        // ret不为成功才会走到这里，根据ret给不同的提示
                        callback.onFail(RceErrorCode.valueOf(emmResultVO.getRet(), emmResultVO.getMsg()));
                    }
                }
            } catch (JsonSyntaxException e1) {
                printException(url, e1);
                callback.onFail(RceErrorCode.NETWORK_ERROR);
            } catch (IOException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR);
                e.printStackTrace();
            } finally {
                response.body().close();
            }
        }
    }


    private String makeUrl(String resquestPath) {
        // Joins base and path with exactly one slash: base "x/api//" and path "/v1/user" become
        // "x/api" and "v1/user", giving "x/api/v1/user"; a null path returns null.
        return resquestPath != null ? ACEMM_BASE_URL.replaceAll("/+$", "") + "/" + resquestPath.replaceAll("^/+", "") : resquestPath;
    }

    private void printException(String url, Exception e) {
        // Writes the stack trace into a string so that it goes into one RceLog error line together
        // with the URL.
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        e.printStackTrace(writer);
        RceLog.e(TAG, url + " exception : " + stringWriter.toString());
        writer.close();
    }

    /**
     * Used by the plain request methods: onSuccess gets the parsed data, or the EmmResultBaseVO
     * itself, and onFail gets only an error code.
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onFail(RceErrorCode error);
    }

    /**
     * Like Callback, but onFail also receives the data parsed from a reply whose ret is not
     * success, or null for every other failure.
     */
    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onFail(RceErrorCode error, T t);
    }

    /**
     * Hand-built ParameterizedType meaning EmmResultVO<type>, so that Gson deserialises the data
     * field as the caller's type, generics included.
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
            return EmmResultVO.class;
        }

        @Override
        public Type getOwnerType() {
            // No owner type, so the raw type is treated as a top-level class.
            return null;
        }
    }

    public void cancelAllRequest() {
        // Cancels every queued and running call on the shared dispatcher, tagged or not, including
        // downloads and uploads from derived clients; each one goes to its onFailure.
        okHttpClient.dispatcher().cancelAll();
    }
}
