/*
 * Checks the server for a newer app version, caches the answer in static fields, and either hands
 * it to the caller or forces an upgrade. checkUpdate sends the installed version code through
 * ThemeTask. A result with force-upgrade 0 goes to the callback; any other value opens a
 * non-cancelable dialog whose button starts UpdateService. Download progress comes back through an
 * UpdateProgressListener and is turned into Handler messages. The handler then updates a loading
 * dialog, dismisses it on success, or offers only an exit on error.
 */
package cn.rongcloud.rce.update;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

/**
 * 更新app
 */
public class UpdateApp {
    /**
     * Result of the first successful version query; once set, later checkUpdate calls reuse it and
     * make no request.
     */
    private static AppVersionInfo appVersionInfo;
    /**
     * Context used by the handler and the dialogs; checkUpdate sets it only when it makes a
     * request, and it is cleared to null when a download finishes.
     */
    private static Context context;
    public static final String NEW_LINE_CONST = "\n";

    /**
     * Progress dialog created when the user taps update; the handler reads it for UPDATE and DONE
     * messages.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Message codes sent to the handler, one for each UpdateProgressListener method.
     */
    private static final int START = 0;
    private static final int UPDATE = 1;
    private static final int DONE = 2;
    private static final int ERROR = 3;

    /**
     * Dialog work runs on the looper of the thread that first loaded this class, whatever thread
     * reports download progress.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // START carries no data and changes nothing, because the dialog already shows 0
                // when it is created.
                case START:
                    break;
                case UPDATE:
                    // arg1 holds the rate: a rate of 42 is formatted into rce_updating_txt, and
                    // the rce_updating_rate text is appended.
                    loadingDialog.updateDetailLabel(String.format(context.getString(R.string.rce_updating_txt), msg.arg1)
                            + context.getString(R.string.rce_updating_rate));
                    break;
                case DONE:
                    loadingDialog.dismiss();

                    context = null;
                    break;
                case ERROR:
                    // On failure the user can only confirm: the dialog cannot be cancelled, and
                    // confirming ends the app.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.update_app_error)
                            .setMessage(R.string.update_app_exit)
                            .setPositiveButton(R.string.rce_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Cancels the notification with id 1 so it does not stay
                                    // visible after the process is killed.
                                    manager.cancel(1);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    break;
            }

            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Reports version info to callback, or, when an upgrade is forced, shows a blocking update
     * prompt instead; callback may be null.
     */
    public static void checkUpdate(Context context, final Callback<AppVersionInfo> callback) {

        // A cached result goes straight to the callback, whatever its force-upgrade value, and no
        // dialog is shown.
        if (appVersionInfo != null) {
            if (callback != null) {
                callback.onSuccess(appVersionInfo);
            }
        } else {
            UpdateApp.context = context;
            ThemeTask.getInstance().getAppVersion(Utils.getVersionCode(UpdateApp.context), new SimpleResultCallback<AppVersionInfo>() {
                @Override
                public void onSuccessOnUiThread(AppVersionInfo data) {
                    appVersionInfo = data;
                    // 0 means the upgrade is optional and the data goes to the callback; any other
                    // value means it is forced, so the callback is never called and only the
                    // dialog below appears.
                    if (appVersionInfo.getForceUpgrade() == 0) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(UpdateApp.context).create();
                        // The dialog is shown before its window content is replaced, since
                        // AlertDialog installs its own layout when first shown and would overwrite
                        // an earlier setContentView.
                        alertDialog.show();
                        alertDialog.setCancelable(false);
                        alertDialog.getWindow().setContentView(R.layout.update_dialog);
                        TextView textView = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_release_note);
                        TextView textTitle = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_update_title);
                        // The title is built by formatting the reported version name into
                        // rce_update_introduction.
                        textTitle.setText(String.format(UpdateApp.context.getString(R.string.rce_update_introduction), appVersionInfo.getVersionName()));
                        textView.setText(appVersionInfo.getReleaseNote() + NEW_LINE_CONST);

                        alertDialog.getWindow().findViewById(R.id.dialog_update).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts downloading the reported URL; the listener registered
                                // next turns each progress callback into a handler message.
                                UpdateService.Builder.create(appVersionInfo.getDownloadUrl()).build(UpdateApp.context);
                                UpdateService.setUpdateProgressListener(new UpdateProgressListener() {
                                    @Override
                                    public void start() {
                                        Message message = Message.obtain();
                                        message.what = START;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void update(int rate) {
                                        Message message = Message.obtain();
                                        message.what = UPDATE;
                                        message.arg1 = rate;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void success() {
                                        Message message = Message.obtain();
                                        message.what = DONE;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void error() {
                                        Message message = Message.obtain();
                                        message.what = ERROR;
                                        handler.sendMessage(message);
                                    }
                                });
                                // A non-cancellable progress dialog starts at 0 and replaces the
                                // prompt, so the user can only wait for the download to succeed or
                                // fail.
                                loadingDialog = LoadingDialog.create(UpdateApp.context).setCancellable(false)
                                        .setDetailLabel(String.format(UpdateApp.context.getString(R.string.rce_updating_txt), 0) + UpdateApp.context.getString(R.string.rce_updating_rate));
                                loadingDialog.show();
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }
}
