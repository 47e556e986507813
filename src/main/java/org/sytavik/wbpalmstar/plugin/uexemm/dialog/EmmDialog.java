/*
 * Builds the plugin's blocking dialogs for startup and network failures, forced exit, data-erase
 * progress, upgrade prompts and signature errors, and shows them on the UI thread. Most entry
 * points act only when handed an Activity and post their dialog through runOnUiThread, while
 * signatureError posts to the main Looper. Exit buttons either kill the process or ask EMMAgent to
 * finish a widget, depending on the widget type. The upgrade prompt delegates its buttons to
 * NewAppButtonClick, and the erase dialog sits in a static field so a later dismissEraseDataDialog
 * call can close it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.CircleGradualProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.CircleProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.ProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.RollProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.StraightProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EmmDialog {

	/**
	 * Network-error variant: errorType 0 with the network error text and no handler, so the second
	 * button only closes the dialog.
	 */
	public static void showMAMFail(Context context, EMMWWidgetData wData) {
		showMAMFail(context, wData, 0, EUExUtil.getString("plugin_uexemm_network_error_msg"), null, false);
	}

    /**
     * Startup-failure variant: errorType 1 turns the second button into a retry that re-runs
     * widgetStartup with the given handler and isErrorAutoLogin flag.
     */
    public static void showMAMFail(Context context, String errMsg, EUExEMM.EMMHandler handler, EMMWWidgetData wData, boolean isErrorAutoLogin) {
        showMAMFail(context, wData, 1, errMsg, handler, isErrorAutoLogin);
	}

    /**
     * Does nothing unless context is an Activity, since it relies on runOnUiThread. errorType 0
     * gives the network-error title with a continue button, and any other value gives the warning
     * title with a retry button; the dialog is not cancelable, so one of the two buttons must be
     * pressed.
     */
    private static void showMAMFail(final Context context, final EMMWWidgetData wData, final int errorType, final String errMsg, final EUExEMM.EMMHandler handler, final boolean isErrorAutoLogin){
		if(context instanceof Activity){
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					String exitStr = "";
					String continueStr = "";
					String titleStr = "";
					// Type 0 is handled as the host app, whose exit kills the process; any other
					// type is exited through EMMAgent.finishWidget with its m_appId.
					if (wData.m_wgtType == 0){
						exitStr = EUExUtil.getString("plugin_uexemm_exit_app");
					} else {
						exitStr = EUExUtil.getString("plugin_uexemm_exit_sub_app");
					}
					if (errorType == 0) {
						continueStr = EUExUtil.getString("plugin_uexemm_continue");
						titleStr = EUExUtil.getString("plugin_uexemm_network_error_title");
					} else {
						continueStr = EUExUtil.getString("plugin_uexemm_retry");
                        titleStr = EUExUtil.getString("plugin_uexemm_warning_title");
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// A null or empty errMsg falls back to the generic MAM failure text, and
					// showMsg keeps the shown text so the exit listener passes the same message to
					// finishWidget.
					String msg = TextUtils.isEmpty(errMsg) ? EUExUtil.getString("plugin_uexemm_mamfail_msg") : errMsg;
					final String showMsg = msg;
					builder.setMessage(msg);
					builder.setTitle(titleStr);
					builder.setCancelable(false);
					builder.setPositiveButton(exitStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (wData.m_wgtType == 0) {
								android.os.Process.killProcess(android.os.Process.myPid());
							} else {
                                EMMAgent.getInstance().finishWidget(showMsg, wData.m_appId);
							}
						}
					});
					builder.setNegativeButton(continueStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only errorType 1 retries; for errorType 0 the dialog just closes.
							if (1 == errorType) {
                                EMMAgent.getInstance().widgetStartup(context, wData, handler, isErrorAutoLogin, null);
							}
						}
					});
					builder.show();
				}
			});
		}
	}
     

	public static void showExitAppDialog(Context context, EMMWWidgetData wData, String errorMsg) {
		showExitAppDialog(context, wData, errorMsg, "");
	}
	
	/**
	 * A non-empty replceVerUrl adds a second button that opens that URL with ACTION_VIEW; the
	 * three-argument overload passes an empty string, so only the exit button appears. Nothing is
	 * shown if mContext is not an Activity.
	 */
	public static void showExitAppDialog(final Context mContext, final EMMWWidgetData data, final String errorMsg, final String replceVerUrl) {
		if(mContext instanceof Activity){
			final Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
                public void run() {
                    String exitStr = "";
                    if (data.m_wgtType == 0) {
                        exitStr = EUExUtil.getString("plugin_uexemm_exit_app");
                    } else {
                        exitStr = EUExUtil.getString("plugin_uexemm_exit_sub_app");
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // No title is set; errorMsg is both the shown text and, for widgets, the
                    // message handed to finishWidget.
                    builder.setMessage(errorMsg);
                    builder.setCancelable(false);
                    builder.setPositiveButton(exitStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (data.m_wgtType == 0) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } else {
                                EMMAgent.getInstance().finishWidget(errorMsg, data.m_appId);
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(replceVerUrl)) {
                        builder.setNegativeButton(EUExUtil.getString("plugin_uexemm_goto_replce_ver"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // If no installed app handles the parsed URI, startActivity throws
                                // ActivityNotFoundException.
                                intent.setData(Uri.parse(replceVerUrl));
                                mContext.startActivity(intent);
                                builder.show();
                            }
                        });
                    }
                    builder.show();
                }

			});
		}
	}
	
	/**
	 * Static so the argument-less dismissEraseDataDialog can reach the dialog made by
	 * showEraseDataDialog; only one is tracked, and a second show replaces the reference.
	 */
	private static ProgressDialog eraseDataDialog ;

	/**
	 * The field is assigned inside the posted runnable, so a dismiss call that runs before that
	 * runnable finds nothing to close.
	 */
	public static void showEraseDataDialog(final Context mContext, final String text) {
		if(mContext instanceof Activity){
			final Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
                public void run() {
                    eraseDataDialog = new ProgressDialog(mContext);
                    eraseDataDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    eraseDataDialog.setCancelable(false);
                    eraseDataDialog.setMessage(text);
                    eraseDataDialog.show();
                }
			});
		}
	}

	/**
	 * Does nothing when no dialog is showing; clearing the reference makes a repeated call a
	 * no-op.
	 */
	public static void dismissEraseDataDialog() {
		if (eraseDataDialog != null && eraseDataDialog.isShowing())
		{
			eraseDataDialog.dismiss();
			eraseDataDialog=null;
		}
	}

	/**
	 * Builds the upgrade prompt from emmStatus; forceUpdate "true" relabels the second button as
	 * exit. Both buttons get a NewAppButtonClick, id 0 for update and 1 for later or exit, sharing
	 * the thread and dialog so the later button can wake the waiting EMMThread.
	 */
	public static void showNewAppDialog(final Context mContext,
			final EMMStartReportResVO emmStatus,final EMMThread mEMMThread,final EMMWWidgetData mCurWData) {
		if(mContext instanceof Activity){
			final Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					String message = emmStatus.updateHints;
					// Because of trim(), a whitespace-only hint such as "  " also falls back to
					// the default prompt.
					if (message == null || message.trim().length() == 0) {
						message =  EUExUtil.getString("plugin_uexemm_new_app_default_prompt");
					}
					String updateText = EUExUtil.getString("plugin_uexemm_update_now");
					String cancelText = EUExUtil.getString("plugin_uexemm_update_later");
					if ("true".equals(emmStatus.forceUpdate)) {
						cancelText = EUExUtil.getString("plugin_uexemm_exit_app");
					}
										
					EMMUtils.AppInfo appInfo = EMMUtils.getAppInfo(mContext);
					
					//设置下载进度条样式
					ProgressBarHandler progressBarHandler = null;
					// Style 0 is straight, 1 circle, 2 roll and 3 gradual circle; any other value
					// leaves progressBarHandler null when it is passed to AppUpgradeDialog.
					switch (EMMAgent.UPGRADE_PROGRESS_STYLE) {
					case 0:
						progressBarHandler = new StraightProgressBarHandler();
						break;
					case 1:
						progressBarHandler = new CircleProgressBarHandler();
						break;
					case 2:
						progressBarHandler = new RollProgressBarHandler();
						break;
					case 3:
	                    progressBarHandler = new CircleGradualProgressBarHandler();
	                    break;
					}
					
					AppUpgradeDialog downloadPkgHint = new AppUpgradeDialog(mContext, progressBarHandler);
					downloadPkgHint.setIcon(appInfo.appIcon);
					downloadPkgHint.setTitle(appInfo.appName);
					downloadPkgHint.setMsg(message);
					downloadPkgHint.setRightButtonText(updateText);
					downloadPkgHint.setRightButtonOnClickListener(new NewAppButtonClick(0, mContext, mCurWData, emmStatus, mEMMThread, downloadPkgHint));
					downloadPkgHint.setLeftButtonText(cancelText);
					downloadPkgHint.setLeftButtonOnClickListener(new NewAppButtonClick(1, mContext, mCurWData, emmStatus, mEMMThread, downloadPkgHint));
					downloadPkgHint.show();
				}
			});
		}

	}

    /*
    * 校验签名错误，强制退出应用
    * */
    public static void signatureError(final Context context) {
        // Posted through a main-Looper Handler instead of runOnUiThread, so the caller need not be
        // on the UI thread and context is not checked for being an Activity; the single button
        // kills the process.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(EUExUtil.getString("plugin_uexemm_warning_title"));
                builder.setMessage(EUExUtil.getString("plugin_uexemm_app_sign_error_msg"));
                builder.setCancelable(false);
                builder.setPositiveButton(EUExUtil.getString("plugin_uexemm_exit_app"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

}
