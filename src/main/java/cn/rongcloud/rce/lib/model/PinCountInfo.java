package cn.rongcloud.rce.lib.model;

/**
 * A count reply of the /pins calls (unconfirmed pins, unread comments).
 */
public class PinCountInfo {
    private int count;

    public int getCount() {
        return count;
    }
}
