/*
 * Fetches a web page for a link preview. start validates the URL, then sends it through the shared
 * HttpClient with this object as the OkHttp callback. A successful response's HTML is parsed into
 * a Link and reported to the preview Callback, and failures are reported through the same
 * Callback. All results arrive on OkHttp's worker thread, not the main thread.
 */
package cn.rongcloud.rce.share.linktask;

import android.content.Context;

import cn.rongcloud.rce.share.model.Link;
import cn.rongcloud.rce.share.utils.ParseUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 链接预览
 */

public class LinkPreviewTask implements okhttp3.Callback {
    private String mUrl;
    private URL mParsedUrl;
    private Callback mCallback;

    public LinkPreviewTask(Context context, String url, Callback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void start() {
        try {
            // Parsing comes first, so a malformed string reports onMalformedUrl and sends no
            // request; the parsed URL is kept for the HTML parser.
            mParsedUrl = new URL(mUrl);
            HttpClient.getInstance().get(mUrl, this);
        } catch (MalformedURLException exception) {
            mCallback.onMalformedUrl();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mCallback.onFailed();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()) {
            ResponseBody body = response.body();
            // A successful response with a null body triggers no callback at all.
            if(body != null) {
                try {
                    String html = body.string();
                    Link linkData = ParseUtils.getLinkData(mParsedUrl, html);
                    mCallback.onSuccess(linkData);
                } catch (IOException e) {
                    mCallback.onFailed();
                }
            }
        } else {
            response.close();
            mCallback.onFailed();
        }
    }
}
