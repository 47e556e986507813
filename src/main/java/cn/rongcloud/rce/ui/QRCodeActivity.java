/*
 * Screen using the base frame, with a fixed QR code title in its bar.
 */
package cn.rongcloud.rce.ui;

public class QRCodeActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle("二维码");
    }
}
