package org.sytavik.wbpalmstar.plugin.uexappstoremgr.view;

import android.content.Context;
import android.widget.LinearLayout;

/** The home tiles laid out one after another (the paged form of the tile grid). */
public class ScrollLayout extends LinearLayout {

    public ScrollLayout(Context context) {
        super(context);
    }

    /** The tiles' sizes changed: lay them out again. */
    public void refreView() {
        requestLayout();
        invalidate();
    }
}
