package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * EMM envelope with its data: {ret, msg, data}.
 */
public class EmmResultVO<T> extends EmmResultBaseVO {
    private T data;

    public T getData() {
        return data;
    }
}
