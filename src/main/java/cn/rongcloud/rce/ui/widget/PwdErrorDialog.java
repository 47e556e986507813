/*
 * Shows a password-error dialog with a message and two text buttons from a custom layout. Callers
 * set the title text, left-button text and listener before the first show, because onCreate reads
 * them once; each button calls the listener and then closes the dialog.
 */
package cn.rongcloud.rce.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

public class PwdErrorDialog extends AlertDialog {

    private OnButtonClickedListener buttonClickedListener;
    private TextView tips;
    private TextView iKnow;
    private TextView findPwd;
    private String title;
    private String leftTip;
    private Context context;

    public PwdErrorDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PwdErrorDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected PwdErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_dialog_error_pwd);
        tips = (TextView) findViewById(R.id.rce_pwd_errors);
        iKnow = (TextView) findViewById(R.id.rce_pwd_know);
        findPwd = (TextView) findViewById(R.id.rce_pwd_find);
        // Null title or left tip here gives an empty label, since TextView shows null as empty
        // text.
        tips.setText(getTitle());
        iKnow.setText(getLeftTip());

        // The left "know" button maps to the negative callback and the find-password button to the
        // positive one.
        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickedListener != null) {
                    buttonClickedListener.onNegativeButtonClicked();
                }
                // Dismisses even without a listener, so either button always closes the dialog.
                PwdErrorDialog.this.dismiss();
            }
        });

        findPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickedListener != null) {
                    buttonClickedListener.onPositiveButtonClicked();
                }
                PwdErrorDialog.this.dismiss();
            }
        });
    }

    public interface OnButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overloads the dialog's CharSequence setTitle for String arguments; it only stores the text
     * for the message view and does not set the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeftTip() {
        return leftTip;
    }

    public void setLeftTip(String leftTip) {
        this.leftTip = leftTip;
    }


    public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }
}
