package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A LinearLayout that scrolls its content along a started Scroller, a step on each frame, so that
 * a caller can move the content smoothly (for example above the soft keyboard).
 */
public class SmoothScrollLinearLayout extends LinearLayout {

    private Scroller scroller;

    public SmoothScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The scroll follows the given Scroller from the next draw on; the caller invalidates.
     */
    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
