/*
 * Bound to one app and its two views: each broadcast about another app is dropped, and otherwise
 * the stored progress is shown, or the install-complete text once the app is installed.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.BroadcastReciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppLocalDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

/** Shows the detail screen's app's download on its progress bar: the percent, then "installed". */
public class DownloadStateAppInfoReceiver extends BroadcastReceiver {

    private final AppBean mAppBean;
    private final ProgressBar mProgress;
    private final TextView mText;

    public DownloadStateAppInfoReceiver(Context context, AppBean appBean, ProgressBar progress, TextView text) {
        mAppBean = appBean;
        mProgress = progress;
        mText = text;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is compared in string form with the extra; broadcasts without the extra, or for
        // other apps, change nothing.
        if (!String.valueOf(mAppBean.getAppId()).equals(intent.getStringExtra("plugin_appstore_notify_download_status_appId"))) {
            return;
        }
        // Progress comes from the local store rather than from the intent.
        int progress = AppLocalDataManager.getProgress(context, mAppBean.getAppId());
        mProgress.setProgress(progress);
        if (AppUtils.isAppInstalled(context, mAppBean)) {
            mText.setText(EUExUtil.getString("plugin_appstore_install_complete"));
            // Once installed, the bar stops taking clicks.
            mProgress.setClickable(false);
        } else {
            mText.setText(progress + "%");
        }
    }
}
