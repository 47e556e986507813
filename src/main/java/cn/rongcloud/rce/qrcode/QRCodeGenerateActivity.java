/*
 * Reads the target's type, id, name and portrait address from the intent, builds a deep-link URI
 * from them and draws it through QRCodeManager into the image view. If encoding fails, the error
 * is only logged and the image stays empty.
 */
package cn.rongcloud.rce.qrcode;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.QRCodeActivity;
import cn.rongcloud.rce.ui.utils.Const;

import com.google.zxing.WriterException;

import io.rong.imkit.widget.AsyncImageView;

import java.util.Locale;

/**
 * The QR code of a target (a group: extras QR_CODE_TYPE, TARGET_ID, GROUP_NAME, PORTRAIT_URL) with
 * its name and portrait. The code holds the deep link rce://chat/&lt;type&gt;?targetId=&lt;id&gt;.
 */
public class QRCodeGenerateActivity extends QRCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_generate);
        // valueOf throws if the extra is missing or names no constant. GROUP is the only constant.
        QRCodeManager.QRCodeType type = QRCodeManager.QRCodeType.valueOf(getIntent().getStringExtra(Const.QR_CODE_TYPE));
        String targetId = getIntent().getStringExtra(Const.TARGET_ID);
        ((TextView) findViewById(R.id.tv_qr_code_name)).setText(getIntent().getStringExtra(Const.GROUP_NAME));
        ((AsyncImageView) findViewById(R.id.aiv_qr_code_portrait)).setAvatar(getIntent().getStringExtra(Const.PORTRAIT_URL), R.drawable.rce_ic_group_portrait);
        // The enum name, lower-cased with Locale.US so the device locale can't change the letters,
        // becomes the path. GROUP gives "/group", the path QRCodeScanActivity looks for.
        String content = new Uri.Builder().scheme(Const.SCHEME).authority(Const.AUTHORITY)
                .appendPath(type.name().toLowerCase(Locale.US)).appendQueryParameter(Const.TARGET_ID, targetId).build().toString();
        try {
            // getDimension gives pixels as a float. Truncating it sets both sides of the square
            // bitmap.
            int size = (int) getResources().getDimension(R.dimen.rce_qr_code_size);
            ((ImageView) findViewById(R.id.iv_qr_code)).setImageBitmap(QRCodeManager.createQRCode(content, size));
        } catch (WriterException e) {
            // A failure leaves the image view unset.
            RceLog.e(TAG, "createQRCode: " + e);
        }
    }
}
