/*
 * Declares a single callback that receives an HTTP result as a JSON string.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.observer;

/**
 * http 请求回调接口
 */
public interface HttpCallBack {

    void httpCallback(String httpResultJson);

}
