package com.android.print.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the Bluetooth printer SDK's printer (a device; the SDK is not in the tree): a
 * connected printer that keeps every byte it is asked to print, and shows each printed line on
 * standard output as its paper.
 */
public class PrinterInstance {

    private final String mAddress;
    private final ByteArrayOutputStream mPrinted = new ByteArrayOutputStream();
    private boolean mConnected = true;

    public PrinterInstance(String address) {
        mAddress = address;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized void closeConnection() {
        mConnected = false;
    }

    /** Sends raw printer commands or text; a closed printer prints nothing. */
    public synchronized void sendBytesData(byte[] data) {
        if (mConnected) {
            mPrinted.write(data, 0, data.length);
        }
    }

    /** Prints one line of text (GBK, the printer's character set). */
    public void printText(String line) {
        sendBytesData((line + "\n").getBytes(Charset.forName("GBK")));
        if (isConnected()) {
            System.out.println("[printer " + mAddress + "] " + line);
        }
    }

    public synchronized byte[] getPrintedBytes() {
        return mPrinted.toByteArray();
    }
}
