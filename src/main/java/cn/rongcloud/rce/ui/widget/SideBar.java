/*
 * Draws a fixed column of 27 index letters, each in an equal slice of the view's height, and maps
 * touch positions to those slices. The touched index is kept in chosen. onDraw reads it for the
 * highlight colour, and a lifted or cancelled touch resets it to -1.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.rongcloud.rce.R;

/**
 * A vertical index bar of "#" and the letters A to Z. Touching or sliding over it tells the
 * listener each letter that comes under the finger; the touched letter is drawn highlighted.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is touched; otherwise an index into LETTERS.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a height of 540 px each letter gets a 20 px slice.
        float letterHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen ? R.color.color_primary : R.color.color_gray_text));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Baseline: the slice top plus half of the slice and half the text size, which roughly
            // centers the glyph vertically in its slice.
            float y = letterHeight * i + (letterHeight + paint.getTextSize()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            invalidate();
            return true;
        }
        // Scales the touch height to a slice: y = 45 of 540 gives 45 / 540 * 27 = 2.25, truncated
        // to 2, which is "B".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A finger slid past either end of the bar picks no letter.
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            // The listener fires only when the letter changes, not on every move within one slice.
            chosen = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Consuming every event keeps the move events of this gesture coming to the bar.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
