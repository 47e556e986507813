package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts files in place with SimpleEncrypt (XOR with its key over the file's head; doing it
 * again decrypts). Without a key nothing is encrypted and the calls answer false.
 */
public class FileEncryption {

    public static boolean encryptFile(File file) {
        return xor(file);
    }

    public static boolean decryptFile(File file) {
        return xor(file);
    }

    /** Decrypts src into dst, leaving src as it is. */
    public static boolean decryptFileInCoverly(File src, File dst) {
        if (!src.isFile() || SimpleEncrypt.KEY.length() == 0) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return xor(dst);
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    private static boolean xor(File file) {
        if (!file.isFile() || SimpleEncrypt.KEY.length() == 0) {
            return false;
        }
        SimpleEncrypt.encryptFile(file);
        return true;
    }
}
