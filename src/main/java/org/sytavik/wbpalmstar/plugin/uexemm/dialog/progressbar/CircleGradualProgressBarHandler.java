package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

/** The upgrade dialog's progress as a circle that turns (style 3). */
public class CircleGradualProgressBarHandler extends ProgressBarHandler {

    @Override
    public View getProgressBar(Context context, View dialogRoot) {
        return addProgressBar(context, dialogRoot, android.R.attr.progressBarStyle);
    }
}
