package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * AcIm envelope with its content: {code, message, content}.
 */
public class AcImGsonContentVO<T> extends AcImGsonBaseVO {
    private T content;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
