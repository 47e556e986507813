/*
 * Plain activity without the shared title bar frame; it only wraps its base context with the IM
 * kit's configuration context.
 */
package cn.rongcloud.rce.ui;

import android.app.Activity;
import android.content.Context;

import io.rong.imkit.RongConfigurationManager;

public class BaseNoActionbarActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }
}
