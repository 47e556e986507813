package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.rongcloud.rce.R;

/**
 * The list row with a title and a switch that the settings screens use: a PinListItemSwitchButton
 * whose switch also takes a click listener and follows the row's clickable state.
 */
public class ListItemSwitchButton extends PinListItemSwitchButton {

    private final PinSwitchButton switchButton;

    public ListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchButton = (PinSwitchButton) findViewById(R.id.switch_button);
    }

    /**
     * The listener runs after a tap has toggled the switch, so isChecked() gives the new state.
     * Changes made from code (setChecked, setCheckedImmediately) do not call it.
     */
    public void setSwitchButtonClickListener(OnClickListener listener) {
        switchButton.setOnClickListener(listener);
    }

    /**
     * An unclickable row also keeps taps from toggling its switch.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        switchButton.setClickable(clickable);
    }
}
