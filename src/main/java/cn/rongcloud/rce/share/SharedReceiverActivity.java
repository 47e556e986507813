/*
 * Screen that places the share layout into the base activity's content area, then titles the bar
 * and hides its image option button.
 */
package cn.rongcloud.rce.share;

import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;

public class SharedReceiverActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_share);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_share_title);
    }
}
