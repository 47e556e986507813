/*
 * Answers every hook of ProgressBarHandler with nothing, so a download runs with no progress view
 * and no change to the dialog.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.AppUpgradeDialogViewVO;

/** A silent download (a patch the server pushes without asking): no progress is shown. */
public class NoViewProgressBarHandler extends ProgressBarHandler {

    @Override
    public View getProgressBar(Context context, View dialogRoot) {
        // No view is made; the overrides below are needed because the base versions cast or show
        // this view.
        return null;
    }

    @Override
    public int getMaxProgress(View progressBar) {
        // Fixed at 100, the same maximum addProgressBar gives a real bar, since there is no bar to
        // ask.
        return 100;
    }

    @Override
    public void setProgress(View progressBar, int progress) {
    }

    @Override
    public void downloadNewAppBegin(AppUpgradeDialogViewVO vo) {
    }

    /**
     * Neither the message nor the buttons are shown when the download ends.
     */
    @Override
    public void downloadNewAppFinish(Context context, AppUpgradeDialogViewVO vo, String msg,
                                     View.OnClickListener onLeft, String leftText,
                                     View.OnClickListener onRight, String rightText) {
    }
}
