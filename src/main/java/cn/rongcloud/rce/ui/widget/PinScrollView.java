/*
 * Reports scroll position to a listener on every touch event and, after the finger lifts, keeps
 * polling through a Handler so fling movement is still reported. The poll runs until two reads in
 * a row match.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PinScrollView extends ScrollView {

    private int lastScrollY;
    private OnScrollListener onScrollListener;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that built the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            // Reschedules itself every 5 ms while the position moves; for example after a lift at
            // 300 it may read 350, then 420, then 420 again and stop.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            // The last, unchanged position is still reported, so the listener sees where the
            // scroll settled.
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };


    public PinScrollView(Context context) {
        this(context, null);
    }

    public PinScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // lastScrollY is updated here only when a listener is set; otherwise the poll's first
            // read is compared with an older value.
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            handler.sendMessageDelayed(handler.obtainMessage(), 5);
        }
        return super.onTouchEvent(ev);
    }
}
