/*
 * Shows an AlertDialog with a content text and positive and negative buttons taken from a custom
 * layout. The constructors chain from four arguments down to two, storing the texts, which
 * onCreate applies only when they are non-empty, so otherwise the layout's own texts remain.
 * Either button runs its optional listener and then dismisses the dialog. Listeners are read at
 * click time, so they may be set at any point before a tap.
 */
package cn.rongcloud.rce.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 带有确认和取消按钮的通用Dialog
 */
public class GeneralDialog extends AlertDialog {

    private String dialogContent;
    private String positiveText;
    private String negativeText;
    private Context context;
    private TextView tvContent;
    private TextView tvPositive;
    private TextView tvNegative;
    private OnPositiveClickListener positiveClickListener;
    private OnNegativeClickListener negativeClickListener;

    /**
     * Each wider constructor delegates to the next narrower one and then sets its own extra text,
     * so all fields are filled before onCreate runs.
     */
    public GeneralDialog(Context context, String dialogContent, String positiveText, String negativeText) {
        this(context, dialogContent, positiveText);
        this.negativeText = negativeText;
    }

    public GeneralDialog(Context context, String dialogContent, String positiveText) {
        this(context, dialogContent);
        this.positiveText = positiveText;
    }

    public GeneralDialog(Context context, String dialogContent) {
        super(context);
        this.context = context;
        this.dialogContent = dialogContent;
    }

    /**
     * 设置确定按钮点击事件监听
     */
    public void setPositiveClickListener(OnPositiveClickListener listener) {
        this.positiveClickListener = listener;
    }

    /**
     * 设置取消按钮点击事件监听
     */
    public void setNegativeClickListener(OnNegativeClickListener listener) {
        this.negativeClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_general_dialog);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvPositive = (TextView) findViewById(R.id.tv_positive);
        tvNegative = (TextView) findViewById(R.id.tv_negative);
        // TextUtils.isEmpty treats both null and the empty string as empty, so either keeps the
        // layout's default text.
        if (!TextUtils.isEmpty(dialogContent)) {
            tvContent.setText(dialogContent);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            tvPositive.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            tvNegative.setText(negativeText);
        }
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and the dialog is dismissed afterwards even when no
                // listener is set.
                if (positiveClickListener != null) {
                    positiveClickListener.onPositiveClick();
                }
                GeneralDialog.this.dismiss();
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onNegativeClick();
                }
                GeneralDialog.this.dismiss();
            }
        });
    }

    /**
     * 对话框确认事件的回调接口
     */
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    /**
     * 对话框取消事件的回调接口
     */
    public interface OnNegativeClickListener {
        void onNegativeClick();
    }
}
