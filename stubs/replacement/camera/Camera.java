/*
 * Stand-in for the phone's camera, a device that can't be had here: a plain replacement that hands
 * the picture it is pointed at (by the start or a test) to the screen that has it open, as a
 * camera's preview hands its frames.
 */
package replacement.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/** The camera: open for one screen at a time; each picture it sees goes to that screen's callback. */
public final class Camera {
    private static PreviewCallback open;
    private static Bitmap seen;

    /** What the screen that opened the camera gets: each picture the camera sees. */
    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private Camera() {
    }

    /** Opens the camera for this screen; what it sees comes on the main thread. */
    public static synchronized void open(PreviewCallback callback) {
        open = callback;
        show();
    }

    public static synchronized void close(PreviewCallback callback) {
        if (open == callback) {
            open = null;
        }
    }

    /** The camera is pointed at this picture (null: at nothing). */
    public static synchronized void point(Bitmap picture) {
        seen = picture;
        show();
    }

    private static void show() {
        final PreviewCallback callback = open;
        final Bitmap frame = seen;
        if (callback != null && frame != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (open == callback) {
                        callback.onPreviewFrame(frame);
                    }
                }
            });
        }
    }
}
