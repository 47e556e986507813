package cn.rongcloud.rce.qrcode.qrcodemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * QR codes of the app: what a code stands for, the platforms a scanned login names, the scan
 * feedback settings, and drawing and reading a code (zxing).
 */
public class QRCodeManager {

    private static boolean vibrateMode = true;
    private static boolean voiceMode = true;
    private static ToneGenerator toneGenerator;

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
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** The text of the QR code in the picture, or null if it shows none. */
    public static String decodeQRCode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** A code was scanned: vibrates and beeps as the settings say. */
    public static void onScanned(Context context) {
        if (vibrateMode) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        if (voiceMode) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }
}
