package cn.rongcloud.rce.qrcode.qrcodemanager;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR codes of the app: what a code stands for, the platforms a scanned login names, the scan
 * feedback settings, and drawing a code (zxing).
 */
public class QRCodeManager {

    private static boolean vibrateMode = true;
    private static boolean voiceMode = true;

    /** What a generated code stands for. */
    public enum QRCodeType {
        GROUP
    }

    /** The client a scanned login code comes from; the ordinal is passed between screens. */
    public enum PlatformType {
        Windows("Windows"),
        Web("Web"),
        Mac("Mac");

        private final String platformType;

        PlatformType(String platformType) {
            this.platformType = platformType;
        }

        public String getPlatformType() {
            return platformType;
        }
    }

    /** Feedback on a successful scan; each setter applies at once. */
    public static class Config {
        public Config setVibrateMode(boolean vibrate) {
            vibrateMode = vibrate;
            return this;
        }

        public Config setVoiceMode(boolean voice) {
            voiceMode = voice;
            return this;
        }
    }

    /** A square black-on-white picture of the code for the content, size pixels wide. */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
