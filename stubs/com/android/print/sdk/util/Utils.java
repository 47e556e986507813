package com.android.print.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the Bluetooth printer SDK's helpers (the SDK is not in the tree): remembers the last
 * printer in the app's file btinfo.properties.
 */
public class Utils {

    private static final String FILE = "btinfo.properties";
    private static final String KEY_MAC = "mac";

    public static void saveBtConnInfo(Context context, String mac) {
        Properties properties = new Properties();
        properties.setProperty(KEY_MAC, mac);
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE));
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The address of the last printer, or null if none was saved. */
    public static String getBtConnInfo(Context context) {
        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(new File(context.getFilesDir(), FILE));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(KEY_MAC);
    }
}
