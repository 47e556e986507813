package cn.rongcloud.rce.ui.widget;

import android.content.Context;

import cn.rongcloud.rce.R;

/**
 * Tells the user that the selection holds messages that cannot be forwarded (voice messages, and
 * messages whose sending failed or was cancelled); its one button closes it.
 */
public class CannotForwardMessageDialog extends PromptDialog {

    public CannotForwardMessageDialog(Context context) {
        super(context, null, context.getString(R.string.rce_cannot_forward_message), null);
        disableCancel();
    }
}
