package cn.rongcloud.rce.lib.custom.appcan.model.internal;

/**
 * A member of a group found by the AcIm group search; handed on to JavaScript as it is.
 */
public class AcImGroupMemberVO {
    private String userId;
    private String userName;
    private String portraitUri;
}
