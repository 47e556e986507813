package org.sytavik.wbpalmstar.platform.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the hybrid engine's push service (the engine is not in the tree), which the EMM
 * plugin starts after a start report with the push setting (extra "type": 1 on, 0 off). A plain
 * stand-in: it connects to no push server and stops.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
