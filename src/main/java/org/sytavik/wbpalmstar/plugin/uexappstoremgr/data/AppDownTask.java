/*
 * Runs one resumable package download off the main thread. doInBackground first waits while
 * setWait holds the task. It then reads the url's Downloader row to find the file and how much of
 * it is already there, and asks the server for the rest with a Range header. Each chunk is written
 * at its offset; the row is saved after every chunk and the percent whenever it changes. The
 * download broadcast for the app id goes out on start, on each new percent, on completion and on
 * cancel; a cancel also saves the pause state.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app's package. A download that stopped goes on from where it stopped (the
 * Downloader record and the part on disk); while it runs it saves its percent and tells the views
 * (the download-status broadcast). Its result is the package file, or null when it failed.
 */
public class AppDownTask extends MyAsyncTask {

    protected Context mContext;
    private final AppBean mAppBean;
    /**
     * volatile because setWait is called from another thread while doInBackground polls this flag
     * every 200 ms.
     */
    private volatile boolean mWait;

    public AppDownTask(Context context, AppBean appBean, int type, boolean isVisibleAppStore, boolean isShowPrompt) {
        mContext = context;
        mAppBean = appBean;
    }

    public String getTaskId() { return mAppBean.getAppId(); }
    public AppBean getAppBean() { return mAppBean; }
    public boolean getWait() { return mWait; }
    public void setWait(boolean wait) { mWait = wait; }

    @Override
    protected void onPreExecute() {
        notifyStatus();
    }

    /** params: the package url, "0" download or "1" update, the package type. */
    @Override
    protected Object doInBackground(Object... params) {
        String url = (String) params[0];
        // Without a third parameter, the saved row's pkgType is "upgrade".
        String pkgType = params.length > 2 ? String.valueOf(params[2]) : "upgrade";
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            while (mWait && !isCancelled()) {
                Thread.sleep(200);
            }
            String[] task = AppDownLoadDb.selectTaskFromDB(mContext, url);
            File file = task != null ? new File(task[3]) : new File(mContext.getExternalFilesDir("appstore"),
                    mAppBean.getAppId() + (AppUtils.isNativeApp(mAppBean.getType()) ? ".apk" : ".zip"));
            // The resume offset is the smaller of the bytes on disk and the saved downSize. For
            // example, a 5000-byte file with downSize 4096 gives 4096. A row whose file is gone
            // starts at 0.
            long done = task != null && file.exists() ? Math.min(file.length(), Long.parseLong(task[1])) : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return null;
            }
            // A 200 reply carries the whole file, so writing restarts at offset 0 even when a
            // Range was asked for.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long length = conn.getContentLength();
            // A 206 reply's length counts only the remaining bytes, so the offset is added: 4096
            // done plus 10000 sent gives a total of 14096. An unknown length (-1) leaves the total
            // at -1, and then no percent is saved.
            long total = length >= 0 ? done + length : -1;
            file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            // Truncating to the offset removes any bytes past it left by an earlier run.
            out.setLength(done);
            out.seek(done);
            in = conn.getInputStream();
            byte[] buf = new byte[8192];
            int percent = -1;
            for (int n = in.read(buf); n > 0 && !isCancelled(); n = in.read(buf)) {
                out.write(buf, 0, n);
                done += n;
                AppDownLoadDb.saveTask(mContext, url, done, total, file.getAbsolutePath(), pkgType);
                // The percent uses integer division: 7048 of 14096 gives 50. Saving and the
                // broadcast happen only when that number changes, not on every chunk.
                if (total > 0 && (int) (done * 100 / total) != percent) {
                    percent = (int) (done * 100 / total);
                    AppLocalDataManager.saveProgress(mContext, mAppBean.getAppId(), percent);
                    notifyStatus();
                }
            }
            in.close();
            out.close();
            // With a known total, the file is returned only if every byte arrived. With an unknown
            // total, it is returned if the loop was not cancelled. A short or cancelled run
            // returns null but keeps its row and partial file, so the next run resumes from there.
            return (total < 0 ? !isCancelled() : done == total) ? file : null;
        } catch (Exception e) {
            LogUtils.oe("AppDownTask " + url, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void handleOnCompleted(MyAsyncTask task, Object result) {
        notifyStatus();
    }

    @Override
    public void handleOnCanceled(MyAsyncTask task) {
        AppLocalDataManager.savePauseState(mContext, mAppBean.getAppId(), true);
        notifyStatus();
    }

    private void notifyStatus() {
        mContext.sendBroadcast(AppStoreUtils.getNotifyDownloadIntent(mContext.getPackageName(), mAppBean.getAppId()));
    }
}
