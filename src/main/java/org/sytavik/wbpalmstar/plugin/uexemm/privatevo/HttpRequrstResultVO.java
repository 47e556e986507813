package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** A response: its body ("" when the request failed) and HTTP status. */
public class HttpRequrstResultVO {
    private String result = "";
    private int responseCode;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
