package com.gartalix.plugin.uexbluetooth;

import com.android.print.sdk.PrinterInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.util.List;

import start.EngineStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
