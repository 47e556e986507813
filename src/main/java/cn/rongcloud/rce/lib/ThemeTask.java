/*
 * Provides file upload and download plus app version queries over the dispatcher's main
 * HttpClientHelper, and registers as a task whose login hook does nothing. An upload first fetches
 * a media token. It sends the file to the feature config's upload URL when one is set, or
 * otherwise to the token's server. On a 2xx reply it builds the file's URL from the response body,
 * the feature config's download URL or the token's domain, and the file name. Downloads and
 * version lookups wrap the helper's callbacks and pass results straight to the caller's callback.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.ConfigInfo;
import cn.rongcloud.rce.lib.model.MediaTokenInfo;
import cn.rongcloud.rce.lib.model.PinResultCallBack;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.net.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ThemeTask extends ITask {
    /**
     * getAppVersion fills %d with the caller's version code.
     */
    private static final String APP_VERSION = "/appversion?platform=android&&version_code=%d";
    private static final String APP_VERSION_ALL = "/appversion/all?platforms=android";
    private static final String USER_GET_MEDIA_TOKEN = "/user/get_image_token";

    /**
     * Each constant pairs a numeric code with a type string, and the string is what goes to the
     * upload helper. The one-argument uploadFile uses FILE_IMAGE's string.
     */
    private enum MediaType {
        FILE_IMAGE(1, "image_jpeg"),
        FILE_AUDIO(2, "audio_amr"),
        FILE_VIDEO(3, "video_3gpp"),
        FILE_TEXT_PLAIN(4, "text_plain");

        private int value = 1;
        private String name = "";

        MediaType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return name;
        }

        /**
         * Searches the constants in declaration order and returns the one whose code equals value.
         * A code with no match, such as 0 or 5, gives FILE_TEXT_PLAIN, and no state is changed.
         */
        public static MediaType setValue(int value) {
            for (MediaType type : MediaType.values()) {
                if (value == type.getValue()) {
                    return type;
                }
            }
            return FILE_TEXT_PLAIN;
        }
    }

    private ThemeTask() {
    }

    /**
     * The holder class is initialised once, on first use, so every caller gets the same instance.
     */
    public static ThemeTask getInstance() {
        return SingleTonHolder.sIns;
    }

    @Override
    public void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);
    }

    /**
     * Left empty, so a login brings no work for this task.
     */
    @Override
    public void onLoginSuccess(String token, StaffInfo currentUserInfo) {

    }

    /**
     * Only the main HttpClientHelper is asked to cancel; requests made through the dispatcher's
     * two Ac helpers are not affected.
     */
    public void cancelRequest(String tag) {
        taskDispatcher.getHttpClientHelper().cancelRequest(tag);
    }

    /**
     * callBack must not be null, because both wrappers call it without a check, unlike uploadFile.
     */
    public void downloadFile(final String url, final String path, final PinResultCallBack callBack) {
        ProgressCallback progressCallback = new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                callBack.onProgress(progress);
            }
        };
        HttpClientHelper.Callback callback = new HttpClientHelper.Callback() {
            @Override
            public void onSuccess(Object o) {
                callBack.onSuccess();
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callBack.onFail(errorCode);
            }
        };
        taskDispatcher.getHttpClientHelper().downloadFile(url, path, null, callback, progressCallback);
    }

    /**
     * 上传单个文件到云平台,默认为图片
     *
     * @param file     需要上传的文件
     * @param callback 上传结果回调
     */
    public void uploadFile(File file, SimpleResultCallback<String> callback) {
        uploadFile(file, MediaType.FILE_IMAGE.getName(), callback);
    }

    /**
     * 上传单个文件到云平台
     *
     * @param localFile 需要上传的文件
     * @param mimeType  文件类型
     * @param callback  上传结果回调
     */
    public void uploadFile(final File localFile, final String mimeType, final SimpleResultCallback<String> callback) {
        // Throws on the caller's thread before any request is made, so the callback is never
        // called in this case.
        if (localFile == null || !localFile.exists()) {
            throw new IllegalArgumentException(localFile + " file does not exist");
        }
        getMediaToken(new HttpClientHelper.Callback<MediaTokenInfo>() {
            @Override
            public void onSuccess(final MediaTokenInfo mediaTokenInfo) {
                String server = mediaTokenInfo.getServer();
                if (server != null && !server.startsWith("http")) {
                    server = "http://" + server;
                }
                String url = server;
                // Whenever the feature config has a non-empty upload URL, it takes the place of
                // the token's server.
                String configUploadUrl = getConfigUploadUrl();
                if (!TextUtils.isEmpty(configUploadUrl)) {
                    url = configUploadUrl;
                }
                // The form carries the token, the file name as key, and the File itself; the
                // absolute path is also passed to the helper separately.
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("token", mediaTokenInfo.getToken());
                queryMap.put("key", localFile.getName());
                queryMap.put("file", localFile);
                String filePath = localFile.getAbsolutePath();
                taskDispatcher.getHttpClientHelper().uploadFile(filePath, url, queryMap, mimeType, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(RceErrorCode.NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx reply is reported as a failure; otherwise the body is read to
                        // build the URL.
                        if (!response.isSuccessful()) {
                            response.close();
                            if (callback != null) {
                                callback.onFail(RceErrorCode.NETWORK_ERROR);
                            }
                            return;
                        }
                        // string() reads the whole body and closes it, so the body is read only
                        // here.
                        String responseBody = response.body().string();
                        String apiDomain = mediaTokenInfo.getDomain();
                        if (apiDomain != null && !apiDomain.startsWith("http")) {
                            apiDomain = "http://" + apiDomain;
                        }
                        String domain = apiDomain;
                        // As with uploads, a non-empty configured download URL takes the place of
                        // the token's domain.
                        String configDownloadUrl = getConfigDownloadUrl();
                        if (!TextUtils.isEmpty(configDownloadUrl)) {
                            domain = configDownloadUrl;
                        }
                        // The trailing slash makes the base ready for a relative path or a file
                        // name to be appended.
                        String responseUrl = getUploadedUrl(domain + "/", localFile.getName(), responseBody);
                        if (callback != null) {
                            callback.onSuccess(responseUrl);
                        }
                        RceLog.d(ThemeTask.this.TAG, "uploaded: " + responseUrl);
                    }
                }, null);
            }

            // If the token fetch fails, its error is passed straight on and no upload is
            // attempted.
            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Sends the result for USER_GET_MEDIA_TOKEN to callback unchanged, whether it succeeds or
     * fails.
     */
    private void getMediaToken(final HttpClientHelper.Callback<MediaTokenInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(USER_GET_MEDIA_TOKEN, new HttpClientHelper.Callback<MediaTokenInfo>() {
            @Override
            public void onSuccess(MediaTokenInfo mediaTokenInfo) {
                callback.onSuccess(mediaTokenInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * The URL comes from the rc_url object in the body when one can be parsed; otherwise it is
     * baseUrl plus the file name.
     */
    private String getUploadedUrl(String baseUrl, String fileName, String responseBody) {
        String responseUrl = null;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject rcUrlObj = new JSONObject(responseBody).getJSONObject("rc_url");//当来自私有云的时候有这个字段
                int type = rcUrlObj.getInt("type");
                responseUrl = rcUrlObj.getString("path");
                // With type 1 the path is returned as it stands; any other type makes it relative
                // to baseUrl. For example, with path "img/a.jpg" and type 2, the result is baseUrl
                // followed by "img/a.jpg".
                if (type != 1) {
                    responseUrl = baseUrl + responseUrl;
                }
            } catch (Exception e) {
                RceLog.i(TAG, "not private cloud : " + responseBody);
                responseUrl = null;
            }
        }
        if (responseUrl == null) {
            responseUrl = baseUrl + fileName;
        }
        return responseUrl;
    }

    /**
     * With two or more URLs, picks the first whose scheme matches the app server (https to https,
     * http to plain http). If nothing matches, or there is only one URL, the first one is used. An
     * empty list gives null.
     */
    private String getConfigUploadUrl() {
        String url = null;
        ConfigInfo.Media mediaConfigInfo = FeatureConfigManager.getInstance().getMediaConfigInfo();
        if (mediaConfigInfo != null && mediaConfigInfo.getUploadUrls() != null) {
            final List<String> uploadUrls = mediaConfigInfo.getUploadUrls();
            if (uploadUrls.size() > 1) {
                String appServer = eabConfig.getAppServer();
                if (!TextUtils.isEmpty(appServer)) {
                    if (appServer.startsWith("https")) {
                        for (String s : uploadUrls) {
                            if (s.startsWith("https")) {
                                return s;
                            }
                        }
                    }
                    // An https app server also starts with "http", so when no https URL was found
                    // this block runs for it too. It then takes the first plain http URL before
                    // falling back to the first entry.
                    if (appServer.startsWith("http")) {
                        for (String s : uploadUrls) {
                            // The https check is needed because every https URL also starts with
                            // "http".
                            if (s.startsWith("http") && !s.startsWith("https")) {
                                return s;
                            }
                        }
                    }
                }
            }
            if (!uploadUrls.isEmpty()) {
                url = uploadUrls.get(0);
            }
        }
        return url;
    }

    /**
     * Picks from the download URLs using the same rules getConfigUploadUrl applies to upload URLs.
     */
    private String getConfigDownloadUrl() {
        String url = null;
        ConfigInfo.Media mediaConfigInfo = FeatureConfigManager.getInstance().getMediaConfigInfo();
        if (mediaConfigInfo != null && mediaConfigInfo.getDownloadUrls() != null) {
            final List<String> downloadUrls = mediaConfigInfo.getDownloadUrls();
            if (downloadUrls.size() > 1) {
                String appServer = eabConfig.getAppServer();
                if (!TextUtils.isEmpty(appServer)) {
                    if (appServer.startsWith("https")) {
                        for (String s : downloadUrls) {
                            if (s.startsWith("https")) {
                                return s;
                            }
                        }
                    }
                    if (appServer.startsWith("http")) {
                        for (String s : downloadUrls) {
                            if (s.startsWith("http") && !s.startsWith("https")) {
                                return s;
                            }
                        }
                    }
                }
            }
            if (!downloadUrls.isEmpty()) {
                url = downloadUrls.get(0);
            }
        }
        return url;
    }

    public void getAppVersion(final int currentVersion, final SimpleResultCallback<AppVersionInfo> callback) {
        // The request is built and sent from the work handler's thread, and callback must not be
        // null.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Locale.US keeps the digits ASCII whatever the device locale; for example, 42
                // gives a query ending in "version_code=42".
                String url = String.format(Locale.US, APP_VERSION, currentVersion);
                taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<AppVersionInfo>() {
                    @Override
                    public void onSuccess(AppVersionInfo appVersionInfo) {
                        callback.onSuccess(appVersionInfo);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        callback.onFail(errorCode);
                    }
                });
            }
        });
    }

    public void getHistoryVersionList(final SimpleResultCallback<HistoryVersionInfo> callback) {
        // Unlike getAppVersion, this sends the request directly from the caller's thread, and
        // callback must not be null.
        taskDispatcher.getHttpClientHelper().get(APP_VERSION_ALL, new HttpClientHelper.Callback<HistoryVersionInfo>() {
            @Override
            public void onSuccess(HistoryVersionInfo info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    private static class SingleTonHolder {
        private static ThemeTask sIns = new ThemeTask();
    }
}
