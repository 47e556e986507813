package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

import org.json.JSONObject;

/** A request body: its content type and either text or the JSON whose fields are sent as a form. */
public class HttpRequrstInputVO {
    private final String contentType;
    private final String dataStr;
    private final JSONObject dataJson;

    public HttpRequrstInputVO(String contentType, String dataStr, JSONObject dataJson) {
        this.contentType = contentType;
        this.dataStr = dataStr;
        this.dataJson = dataJson;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDataStr() {
        return dataStr;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }
}
