package org.sytavik.wbpalmstar.plugin.uexappstoremgr.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;

/** The store's dialogs. */
public class DialogView {

    /** A waiting dialog with the message; the caller shows it. */
    public static Dialog showLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Tells that the app can't be used now; closing the message closes the app. */
    public static void showDialog(Context context, String message, final String appId) {
        new AlertDialog.Builder(context).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (EUExAppStoreMgr.getInstance() != null) {
                            EUExAppStoreMgr.getInstance().cbToFinishWidget(appId);
                        }
                    }
                }).show();
    }
}
