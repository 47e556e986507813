package org.sytavik.wbpalmstar.base.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the hybrid engine's zip reader with a charset for entry names (the engine is not in
 * the tree): hands on to the JDK's ZipInputStream.
 */
public class CnZipInputStream extends java.util.zip.ZipInputStream {

    public CnZipInputStream(InputStream in, String charset) {
        super(in, Charset.forName(charset));
    }

    @Override
    public ZipEntry getNextEntry() throws IOException {
        java.util.zip.ZipEntry entry = super.getNextEntry();
        return entry == null ? null : new ZipEntry(entry);
    }
}
