package com.gartalix.plugin.uexbluetooth;

import java.io.Serializable;

/** One line to print, as the page sends it: its text and its character size (1 is normal). */
public class PrintContextVO implements Serializable {

    private String data;
    private int size;

    public String getData() {
        return data;
    }

    public int getSize() {
        return size;
    }
}
