/*
 * Builds a modal progress dialog in code, with no layout file. create() constructs it, the chained
 * setters adjust it, and show() and dismiss() drive the wrapped Dialog, which is the only state
 * besides the label.
 */
package cn.rongcloud.rce.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "working" dialog: a spinner with an optional line of text below it.
 */
public class LoadingDialog {
    private final Dialog dialog;
    private final TextView detailLabel;

    private LoadingDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 24 dp in pixels; at density 2.0 this is 48 px on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.argb(0xcc, 0x33, 0x33, 0x33));
        content.addView(new ProgressBar(context));
        detailLabel = new TextView(context);
        detailLabel.setTextColor(Color.WHITE);
        detailLabel.setGravity(Gravity.CENTER);
        detailLabel.setVisibility(TextView.GONE);
        content.addView(detailLabel);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            // A clear window background leaves only the translucent gray box visible around the
            // spinner.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside never close it; the back key still does unless setCancellable(false) is
        // called.
        dialog.setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public LoadingDialog setDetailLabel(String label) {
        updateDetailLabel(label);
        return this;
    }

    public void updateDetailLabel(String label) {
        detailLabel.setText(label);
        // A null or empty label hides the line, so the spinner stays centered alone.
        detailLabel.setVisibility(label == null || label.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }

    public LoadingDialog show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Calling this while the dialog is hidden or already dismissed does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
