package org.sytavik.wbpalmstar.plugin.ueximex.util;

import java.io.Closeable;
import java.io.IOException;

/** Closes streams without letting a failure to close escape. */
public class CloseUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
