package cn.rongcloud.rce.lib.model.internal;

/** Reply of GET /appversion/all (the version history); handed to the caller as it is. */
public class HistoryVersionInfo {
}
