/*
 * Listener for unread moment counts and for general change notices.
 */
package cn.rongcloud.rce.update;

public interface RemindVersionCallback {

    void onMomentUnReadMessage(boolean hasMoment, int count);

    void onChanged();
}
