/*
 * Starts a thread that prepares a Looper and runs its message loop, which blocks until that looper
 * is quit.
 */
package base;

import android.os.Looper;

public class LooperThread extends Thread {

    public final CrashHandler crashHandler;

    public LooperThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        Looper.loop();
    }
}
