package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

/** The upgrade dialog's progress as a small rolling circle (style 2). */
public class RollProgressBarHandler extends ProgressBarHandler {

    @Override
    public View getProgressBar(Context context, View dialogRoot) {
        return addProgressBar(context, dialogRoot, android.R.attr.progressBarStyleSmall);
    }
}
