/*
 * A started service that fetches a package from the URL in its start intent on a worker thread,
 * reports whole percents to a low-importance notification and to a static listener, and then opens
 * the system installer on the saved file. A volatile flag allows only one download at a time, and
 * the worker clears it and stops the service when it finishes. Builder.create(url).build(context)
 * is the entry point: it puts the URL under the same extra that onStartCommand reads.
 */
package cn.rongcloud.rce.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import cn.rongcloud.rce.lib.log.RceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app, shows the progress in notification 1 and to the progress
 * listener, then hands the package to the system installer.
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    private static final String EXTRA_URL = "download_url";
    private static final String CHANNEL_ID = "update";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static, so it outlives service instances; each call site copies it into a local first, so
     * setting it to null between the check and the call cannot throw.
     */
    private static UpdateProgressListener updateProgressListener;

    /**
     * Written on the worker thread and read on the main thread in onStartCommand, hence volatile.
     */
    private volatile boolean downloading;

    public static void setUpdateProgressListener(UpdateProgressListener listener) {
        updateProgressListener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or URL ends this start request without downloading.
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A start that comes while a download runs is ignored, and its URL is dropped.
        if (downloading) {
            return START_NOT_STICKY;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                downloading = false;
                // stopSelf with no start id stops the service whatever start requests came in
                // meanwhile.
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating the same channel again is a
        // no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOnlyAlertOnce(true);
        UpdateProgressListener listener = updateProgressListener;
        if (listener != null) {
            listener.start();
        }
        // Always the same path under the cache dir, so each download overwrites the previous file.
        File apk = new File(new File(getCacheDir(), "update"), "update.apk");
        try {
            apk.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length; the rate then stays 0 for
            // the whole download.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastRate = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Multiplied before dividing, in long: with total 2,000,000 and done 1,000,000
                    // the rate is 100,000,000 / 2,000,000 = 50.
                    int rate = total > 0 ? (int) (done * 100 / total) : 0;
                    // Notifying only when the whole percent changes keeps it to about 101 updates
                    // however many reads there are.
                    if (rate != lastRate) {
                        lastRate = rate;
                        manager.notify(NOTIFICATION_ID, notification.setProgress(100, rate, false).build());
                        listener = updateProgressListener;
                        if (listener != null) {
                            listener.update(rate);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Any I/O failure clears the notification, reports error and skips the installer.
            RceLog.e(TAG, "download " + url + " : " + e);
            manager.cancel(NOTIFICATION_ID);
            listener = updateProgressListener;
            if (listener != null) {
                listener.error();
            }
            return;
        }
        manager.cancel(NOTIFICATION_ID);
        listener = updateProgressListener;
        if (listener != null) {
            listener.success();
        }
        // getUriForFile throws IllegalArgumentException unless a FileProvider is declared under
        // this authority with a path that covers the cache file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".update.provider", apk);
        // NEW_TASK is needed to start an activity from a Service context; the read grant lets the
        // installer open the content URI.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    /** Starts a download: UpdateService.Builder.create(url).build(context). */
    public static class Builder {
        private final String downloadUrl;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        public void build(Context context) {
            context.startService(new Intent(context, UpdateService.class).putExtra(EXTRA_URL, downloadUrl));
        }
    }
}
