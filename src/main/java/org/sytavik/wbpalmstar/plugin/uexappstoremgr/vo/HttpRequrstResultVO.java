package org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo;

/** The text a request answered with ("" when it failed). */
public class HttpRequrstResultVO {

    private String result = "";

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
}
