package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * Content of the AcIm reply to creating a group; handed on to JavaScript as it is.
 */
public class AcImContentCreateGroupResultVO {
    private String groupId;
}
