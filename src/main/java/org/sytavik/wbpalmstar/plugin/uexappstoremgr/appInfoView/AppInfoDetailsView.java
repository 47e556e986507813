/*
 * Builds a vertical list with one text row per detail and hands it to the base page as rootView,
 * which is what the tab shows. The list is not added to this view itself.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

/** The details tab: the app's description, version, size, maker and update time. */
public class AppInfoDetailsView extends AppInfoBaseView {

    public AppInfoDetailsView(Context context, AppBean app) {
        super(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        // The array order is the row order, and each label is the text EUExUtil gives for its key
        // followed by a space. The size gets an "M" added to whatever getAppSize returns, so 12
        // shows as "... 12M".
        String[] lines = {app.getAppDiscription(),
                EUExUtil.getString("plugin_appstore_version") + " " + app.getCurVersion(),
                EUExUtil.getString("plugin_appstore_size") + " " + app.getAppSize() + "M",
                EUExUtil.getString("plugin_appstore_creator") + " " + app.getAppCreator(),
                EUExUtil.getString("plugin_appstore_update_time") + " " + app.getUpdateTime()};
        for (String line : lines) {
            TextView text = new TextView(context);
            text.setText(line);
            text.setPadding(24, 12, 24, 12);
            page.addView(text);
        }
        // The rows end up only in rootView, so whoever shows the tab must display rootView, not
        // this view.
        rootView = page;
    }
}
