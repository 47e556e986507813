/*
 * Wraps a PinSwitchButton with a title into one list row, inflated into itself, whose title comes
 * from the rce_swb_list_item styled attribute. The public methods pass straight through to the
 * inner switch.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

public class PinListItemSwitchButton extends LinearLayout {

    private PinSwitchButton switchButton;

    public PinListItemSwitchButton(Context context) {
        super(context);
        // With no attribute set the title text is whatever the inflated layout gives it.
        initView(null);
    }

    public PinListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below search them.
        inflate(this.getContext(), R.layout.rce_pin_switch_button_list_item, this);
        switchButton = (PinSwitchButton) findViewById(R.id.switch_button);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        if (attrs != null) {
            // Read only when the view is created from XML; recycle returns the TypedArray to the
            // framework and must come after the last read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.rce_swb_list_item);
            CharSequence title = typedArray.getText(R.styleable.rce_swb_list_item_swb_list_item_title);
            tvTitle.setText(title);
            typedArray.recycle();
        }
    }

    public void setSwitchButtonChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean on ){
        switchButton.setChecked(on);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    /**
     * Passed to the inner switch's own setCheckedImmediately, unlike setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        switchButton.setCheckedImmediately(checked);
    }
}
