/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.sight.player;

/** What the video player tells its screen. */
public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    /** The close button was tapped. */
    void onClose();

    /** The button for the conversation's other videos was tapped. */
    void onSightListRequest();
}
