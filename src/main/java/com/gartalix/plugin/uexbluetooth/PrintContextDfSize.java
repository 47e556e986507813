/*
 * Serializable wrapper holding one PrintContextVO behind a getter and setter; the fixed
 * serialVersionUID keeps its serialized form stable.
 */
package com.gartalix.plugin.uexbluetooth;

import java.io.Serializable;

public class PrintContextDfSize implements Serializable {

    private static final long serialVersionUID = 5110768513037963298L;
    PrintContextVO printContextVO;

    public PrintContextVO getPrintContextVO() {
        return printContextVO;
    }

    public void setPrintContextVO(PrintContextVO printContextVO) {
        this.printContextVO = printContextVO;
    }
}
