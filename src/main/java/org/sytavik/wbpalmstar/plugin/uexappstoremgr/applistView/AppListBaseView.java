package org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView;

import android.content.Context;
import android.widget.RelativeLayout;

/** A store view shown in the page. */
public class AppListBaseView extends RelativeLayout {

    public AppListBaseView(Context context) {
        super(context);
    }

    /** The local apps changed (a download or install finished): show them again. */
    public void refreshLocalData() {
    }
}
