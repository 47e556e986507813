package org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/** A page of the app detail screen; rootView is what its tab shows. */
public class AppInfoBaseView extends RelativeLayout {

    View rootView;

    public AppInfoBaseView(Context context) {
        super(context);
    }

    /** The page's tab was selected. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
