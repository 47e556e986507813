package org.sytavik.wbpalmstar.base.zip;

/** Stand-in for the hybrid engine's zip entry (the engine is not in the tree): the JDK's. */
public class ZipEntry extends java.util.zip.ZipEntry {

    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
