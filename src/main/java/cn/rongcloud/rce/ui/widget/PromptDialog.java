package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * A GeneralDialog with an optional title: each button tells the OnPromptButtonClickedListener and
 * then dismisses the dialog. The setters must be called before show(), because onCreate reads them
 * once.
 */
public class PromptDialog extends GeneralDialog {

    private String title;
    private Integer positiveTextColor;
    private boolean cancelDisabled;
    private OnPromptButtonClickedListener promptButtonClickedListener;

    public static PromptDialog newInstance(Context context, String message) {
        return new PromptDialog(context, null, message, null);
    }

    public static PromptDialog newInstance(Context context, String title, String message) {
        return new PromptDialog(context, title, message, null);
    }

    /**
     * A null or empty title shows none; a null or empty positive text keeps the layout's label.
     */
    public static PromptDialog newInstance(Context context, String title, String message, String positiveText) {
        return new PromptDialog(context, title, message, positiveText);
    }

    protected PromptDialog(Context context, String title, String message, String positiveText) {
        super(context, message, positiveText);
        this.title = title;
        setPositiveClickListener(new OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                if (promptButtonClickedListener != null) {
                    promptButtonClickedListener.onPositiveButtonClicked();
                }
            }
        });
        setNegativeClickListener(new OnNegativeClickListener() {
            @Override
            public void onNegativeClick() {
                if (promptButtonClickedListener != null) {
                    promptButtonClickedListener.onNegativeButtonClicked();
                }
            }
        });
    }

    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.promptButtonClickedListener = listener;
        return this;
    }

    public void setPositiveTextColor(int color) {
        this.positiveTextColor = color;
    }

    /**
     * Hides the negative button, so the positive one is the only button left.
     */
    public void disableCancel() {
        this.cancelDisabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        if (positiveTextColor != null) {
            ((TextView) findViewById(R.id.tv_positive)).setTextColor(positiveTextColor);
        }
        if (cancelDisabled) {
            findViewById(R.id.tv_negative).setVisibility(View.GONE);
        }
    }

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
