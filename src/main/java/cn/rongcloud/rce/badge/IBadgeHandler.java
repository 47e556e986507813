/*
 * Contract for pushing an unread count to a launcher badge, implemented by BadgeHandler's
 * handlers.
 */
package cn.rongcloud.rce.badge;

public interface IBadgeHandler {
    void updateBadgeCount(int count);
}
