package org.sytavik.wbpalmstar.acedes;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads resources that the app's packager may have encrypted. The packager's cipher and key are not
 * in the tree and are not made up: decode and getKey refuse, so an encrypted resource stays unread
 * and its callers go on as on any read failure.
 */
public class DESUtility {

    public static byte[] readBytes(InputStream in, int sizeHint) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 32));
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getKey(String path) {
        throw new UnsupportedOperationException("the packager's resource key is not in the tree");
    }

    public static String decode(byte[] data, String key) {
        throw new UnsupportedOperationException("the packager's resource cipher is not in the tree");
    }
}
