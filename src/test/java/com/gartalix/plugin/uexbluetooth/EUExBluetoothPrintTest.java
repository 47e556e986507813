package com.gartalix.plugin.uexbluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.android.print.sdk.PrinterInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.util.List;

import start.EngineStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EUExBluetoothPrintTest {

    /** ESC/POS character size commands: normal and double. */
    private static final String NORMAL = "\u001d!\u0000";
    private static final String DOUBLE = "\u001d!\u0011";

    private final EngineStart engine = new EngineStart();
    private EUExBluetoothPrint plugin;
    private List<String> connected;

    @Before
    public void connect() throws Exception {
        engine.start();
        plugin = (EUExBluetoothPrint) engine.plugin("uexBluetoothPrint");
        engine.run("uexBluetoothPrint.test_connBluetoothDevice()");
        engine.run("tap 重新选择");
        connected = engine.run("tap " + EngineStart.PRINTER_NAME);
    }

    @After
    public void disconnect() {
        plugin.close();
    }

    /** The system's broadcast that the device at this address dropped its link; returns what the page got. */
    private List<String> linkDrops(String address) {
        Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(address));
        engine.host.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return engine.view.takeScripts();
    }

    private String printed() {
        return new String(plugin.getPrinter().getPrintedBytes(), Charset.forName("GBK"));
    }

    @Test
    public void connectReportsThePrinterToItsCallback() {
        assertEquals(1, connected.size());
        String js = connected.get(0);
        assertTrue(js, js.startsWith("javascript:if(uexBluetoothPrint.cbBluetoothConnResult){"));
        assertTrue(js, js.contains("success") && js.contains(EngineStart.PRINTER_ADDRESS) && js.contains(EngineStart.PRINTER_NAME));
    }

    @Test
    public void printBill() throws Exception {
        engine.run("uexBluetoothPrint.test_printText({\"title\":\"Invoice\",\"items\":[{\"name\":\"Tea\",\"amount\":\"12.00\"}],\"total\":\"12.00\"})");
        assertEquals(DOUBLE + "Invoice\n" + NORMAL + "Tea  12.00\n合计  12.00\n", printed());
    }

    @Test
    public void printLinesBySizePrintsOnlyTheLinesOfEachCall() throws Exception {
        engine.run("uexBluetoothPrint.printTextBySize([{\"data\":\"Big\",\"size\":2}])");
        engine.run("uexBluetoothPrint.printTextBySize([{\"data\":\"Small\",\"size\":1}])");
        assertEquals(DOUBLE + "Big\n" + NORMAL + NORMAL + "Small\n" + NORMAL, printed());
    }

    @Test
    public void connectWhileConnectedDisconnectsAndThenAsksAgain() throws Exception {
        PrinterInstance printer = plugin.getPrinter();
        engine.run("uexBluetoothPrint.test_connBluetoothDevice()");
        assertFalse(printer.isConnected());
        engine.run("uexBluetoothPrint.test_connBluetoothDevice()");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyThePrintersOwnLinkDropIsReportedClosed() throws Exception {
        PrinterInstance printer = plugin.getPrinter();
        assertEquals(0, linkDrops("00:11:22:33:44:55").size());
        assertTrue(printer.isConnected());
        List<String> closed = linkDrops(EngineStart.PRINTER_ADDRESS);
        assertEquals(1, closed.size());
        assertTrue(closed.get(0), closed.get(0).contains("closed"));
        assertFalse(printer.isConnected());
    }

    @Test
    public void aSecondPageConnectingWhileThePrinterIsConnectedAsksAgain() throws Exception {
        EUExBluetoothPrint second = new EUExBluetoothPrint(engine.host, engine.view);
        second.test_connBluetoothDevice(new String[0]);
        second.test_connBluetoothDevice(new String[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
