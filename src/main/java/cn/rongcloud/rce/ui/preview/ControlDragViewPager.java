package cn.rongcloud.rce.ui.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager over a fixed range of slots of which only a middle part is filled: a drag past the
 * lowest or highest filled slot is not followed.
 */
public class ControlDragViewPager extends ViewPager {
    private int realLeftPosition = 0;
    private int realRightPosition = Integer.MAX_VALUE;
    private float downX;

    public ControlDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The lowest filled slot; start is the slot the pager opened on. */
    public void setRealLeftPosition(int position, int start) {
        realLeftPosition = Math.min(position, start);
    }

    /** The highest filled slot; start is the slot the pager opened on. */
    public void setRealRightPosition(int position, int start) {
        realRightPosition = Math.max(position, start);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isDragOutOfRange(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isDragOutOfRange(ev) && super.onTouchEvent(ev);
    }

    private boolean isDragOutOfRange(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        float dx = ev.getX() - downX;
        return (dx > 0 && getCurrentItem() <= realLeftPosition) || (dx < 0 && getCurrentItem() >= realRightPosition);
    }
}
