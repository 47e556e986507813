/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.tools;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import io.rong.imkit.R;
import io.rong.imkit.RongBaseActivity;

/** A web page (extra "url", optional "title") in a WebView; back goes back in its history first. */
public class RongWebviewActivity extends RongBaseActivity {
    private WebView webView;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_webview);
        webView = (WebView) findViewById(R.id.rc_webview);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.rc_web_progressbar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getIntent().getStringExtra("title") == null && actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        });
        String title = getIntent().getStringExtra("title");
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreateActionbar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
