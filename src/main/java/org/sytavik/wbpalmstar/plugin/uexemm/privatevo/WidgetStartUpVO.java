package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** A start report's outcome: the server's data (or message) and its code (-1 when none came). */
public class WidgetStartUpVO {
    private String result = "";
    private int errorCode = -1;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
