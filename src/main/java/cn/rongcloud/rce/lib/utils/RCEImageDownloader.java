package cn.rongcloud.rce.lib.utils;

import android.content.Context;

import cn.rongcloud.rce.lib.net.PersistentCookieStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.rong.imageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Image downloader of the IM kit for the app's pictures (portraits, images): fetches like the
 * plain downloader, and sends the app's session cookies that belong to the image's address, so
 * that pictures kept behind the app server's login load too.
 */
public class RCEImageDownloader extends BaseImageDownloader implements ImageDownloader {
    private final PersistentCookieStore cookieStore;

    public RCEImageDownloader(Context context) {
        super(context);
        cookieStore = new PersistentCookieStore(context.getApplicationContext());
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        try {
            List<HttpCookie> cookies = cookieStore.get(new URI(url));
            StringBuilder header = new StringBuilder();
            for (HttpCookie cookie : cookies) {
                header.append(header.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
            }
            if (header.length() > 0) {
                connection.setRequestProperty("Cookie", header.toString());
            }
        } catch (URISyntaxException e) {
            // An address that is no URI gets no cookies.
        }
        return connection;
    }
}
