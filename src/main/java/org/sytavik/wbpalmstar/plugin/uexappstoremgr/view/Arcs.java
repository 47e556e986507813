/*
 * Draws a ring segment clockwise from the top, covering progress percent of the circle. It redraws
 * whenever the progress or the pause flag is set.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An app's download progress over its icon: an arc, grey while paused. */
public class Arcs extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private boolean mPause;

    public Arcs(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public boolean getPause() {
        return mPause;
    }

    public void setPause(boolean pause) {
        mPause = pause;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mPause ? Color.GRAY : Color.rgb(0x1E, 0x88, 0xE5));
        // The oval is inset by 4 px so the 6 px stroke, which is centred on the oval's edge, is
        // not clipped at the view's sides.
        RectF oval = new RectF(4, 4, getWidth() - 4, getHeight() - 4);
        // The sweep is progress × 3.6 degrees, so 25 gives 90. Progress is not clamped, so any
        // value of 100 or more draws a full ring.
        canvas.drawArc(oval, -90, mProgress * 360f / 100, false, mPaint);
    }
}
