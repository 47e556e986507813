/*
 * An ImageView that never consumes touch events.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 不响应触摸事件的 ImageView
 */

public class ImageViewUnClickable extends ImageView {
    public ImageViewUnClickable(Context context) {
        super(context);
    }

    public ImageViewUnClickable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewUnClickable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the touch as unhandled, so the event passes on to the parent
        // view, which can react to taps over the image.
        return false;
    }
}
