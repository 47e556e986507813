/*
 * IM kit web view screen where the back key closes the screen at once instead of being passed to
 * the parent class.
 */
package cn.rongcloud.rce.ui;

import android.view.KeyEvent;

import io.rong.imkit.tools.RongWebviewActivity;

/**
 * WebView
 *
 */
public class RceWebActivity extends RongWebviewActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
