/*
 * Click handler shared by the upgrade dialog's two buttons, told apart by btnId. Button 0 starts
 * the download through the dialog, as a full package when pkgType equals "upgrade" in any case and
 * as a patch otherwise. Button 1 closes the dialog and wakes the EMMThread, then kills the process
 * when forceUpdate is "true" or releases the gray-release version otherwise.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class NewAppButtonClick implements View.OnClickListener {
    private EMMThread mEMMThread;
    private int btnId;
    private Context mContext;
    private EMMWWidgetData mCurWData;
    private EMMStartReportResVO emmStatus;
    private AppUpgradeDialog alertDialog;

    public NewAppButtonClick(int btnId, final Context mContext, final EMMWWidgetData mCurWData, final EMMStartReportResVO emmStatus, final EMMThread mEMMThread, final AppUpgradeDialog alertDialog) {
        super();
        this.btnId = btnId;
        this.mContext = mContext;
        this.mCurWData = mCurWData;
        this.emmStatus = emmStatus;
        this.mEMMThread = mEMMThread;
        this.alertDialog = alertDialog;
    }
    
    @Override
    public void onClick(View v) {
        if (0 == btnId) {//点击了立即更新按钮
            if ("upgrade".equalsIgnoreCase(emmStatus.pkgType)) {//升级包
            	alertDialog.initDownloadUpgradePkg(mContext, emmStatus, mCurWData, mEMMThread);
            } else { // 补丁包
            	alertDialog.downloadPatchPkg(mContext, emmStatus, mCurWData, mEMMThread, alertDialog);
            }
        } else if (1 == btnId) {//点击了以后再说按钮
            alertDialog.dismiss();
            // notify needs mEMMThread's monitor, or it throws IllegalMonitorStateException; the
            // waiting flag is cleared first so the woken thread sees it is done waiting.
            synchronized(mEMMThread) {
                mEMMThread.setIsWaitingForUpdate(false);
                mEMMThread.notify();
            }
            if ("true".equals(emmStatus.forceUpdate)) {
                mEMMThread.killMyPid();
            } else {
                GrayRelease.freeGrayReleaseVersion(mContext, mCurWData, emmStatus);
            }
        }
    }
    
}
