package cn.rongcloud.rce.lib;

/**
 * Marker of the observers that tasks keep (login state, connection, conversations, staff ...).
 */
public interface ITaskObserver {
}
