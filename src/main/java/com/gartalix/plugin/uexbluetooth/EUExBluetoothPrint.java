/*
 * Connects a web page's JavaScript to a Bluetooth receipt printer. The test_ methods and
 * printTextBySize take JSON string arguments, set up a connection through dialogs and a
 * device-list activity, and print through PrintUtils using the current mPrinter. Connection
 * outcomes reach mHandler as codes 101–104. The handler updates the static isConnected flag,
 * dismisses the spinner and reports a JSON status to the page through callBackPluginJs. An
 * ACL-disconnect receiver is registered when the user picks a connect option; if the printer's
 * link drops, it calls close() and reports "closed". close() tears down both the printer and the
 * receiver, and clean() uses it too.
 */
package com.gartalix.plugin.uexbluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.print.demo.BluetoothDeviceList;
import com.android.print.demo.utils.PrintUtils;
import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.bluetooth.BluetoothPort;
import com.android.print.sdk.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

public class EUExBluetoothPrint extends EUExBase {
    private static final String TAG = "uexBluetoothPrint";
    /**
     * Names of JavaScript functions on the page; callBackPluginJs calls one only if it is defined
     * there.
     */
    static final String func_dialog_callback = "uexBluetoothPrint.cbTest_showInputDialog";
    static final String func_BluetoothConn_callback = "uexBluetoothPrint.cbBluetoothConnResult";
    static final String func_PrintTest_callback = "uexBluetoothPrint.cbPrintText";
    static final String func_PrintTextBySize_callback = "uexBluetoothPrint.cbPrintTextBySize";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int CONNECT_DEVICE = 1;
    public static final int ENABLE_BT = 2;
    /**
     * Static, so every instance of the plugin in the process shares one connected state.
     * handleMessage and close() write it; openConn and openConnFirstTime read it to choose between
     * prompting and disconnecting.
     */
    private static boolean isConnected = false;
    /**
     * Public static mirror of receiverRegistered, set and cleared at the same points.
     */
    public static boolean hasRegDisconnectReceiver = false;
    /**
     * Guards unregisterReceiver in close(), which throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Address from the latest device-list result, used only to open the connection in open().
     */
    private String mac;
    /**
     * Address and name sent to the page. A manual pick sets them from the device-list result;
     * after an auto-connect, setBtMacAndName fills them from BluetoothPort.
     */
    private String bt_mac;
    private String bt_name;
    private BluetoothAdapter adapter;
    private PrinterInstance mPrinter;
    private IntentFilter filter;
    private PrintContextVO printContext;
    private PrintContextDfSize printContextDfSize;
    private ArrayList<PrintContextVO> PrintContextVOArrayList = new ArrayList<>();

    public EUExBluetoothPrint(Context context, EBrowserView view) {
        super(context, view);
        // Field initializers run after super(), so dialog already exists here. It is made
        // non-cancelable, so it closes only when handleMessage dismisses it after a connection
        // message.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("正在连接...");
        dialog.setMessage("请等待...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    @Override
    protected boolean clean() {
        close();
        return true;
    }


    /**
     * Listens only for ACL disconnects; it is registered when the user picks a connection option
     * and unregistered in close(), with receiverRegistered tracking whether it is registered.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The address check against bt_mac ignores disconnects from other devices. close()
            // runs before 103 is sent, so the printer reference is already cleared when the page
            // hears of it.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                if (device != null && mPrinter != null && mPrinter.isConnected()) {
                    if (device.getAddress().equals(bt_mac)) {
                        close();
                        // Sent only when the printer's own link drops.
                        mHandler.obtainMessage(103).sendToTarget();
                    }
                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // getPrinter re-registers the disconnect receiver if needed, and setBtMacAndName
                // fills in the address after an auto-connect. The page then receives a string such
                // as {"status":"success","bt_mac":…,"bt_name":…}.
                case 101: {
                    isConnected = true;
                    mPrinter = getPrinter();
                    setBtMacAndName();
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("status", "success");
                        ob.put("bt_mac", bt_mac);
                        ob.put("bt_name", bt_name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackPluginJs(func_BluetoothConn_callback, ob.toString());
                    break;
                }
                // Codes 102–104 share one shape: a toast from a string resource, and a report
                // whose bt_mac and bt_name come from placeholder string resources rather than from
                // the device.
                case 102: {
                    isConnected = false;
                    if (mContext != null) {
                        Toast.makeText(mContext, EUExUtil.getResStringID("conn_failed"), Toast.LENGTH_SHORT).show();
                    }
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("status", "failed");
                        ob.put("bt_mac", EUExUtil.getString("no_conn_address"));
                        ob.put("bt_name", EUExUtil.getString("no_conn_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackPluginJs(func_BluetoothConn_callback, ob.toString());
                    break;
                }
                case 103: {
                    isConnected = false;
                    if (mContext != null) {
                        Toast.makeText(mContext, EUExUtil.getResStringID("conn_closed"), Toast.LENGTH_SHORT).show();
                    }
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("status", "closed");
                        ob.put("bt_mac", EUExUtil.getString("no_conn_address"));
                        ob.put("bt_name", EUExUtil.getString("no_conn_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackPluginJs(func_BluetoothConn_callback, ob.toString());
                    break;
                }
                case 104: {
                    isConnected = false;
                    if (mContext != null) {
                        Toast.makeText(mContext, EUExUtil.getResStringID("conn_no"), Toast.LENGTH_SHORT).show();
                    }
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("status", "noDevice");
                        ob.put("bt_mac", EUExUtil.getString("no_conn_address"));
                        ob.put("bt_name", EUExUtil.getString("no_conn_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackPluginJs(func_BluetoothConn_callback, ob.toString());
                    break;
                }
            }
            // This runs after every code, unknown ones included, so the spinner shown in
            // onActivityResult closes once any message is handled.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };
    private ProgressDialog dialog = new ProgressDialog(mContext);

    /**
     * strings[0] must be a JSON array. The text of each element is read by Gson into a
     * PrintContextVO (data and size), and all lines go to one PrintUtils call.
     */
    public void printTextBySize(String[] strings) {
        System.out.println(1);
        // Cleared first so that lines from an earlier call are not printed again.
        PrintContextVOArrayList.clear();
        try {
            JSONArray jsonArray = new JSONArray(strings[0]);
            // On an empty array this throws JSONException, so the catch returns and nothing is
            // printed.
            jsonArray.getString(0);
            // Each element is parsed on its own; the list holds this call's lines only.
            for (int i = 0; i < jsonArray.length(); i++) {

                PrintContextVO printContextVO = DataHelper.gson.fromJson(jsonArray.getString(i), PrintContextVO.class);
                System.out.println(printContextVO.getData());
                System.out.println(printContextVO.getSize());
                PrintContextVOArrayList.add(printContextVO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Runs only when every element was parsed.
        PrintUtils.printText(PrintContextVOArrayList, mContext.getResources(), mPrinter);


    }

    /**
     * 有上次连接记录时询问是否自动连接，否则重新选择设备
     *
     * @param strings
     */

    public void test_connBluetoothDevice(String[] strings) {
        // The file is opened only to test that it exists and can be read. If it can, openConn
        // offers to reconnect to the last printer or pick another; if not, openConnFirstTime
        // offers only a device pick. strings is not read.
        try {
            File file = new File(mContext.getFilesDir(), "btinfo.properties");
            FileInputStream in = new FileInputStream(file);
            System.out.println(in);
            openConn();
            in.close();
        } catch (FileNotFoundException e) {
            openConnFirstTime();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析单据并打印
     */
    public void test_printText(String[] strings) {
        // strings[0] is a JSON object that Gson maps onto one Bill, which is printed with whatever
        // mPrinter currently holds.
        Bill bill = DataHelper.gson.fromJson(strings[0], Bill.class);

        PrintUtils.printText(bill, mContext.getResources(), mPrinter);

    }


    private void openConnFirstTime() {
        // When a connection is already up, a call disconnects instead of prompting, so the same
        // entry point toggles the connection.
        if (!isConnected) {
            new AlertDialog.Builder(mContext)
                    .setTitle(EUExUtil.getResStringID("str_message"))
                    .setMessage(EUExUtil.getResStringID("str_connlast"))
                    .setNegativeButton(EUExUtil.getResStringID("str_resel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The receiver is registered before the device list opens, so a later
                            // drop of the chosen printer is caught; receiverRegistered lets
                            // close() undo this.
                            adapter = BluetoothAdapter.getDefaultAdapter();
                            filter = new IntentFilter();
                            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                            mContext.registerReceiver(myReceiver, filter);
                            hasRegDisconnectReceiver = true;
                            receiverRegistered = true;
                            chooseDevice();
                            String prompt = EUExUtil.getString("prompt");
                            System.out.println(prompt);
                        }
                    })
                    .show();
        } else {
            close();
            mPrinter = null;
        }
    }

    /**
     * Works like openConnFirstTime, but adds a positive button that reconnects automatically
     * through btAutoConn.
     */
    private void openConn() {
        if (!isConnected) {
            new AlertDialog.Builder(mContext)
                    .setTitle(EUExUtil.getResStringID("str_message"))
                    .setMessage(EUExUtil.getResStringID("str_connlast"))
                    .setPositiveButton(EUExUtil.getResStringID("yesconn"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapter = BluetoothAdapter.getDefaultAdapter();
                            filter = new IntentFilter();
                            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                            mContext.registerReceiver(myReceiver, filter);
                            hasRegDisconnectReceiver = true;
                            receiverRegistered = true;
                            btAutoConn(mContext, mHandler);
                        }
                    })
                    .setNegativeButton(EUExUtil.getResStringID("str_resel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapter = BluetoothAdapter.getDefaultAdapter();
                            filter = new IntentFilter();
                            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                            mContext.registerReceiver(myReceiver, filter);
                            hasRegDisconnectReceiver = true;
                            receiverRegistered = true;
                            chooseDevice();
                        }
                    })
                    .show();
        } else {
            close();
            mPrinter = null;
        }
    }

    /**
     * Auto-connects through BluetoothPort using the adapter stored by the dialog handler. A null
     * result is reported as "noDevice" (104); otherwise the report depends on messages sent to the
     * handler passed in.
     */
    public void btAutoConn(Context context, Handler mHandler) {
        mPrinter = new BluetoothPort().btAutoConn(context, adapter, mHandler);
        if (mPrinter == null) {
            mHandler.obtainMessage(104).sendToTarget();
        }
    }

    /**
     * adapter must already be set by a dialog handler. If Bluetooth is off, the enable request
     * returns as ENABLE_BT, and onActivityResult calls this again, which then opens
     * BluetoothDeviceList.
     */
    public void chooseDevice() {
        if (!adapter.isEnabled()) {
            Intent btEnable = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(btEnable, ENABLE_BT);
        } else {
            Intent btDevice = new Intent(mContext, BluetoothDeviceList.class);
            startActivityForResult(btDevice, CONNECT_DEVICE);
        }
    }

    /**
     * Returns mPrinter in every case. If it is connected but the receiver is not registered, the
     * receiver is registered again with the stored filter.
     */
    public PrinterInstance getPrinter() {
        if (mPrinter != null && mPrinter.isConnected()) {
            if (!receiverRegistered) {
                mContext.registerReceiver(myReceiver, filter);
                hasRegDisconnectReceiver = true;
                receiverRegistered = true;
            }
        }
        return mPrinter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {

            // Only RESULT_OK proceeds; a cancelled pick does nothing. bt_mac and bt_name are taken
            // here, so setBtMacAndName leaves them alone. The spinner is shown before open runs on
            // a new thread, and handleMessage dismisses it when a connection message comes back.
            case CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    bt_mac = data.getExtras().getString(
                            BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
                    bt_name = data.getExtras().getString(
                            BluetoothDeviceList.EXTRA_DEVICE_NAME);
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            open(data);
                        }
                    }).start();
                }
                break;
            case ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    chooseDevice();
                } else {
                    // Declining the enable request only shows a toast; the page gets no callback.
                    Toast.makeText(mContext, EUExUtil.getResStringID("bt_not_enabled"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs on the worker thread started in onActivityResult. The address is saved as the last
     * connection whatever btConnnect returns.
     */
    public void open(Intent data) {
        mac = data.getExtras().getString(
                BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
        mPrinter = new BluetoothPort().btConnnect(mContext, mac, adapter,
                mHandler);
        // save this bluetooth as last connection.
        Utils.saveBtConnInfo(mContext, mac);
    }

    /**
     * A second call does nothing beyond clearing isConnected, because the null check and the
     * receiverRegistered flag skip the rest.
     */
    public void close() {
        isConnected = false;
        if (null != mPrinter) {
            mPrinter.closeConnection();
            mPrinter = null;
        }
        if (receiverRegistered) {
            mContext.unregisterReceiver(myReceiver);
            receiverRegistered = false;
            hasRegDisconnectReceiver = false;
        }
    }

    /**
     * js回调，插件回调方法
     *
     * @param functionName js回调方法名
     * @param data         回调内容的json格式字符串
     */
    private void callBackPluginJs(String functionName, String data) {
        String js = "javascript:" + "if(" + functionName + "){"
                + functionName + "('" + escapeJsString(data) + "');}";
        onCallback(js);
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c < 0x20 || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    //设置蓝牙名称和地址
    private void setBtMacAndName() {
        if (isConnected) {
            // Fills mac and name from BluetoothPort only when they are still empty, which is the
            // auto-connect case, since a manual pick sets them in onActivityResult.
            if (bt_mac == null || bt_mac.equals("")) {
                bt_mac = BluetoothPort.getmDeviceAddress();
                bt_name = BluetoothPort.getmDeviceName();
            }
        }
    }
}
