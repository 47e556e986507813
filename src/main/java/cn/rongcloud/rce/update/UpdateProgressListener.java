/*
 * Receives download progress: start, rate updates, then success or error.
 */
package cn.rongcloud.rce.update;

public interface UpdateProgressListener {
    void start();

    void update(int rate);

    void success();

    void error();
}
