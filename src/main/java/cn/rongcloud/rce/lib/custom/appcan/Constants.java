/*
 * Holds one shared constant, FAST_OPERATIONS_SWITCH_PERIOD, with the value 1000.
 */
package cn.rongcloud.rce.lib.custom.appcan;

public interface Constants {
    public static final long FAST_OPERATIONS_SWITCH_PERIOD = 1000;
}
