package cn.rongcloud.rce.ui.oa;

import android.content.Intent;
import android.os.Bundle;

import cn.rongcloud.rce.ui.RceWebActivity;
import cn.rongcloud.rce.ui.utils.Const;

/**
 * The web page of an approval or a public service menu: RceWebActivity opened with the app's keys
 * (Const.URL, Const.PUBLIC_SERVICE_NAME as the title), which it hands on under the web view's own
 * keys "url" and "title".
 */
public class RceWebViewActivity extends RceWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("url", intent.getStringExtra(Const.URL));
        intent.putExtra("title", intent.getStringExtra(Const.PUBLIC_SERVICE_NAME));
        super.onCreate(savedInstanceState);
    }
}
