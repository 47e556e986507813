package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * A media file of a message (name, remote url, type, size), handed on to JavaScript.
 */
public class MediaFileVO {
    private String name;
    private String url;
    private String type;
    private long size;

    public MediaFileVO(String name, String url, String type, long size) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.size = size;
    }
}
