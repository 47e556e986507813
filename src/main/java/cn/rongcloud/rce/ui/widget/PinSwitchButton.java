package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The switch of a list row. setChecked slides the thumb over; setCheckedImmediately puts it on the
 * new side at once. Both report a change of state to the checked-change listener.
 */
public class PinSwitchButton extends SwitchCompat {

    public PinSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // Ends the thumb's slide and the drawables' state transitions straight away.
        jumpDrawablesToCurrentState();
    }
}
