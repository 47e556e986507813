package cn.rongcloud.rce.lib.model;

/**
 * Reply of GET /departments/{departId}/members/{memberId}; handed to the caller as it is.
 */
public class DepartmentMemberDetailInfo {
}
