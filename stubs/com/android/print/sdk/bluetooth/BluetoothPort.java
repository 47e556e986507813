package com.android.print.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.util.Utils;

/**
 * Stand-in for the Bluetooth printer SDK's connection (a device; the SDK is not in the tree). A
 * printer connects when Bluetooth is on and it is paired with this device; the result goes to the
 * caller's handler as message 101 (connected) or 102 (failed), and the device it connected to is
 * reported by getmDeviceAddress / getmDeviceName.
 */
public class BluetoothPort {

    private static final int CONNECTED = 101;
    private static final int FAILED = 102;

    private static String sDeviceAddress;
    private static String sDeviceName;

    public PrinterInstance btConnnect(Context context, String mac, BluetoothAdapter adapter, Handler handler) {
        PrinterInstance printer = connect(adapter, mac);
        handler.obtainMessage(printer != null ? CONNECTED : FAILED).sendToTarget();
        return printer;
    }

    /** Connects to the last printer; null, with no message, if there is none or it is not reached. */
    public PrinterInstance btAutoConn(Context context, BluetoothAdapter adapter, Handler handler) {
        String mac = Utils.getBtConnInfo(context);
        PrinterInstance printer = mac == null ? null : connect(adapter, mac);
        if (printer != null) {
            handler.obtainMessage(CONNECTED).sendToTarget();
        }
        return printer;
    }

    private static PrinterInstance connect(BluetoothAdapter adapter, String mac) {
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equals(mac)) {
                sDeviceAddress = mac;
                sDeviceName = device.getName();
                return new PrinterInstance(mac);
            }
        }
        return null;
    }

    public static String getmDeviceAddress() {
        return sDeviceAddress;
    }

    public static String getmDeviceName() {
        return sDeviceName;
    }
}
