/*
 * Downloads a widget patch zip on an AsyncTask, resuming from a saved byte offset when the server
 * honours a Range request, then installs the patch and reports the result. doInBackground streams
 * the body into a temporary file and returns a DownloadRes holding a result code and the file
 * path. onPostExecute saves progress through EMMUpgradeUtils, wakes the waiting EMMThread, runs
 * the install and sends a JSON status callback; on failure it updates the dialog and frees the
 * gray-release version instead. mDownloaded and mTotalSize are shared between the background and
 * UI-thread steps and are what gets persisted for a later resume.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONStringer;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class WidgetPatchDownloadTask extends AsyncTask<Object, Integer, Object> {
    private Context mContext;
    /**
     * Byte counts of the current download, taken from the execute arguments when resuming and
     * updated while streaming.
     */
    private int mTotalSize = 0;
    private int mDownloaded = 0;
    private String url = null;
    private EMMThread mEMMThread;
    private boolean forceUpdate = true;
    private boolean needConfirm = true;
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 1;
    private static final int UNKNOWN_ERROR = -1;
    private AppUpgradeDialog mAppUpgradeDialog;
    private EMMStartReportResVO emmStatus;
    public WidgetPatchDownloadTask(Context context, EMMStartReportResVO emmStatus, EMMThread emmThread, AppUpgradeDialog appUpgradeDialog, EMMWWidgetData emmwWidgetData){
        this.mContext = context;
        this.mEMMThread = emmThread;
        this.forceUpdate = Boolean.valueOf(emmStatus.forceUpdate);
        this.needConfirm = Boolean.valueOf(emmStatus.needConfirm);
        this.mAppUpgradeDialog = appUpgradeDialog;
        this.emmStatus = emmStatus;
    }
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected Object doInBackground(Object... params) {
        DownloadRes res = new DownloadRes();
        url = (String)params[0];
        if(params.length == 3){
            mDownloaded = (Integer)params[1];
            mTotalSize = (Integer)params[2];
        }
        // Equal nonzero counts mean the saved file is already complete, so the method returns
        // SUCCESS with the stored path without touching the network.
        if( mDownloaded == mTotalSize && mDownloaded != 0){
            res.resCode = SUCCESS;
            res.tempFilePath = EMMUpgradeUtils.getUpdateVO(mContext, emmStatus.pkgType, url).filePath;
            return res;
        }
        HttpURLConnection httpConn = null;
        InputStream in = null;
        RandomAccessFile outputStream = null;
        try {
            LogUtils.logDebugO("updatePatch url: " + url + " mDownloaded: " + mDownloaded + " mTotalSize:" + mTotalSize);
            httpConn = EMMHttpURLConnection.getHttpURLConnection(mContext, url, 40*1000,false);
            HttpURLConnection.setFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            // Requests bytes from the saved offset onward; a fresh download sends "bytes=0-",
            // which asks for the whole body.
            httpConn.addRequestProperty("RANGE", "bytes=" + mDownloaded + "-");
            httpConn.connect();
            int responseCode = httpConn.getResponseCode();
            LogUtils.logDebugO("updatePatch responseCode: " + responseCode);
            // Any 2xx is accepted, but only a 206 with a Content-Range header counts as a resume.
            // A plain 200, or a 206 without that header, resets the offset to 0, so the file is
            // rewritten from its start.
            if (responseCode >= 200 && responseCode < 300) {
                String contentRange = "";
                if (HttpURLConnection.HTTP_PARTIAL == responseCode) {
                    contentRange = httpConn.getHeaderField("Content-Range");
                }
                if (TextUtils.isEmpty(contentRange)) {
                    mDownloaded = 0;
                    LogUtils.logDebugO("Server doesn't support Resuming Broken Transfer!");
                } else {
                    LogUtils.logDebugO("Content-Range = " + contentRange);
                }
                FileUtils.getFileExtension(url, "zip");
                String savedPath = EMMUpgradeUtils.getUpdateVO(mContext, emmStatus.pkgType, url).filePath;
                // The stored file is reused only when resuming from a nonzero offset with a saved
                // path; otherwise a new cache file with a .zip extension is created.
                String tempFilePath = mDownloaded > 0 && !TextUtils.isEmpty(savedPath) ? savedPath
                        : EMMUpgradeUtils.getUpgradeTempFileName(mContext) + "." + "zip";
                res.tempFilePath = tempFilePath;
                outputStream = new RandomAccessFile(tempFilePath, "rw");
                long contentLength = httpConn.getContentLength();
                boolean isKnownSize = contentLength > 0;
                // The content length covers only the remaining bytes, so the offset is added:
                // resuming at 1000 with 3000 bytes left gives 4000.
                mTotalSize = mDownloaded + (int) contentLength;
                LogUtils.logDebugO("updatePatch mTotalSize: " + mTotalSize);
                in = httpConn.getInputStream();
                byte[] buffer = new byte[4096];
                int len;
                long downloaded = mDownloaded;
                // Writing starts at the offset so the resumed bytes follow those already on disk.
                outputStream.seek(downloaded);
                while (!isCancelled() && (len = in.read(buffer)) != -1){
                    if ( isCancelled() ){
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                    // With a content length of 0 or less, neither mDownloaded nor progress is
                    // updated inside the loop.
                    if (isKnownSize) {
                        downloaded += len;
                        mDownloaded = (int) downloaded;
                        // 2048 of 4096 bytes publishes 50. A result of 100 is held at 99, so the
                        // dialog shows completion only after the install in onPostExecute.
                        int progValue = (int) ((float) mDownloaded / mTotalSize * 100);
                        publishProgress(progValue == 100 ? 99 : progValue);
                    }
                }
                LogUtils.logDebugO("updatePatch downloaded: " + downloaded);
                // A cancelled run saves its progress so a later task can resume; resCode then
                // stays UNKNOWN_ERROR.
                if (!isCancelled()) {
                    res.resCode = SUCCESS;
                } else {
                    EMMUpgradeUtils.updateUpdateVO(mContext,tempFilePath,emmStatus.pkgType,url,mTotalSize,mDownloaded);
                }
            }else{
                // Non-2xx replies become NETWORK_ERROR, while a caught exception or
                // OutOfMemoryError leaves UNKNOWN_ERROR.
                res.resCode = NETWORK_ERROR;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
            LogUtils.oe("updatePatchPkg", e);
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (
                        IOException e) {
                    e.printStackTrace();
                }
            }
            if(httpConn != null){
                httpConn.disconnect();
            }
        }
        return res;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; without needConfirm no dialog is driven.
        if(needConfirm)
            mAppUpgradeDialog.setProgress(values[0]);//update progress
    }

    @Override
    protected void onCancelled(Object result) {
        if(result == null){
            return;
        }
        if(isCancelled()){
            LogUtils.logDebugO("on user cancelled download patch");
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if(result == null){
            return;
        }
        DownloadRes resultDownloadRes = (DownloadRes)result;
        // Progress is persisted before any other check, so the saved url, path and counts reflect
        // this run whatever its outcome.
        EMMUpgradeUtils.updateUpdateVO(mContext,resultDownloadRes.tempFilePath,emmStatus.pkgType,url,mTotalSize,mDownloaded);
        if(isCancelled()){
            LogUtils.logDebugO("user cancelled download patch");
            return;
        }
        try {
            if(resultDownloadRes.resCode == SUCCESS){
                if (mEMMThread != null) {
                    // The EMMThread waits on its own monitor for the update; clearing its flag and
                    // notifying under that lock lets it continue.
                    synchronized (mEMMThread) {
                        mEMMThread.setIsWaitingForUpdate(false);
                        mEMMThread.notify();
                    }
                }
                LogUtils.logDebugO("download patch completed");
                // Without real-time patch update the install runs in mode 2. Otherwise mode 3
                // installs everything, and a non-empty returned version replaces the root widget's
                // version.
                if(!EMMAgent.getEMMConfig().isRealTimePatchUpdate){
                    LogUtils.logDebugO("start installWidgetPatch plugin");
                    installWidgetPatch(mContext,EMMAgent.s_rootWgt.m_appId,2);
                }else{
                    LogUtils.logDebugO("start installWidgetPatch all");
                    String version = installWidgetPatch(mContext,EMMAgent.s_rootWgt.m_appId,3);
                    if( !TextUtils.isEmpty(version) ){
                        EMMAgent.s_rootWgt.m_ver = version;
                    }
                    LogUtils.logDebugO("installWidgetPatch all completed");
                }
                // Shows the final 100 that the download loop held back, called directly on the UI
                // thread.
                if(needConfirm)
                onProgressUpdate(100);//update progress
                LogUtils.logDebugO("WidgetPatchUpdate completed");
                String status = new JSONStringer()
                        .object()
                        .key("status").value("ok")
                        .key("msg").value("")
                        .key("forceUpdate").value(forceUpdate)
                        .key("needConfirm").value(needConfirm)
                        .endObject()
                        .toString();
                // Sends callback code 20 with JSON such as
                // {"status":"ok","msg":"","forceUpdate":true,"needConfirm":true}.
                EMMAgent.getInstance().getEUExEMMInstance().cbHandler.send2Callback(status, 20);
                if(needConfirm)
                mAppUpgradeDialog.dismiss();//hide dialog
            }else{
                // On failure the dialog switches to its error layout (mode 2) with the problems
                // message; the waiting thread is released here only when no dialog was shown.
                if(needConfirm) {
                    AppUpgradeDialog.UpdateDialogUIConfig updateDialogUIConfig = new AppUpgradeDialog.UpdateDialogUIConfig();
                    updateDialogUIConfig.forceUpdate = forceUpdate;
                    updateDialogUIConfig.msg = EUExUtil.getString("plugin_uexemm_problems_msg");
                    updateDialogUIConfig.pkgType = "patch";
                    mAppUpgradeDialog.updateDialogUI(mContext, 2, updateDialogUIConfig);//update UI
                }
                GrayRelease.freeGrayReleaseVersion(mContext, EMMAgent.s_rootWgt,emmStatus);
                if (!needConfirm && mEMMThread != null) {
                    synchronized (mEMMThread) {
                        mEMMThread.setIsWaitingForUpdate(false);
                        mEMMThread.notify();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("UpdateWidgetAsyncTask", e);
        }
    }
    class DownloadRes{
        /**
         * Stays UNKNOWN_ERROR unless doInBackground sets another code.
         */
        int resCode = UNKNOWN_ERROR;
        String tempFilePath = "";
    }
    /**
     * Finds BUtility.installWidgetPatch(Context, String, int) by reflection and returns its string
     * result, or "" when the class or method is missing or the call throws. In those cases mode 3
     * falls back to WidgetPatchUpgradeMgr in the finally block, while mode 2 does nothing more.
     */
    private String installWidgetPatch(Context context,String appid ,int fullOrPatch){
        String rtnInfo = "";
        boolean isSupport = false;
        try {
            Class brWidget = Class
                    .forName("org.sytavik.wbpalmstar.base.BUtility");
            Method installWidgetPatch = brWidget.getMethod("installWidgetPatch",
                    new Class[] { Context.class,String.class,int.class });
            try {
                rtnInfo = (String) installWidgetPatch.invoke(this, context, appid ,fullOrPatch);
                isSupport = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally{
            // Without the engine's dynamic loader, fall back to the plugin's own installer
            if(3 == fullOrPatch && !isSupport){
                LogUtils.logErrorO("App can not support dynamic loading plugins！");
                WidgetPatchUpgradeMgr mgr = new WidgetPatchUpgradeMgr(context);
                mgr.installWidgetPatch(context);
            }
        }
        return rtnInfo;
    }
}
