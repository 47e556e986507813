/*
 * Holds the dialog's views, all set once in the constructor and never replaced; the progress
 * handlers reach them through the getters to switch between the progress view and the buttons.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of the upgrade dialog (layout plugin_emm_new_app_dialog_layout) and its progress view. */
public class AppUpgradeDialogViewVO {
    private final View dialogView;
    private final RelativeLayout rlRoot;
    private final ImageView ivIcon;
    private final TextView tvTitle;
    /**
     * Typed as View so any handler's progress view fits; the base handler sets its visibility on
     * begin and finish, so it must be non-null whenever those run.
     */
    private final View progressBar;
    private final TextView tvMsg;
    /**
     * The left and right buttons are hidden when a download begins and shown again with new text
     * and listeners when it ends.
     */
    private final Button leftBtn;
    private final Button rightBtn;
    /**
     * Hidden when a download begins; the finish step does not show it again.
     */
    private final Button centerBtn;

    /**
     * Arguments are stored without checks, in the order of the fields.
     */
    public AppUpgradeDialogViewVO(View dialogView, RelativeLayout rlRoot, ImageView ivIcon, TextView tvTitle,
                                  View progressBar, TextView tvMsg, Button leftBtn, Button rightBtn, Button centerBtn) {
        this.dialogView = dialogView;
        this.rlRoot = rlRoot;
        this.ivIcon = ivIcon;
        this.tvTitle = tvTitle;
        this.progressBar = progressBar;
        this.tvMsg = tvMsg;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
        this.centerBtn = centerBtn;
    }

    public View getDialogView() {
        return dialogView;
    }

    public RelativeLayout getRlRoot() {
        return rlRoot;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public View getProgressBar() {
        return progressBar;
    }

    public TextView getTvMsg() {
        return tvMsg;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public Button getCenterBtn() {
        return centerBtn;
    }
}
