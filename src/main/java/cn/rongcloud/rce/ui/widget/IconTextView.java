/*
 * Combines an icon above or beside a text in an inflated layout, configured from the XML
 * attributes itv_icon, itv_text and itv_enabled. The overridden setEnabled swaps the icon's
 * enabled state and switches the text between the normal and disabled colors. Without attributes,
 * the icon and text come from the layout as inflated.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 支持icon和text的控件，建议使用时将宽度设置为wrap content，将控件重心设置为水平居中
 */
public class IconTextView extends LinearLayout {

    private ImageView itvIcon;
    private TextView itvText;

    public IconTextView(Context context) {
        super(context);
        initView(null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * 初始化view
     */
    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.rce_icon_text_view_item, this);
        itvIcon = (ImageView) findViewById(R.id.iv_itv_icon);
        itvText = (TextView) findViewById(R.id.tv_itv_text);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextView);
            Drawable drawable = a.getDrawable(R.styleable.IconTextView_itv_icon);
            String text = a.getString(R.styleable.IconTextView_itv_text);
            boolean enabled = a.getBoolean(R.styleable.IconTextView_itv_enabled, true);
            // The enabled flag defaults to true, and setEnabled is called only for false, so an
            // enabled view keeps the text color defined in the layout.
            if (!enabled) {
                setEnabled(enabled);
            }
            itvIcon.setImageDrawable(drawable);
            itvText.setText(text);
            // Recycled only after all attribute values have been read.
            a.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the icon's enabled state and the text color change; the layout's own enabled flag
        // is left as it was.
        itvIcon.setEnabled(enabled);
        if (enabled) {
            itvText.setTextColor(getResources().getColor(R.color.color_normal_text));
        } else {
            itvText.setTextColor(getResources().getColor(R.color.color_text_operation_disable));
        }
    }
}
