package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.AppUpgradeDialogViewVO;

/**
 * The progress view of the upgrade dialog, one kind per style (EMMAgent.UPGRADE_PROGRESS_STYLE):
 * while downloading the dialog shows the progress instead of its buttons; when done, the message
 * and two buttons.
 */
public abstract class ProgressBarHandler {

    /** The progress view, placed in the dialog's progress area (plugin_uexemm_new_app_progress_area). */
    public abstract View getProgressBar(Context context, View dialogRoot);

    public int getMaxProgress(View progressBar) {
        return ((ProgressBar) progressBar).getMax();
    }

    public void setProgress(View progressBar, int progress) {
        ((ProgressBar) progressBar).setProgress(progress);
    }

    public void downloadNewAppBegin(AppUpgradeDialogViewVO vo) {
        vo.getLeftBtn().setVisibility(View.GONE);
        vo.getRightBtn().setVisibility(View.GONE);
        vo.getCenterBtn().setVisibility(View.GONE);
        vo.getProgressBar().setVisibility(View.VISIBLE);
    }

    /** Shows msg with the left (leftText, onLeft) and right (rightText, onRight) buttons. */
    public void downloadNewAppFinish(Context context, AppUpgradeDialogViewVO vo, String msg,
                                     View.OnClickListener onLeft, String leftText,
                                     View.OnClickListener onRight, String rightText) {
        vo.getProgressBar().setVisibility(View.GONE);
        vo.getTvMsg().setText(msg);
        vo.getLeftBtn().setText(leftText);
        vo.getLeftBtn().setOnClickListener(onLeft);
        vo.getLeftBtn().setVisibility(View.VISIBLE);
        vo.getRightBtn().setText(rightText);
        vo.getRightBtn().setOnClickListener(onRight);
        vo.getRightBtn().setVisibility(View.VISIBLE);
    }

    /** Puts a progress bar of the given style into the dialog's progress area. */
    protected static View addProgressBar(Context context, View dialogRoot, int styleAttr) {
        ProgressBar bar = new ProgressBar(context, null, styleAttr);
        bar.setMax(100);
        bar.setVisibility(View.GONE);
        ((android.view.ViewGroup) dialogRoot.findViewById(
                org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil.getResIdID("plugin_uexemm_new_app_progress_area")))
                .addView(bar);
        return bar;
    }
}
