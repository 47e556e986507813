/*
 * Each tapped row ends the screen with RESULT_OK, and its index selects both extras from the same
 * device list; leaving without a tap sets no result, so Android reports RESULT_CANCELED.
 */
package com.android.print.demo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth printer SDK's device picker (the SDK's demo screen, not in the tree):
 * lists the paired devices by name; the one tapped is the result (its address and name).
 */
public class BluetoothDeviceList extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(
                BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        List<String> names = new ArrayList<String>();
        for (BluetoothDevice device : devices) {
            names.add(device.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
                result.putExtra(EXTRA_DEVICE_NAME, devices.get(position).getName());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
