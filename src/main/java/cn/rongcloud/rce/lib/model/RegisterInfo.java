package cn.rongcloud.rce.lib.model;

/**
 * Reply of POST /user/register; handed to the caller as it is.
 */
public class RegisterInfo {
}
