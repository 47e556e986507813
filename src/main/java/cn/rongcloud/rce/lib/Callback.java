package cn.rongcloud.rce.lib;

/**
 * Result of a library call. Tasks call it on whatever thread the work ends on (an HTTP or
 * database thread), not necessarily the UI thread.
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onFail(RceErrorCode errorCode);
}
