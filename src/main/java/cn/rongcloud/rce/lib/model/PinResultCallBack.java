package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.RceErrorCode;

/**
 * Outcome of a file transfer (ThemeTask.downloadFile): progress in percent, then success or an
 * error.
 */
public interface PinResultCallBack {
    void onSuccess();

    void onFail(RceErrorCode errorCode);

    void onProgress(int progress);
}
