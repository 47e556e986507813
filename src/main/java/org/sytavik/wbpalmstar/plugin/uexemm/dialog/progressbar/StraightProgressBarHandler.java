package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

/** The upgrade dialog's progress as a straight bar that fills (style 0). */
public class StraightProgressBarHandler extends ProgressBarHandler {

    @Override
    public View getProgressBar(Context context, View dialogRoot) {
        return addProgressBar(context, dialogRoot, android.R.attr.progressBarStyleHorizontal);
    }
}
