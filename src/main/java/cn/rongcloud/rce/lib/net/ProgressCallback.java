package cn.rongcloud.rce.lib.net;

/**
 * Progress of an upload or download, in percent (0..100).
 */
public interface ProgressCallback {
    void onProgress(int progress);
}
