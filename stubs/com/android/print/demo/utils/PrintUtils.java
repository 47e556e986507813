package com.android.print.demo.utils;

import android.content.res.Resources;

import com.android.print.sdk.PrinterInstance;
import com.gartalix.plugin.uexbluetooth.Bill;
import com.gartalix.plugin.uexbluetooth.PrintContextVO;

import java.util.List;

/**
 * Stand-in for the Bluetooth printer SDK's print layouts (the SDK's demo code, not in the tree):
 * lays out a bill, or lines each with a character size, in ESC/POS commands for the printer.
 * Without a connected printer nothing is printed.
 */
public class PrintUtils {

    public static void printText(Bill bill, Resources resources, PrinterInstance printer) {
        if (printer == null || bill == null) {
            return;
        }
        setSize(printer, 2);
        printer.printText(bill.getTitle());
        setSize(printer, 1);
        if (bill.getItems() != null) {
            for (Bill.Item item : bill.getItems()) {
                printer.printText(item.getName() + "  " + item.getAmount());
            }
        }
        printer.printText("合计  " + bill.getTotal());
    }

    public static void printText(List<PrintContextVO> lines, Resources resources, PrinterInstance printer) {
        if (printer == null) {
            return;
        }
        for (PrintContextVO line : lines) {
            setSize(printer, line.getSize());
            printer.printText(line.getData());
        }
        setSize(printer, 1);
    }

    /** ESC/POS "GS ! n": size 1 (normal) to 8 times, in width and height. */
    private static void setSize(PrinterInstance printer, int size) {
        int n = Math.max(1, Math.min(8, size)) - 1;
        printer.sendBytesData(new byte[]{0x1D, 0x21, (byte) (n << 4 | n)});
    }
}
