/*
 * Decides, after a start report, whether and how a widget patch update goes ahead. updateWidget
 * first probes the local widget directory with checkWidgetUpdateFiles, whose result is only
 * logged. It then branches on the report's update URL and its force and confirm flags. A forced
 * update without confirmation downloads the patch silently on the UI thread, a confirmed one shows
 * a dialog there, and anything else tells the EMM thread to stop waiting for an update.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.NoViewProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class WidgetPatchUpdate {

    /**
     * The forced path casts context to Activity without a check, so callers must pass an Activity
     * for it; the confirm path checks instanceof and falls through to the last line otherwise.
     */
    public static void updateWidget(final Context context, final EMMStartReportResVO emmStatus, final EMMThread emmThread,
            EUExEMM.EMMHandler handler, final EMMWWidgetData mCurWData){


        // 增量更新前的本地数据检查
        try{
            // The probe result never changes the branching below; a missing config.xml or an
            // exception is only logged.
            boolean appExists = checkWidgetUpdateFiles(context);
            if(appExists == false){
                LogUtils.logDebugO("checkWidgetUpdateFiles: Maybe this engineVersion doesn't support patchUpdate.");
            }
        }catch(Exception ex){
            LogUtils.logDebugO("checkWidgetUpdateFiles Exception: "+ex.getMessage());
            ex.printStackTrace();
        }

        //if update , start download zip and unzip
        if(TextUtils.isEmpty(emmStatus.newAppUrl)){
            return;
        }

        // Putting the literal first means a null flag reads as false, so an absent field counts as
        // neither forced nor confirmed.
        boolean mForceUpgrade = "true".equalsIgnoreCase(emmStatus.forceUpdate);
        boolean mNeedConfirm = "true".equalsIgnoreCase(emmStatus.needConfirm);// 是否需要确认提示更
        if (mForceUpgrade && !mNeedConfirm) {//是否需要强制更新, true-静默更新 false-非静默更新

            // When the agent's widget status is set and the report's widgetStatus is exactly
            // "000", the silent download is skipped and the thread is released instead.
            if (EMMAgent.getAppStatus().widgetStatus && "000".equals(emmStatus.widgetStatus)) {
                emmThread.setIsWaitingForUpdate(false);
                return;
            }

            ((Activity) context).runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // The download gets a progress handler with no view, so nothing is shown; it
                    // receives the same report, current widget data and thread as this method.
                    AppUpgradeDialog mAppUpgradeDialog = new AppUpgradeDialog(context, new NoViewProgressBarHandler());
                    mAppUpgradeDialog.downloadPatchPkg(context, emmStatus,
                            mCurWData, emmThread,null);
                }

            });
            return;

        }

        //if intercept , pop up a alertdialog
        if (mNeedConfirm && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // From here the choice is handed to the dialog, and this method does not clear
                    // the waiting flag on this path.
                    EmmDialog.showNewAppDialog(context, emmStatus, emmThread, mCurWData);
                }
            });
            return;
        }
        // nothing to show or download: the report goes on
        emmThread.setIsWaitingForUpdate(false);
    }

    /**
     * 检测本地widget目录下是否存在config.xml
     *
     * @return 存在返回true，否则返回false。
     */
    public static boolean checkWidgetUpdateFiles(Context context){
        // Only direct children of filesDir/widget are scanned, with a case-sensitive name match;
        // listFiles returns null when the directory is missing or is not a directory, which yields
        // false.
        String widgetPath = context.getFilesDir().getAbsolutePath()
                + File.separator + "widget";

        try{
            boolean configExist = false;
            File widget = new File(widgetPath);
            File[] liFs = widget.listFiles();
            if(liFs != null ){
                for(int i=0; i<liFs.length; i++){
                    File f = liFs[i];
                    if("config.xml".equals(f.getName())){
                        configExist = true;
                        break;
                    }
                }
            }
            return configExist;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

}
