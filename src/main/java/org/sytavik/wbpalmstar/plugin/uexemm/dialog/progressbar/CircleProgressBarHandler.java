package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

/** The upgrade dialog's progress as a large turning circle (style 1). */
public class CircleProgressBarHandler extends ProgressBarHandler {

    @Override
    public View getProgressBar(Context context, View dialogRoot) {
        return addProgressBar(context, dialogRoot, android.R.attr.progressBarStyleLarge);
    }
}
