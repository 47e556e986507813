/*
 * Stacks a close button above a web view that loads the given url with JavaScript on, and pressing
 * the button takes this whole view out of its parent.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

/** A web app shown in the page: its page in a web view, under a bar that closes it. */
public class ShowWapView extends LinearLayout {

    public ShowWapView(Context context, EUExAppStoreMgr mgr, int method, String url) {
        super(context);
        setOrientation(VERTICAL);
        Button close = new Button(context);
        close.setText(EUExUtil.getString("plugin_appstore_close"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ShowWapView.this);
            }
        });
        addView(close);
        WebView web = new WebView(context);
        // A plain WebViewClient keeps link clicks loading inside this web view instead of handing
        // them to another app.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url);
        // Added after the button with MATCH_PARENT, so the page takes the space left under the
        // close bar.
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
