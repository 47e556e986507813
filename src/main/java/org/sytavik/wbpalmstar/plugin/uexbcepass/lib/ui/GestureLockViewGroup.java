package org.sytavik.wbpalmstar.plugin.uexbcepass.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture grid: nine nodes, numbered 1 to 9 row by row, that one touch path draws across. A node
 * is chosen when the finger comes within its circle and each node is chosen once; when the finger
 * lifts, the listener gets the chosen nodes in order. With the trace hidden the chosen nodes and the
 * path are not drawn.
 */
public class GestureLockViewGroup extends View {

    public interface OnGestureLockViewListener {
        /** A node was chosen. */
        void onBlockSelected(int cId);

        /** Whether the drawn gesture matched (for a grid that holds an answer). */
        void onGestureEvent(boolean matched);

        /** Too many unmatched tries (for a grid that holds an answer). */
        void onUnmatchedExceedBoundary();

        /** The finger lifted: the nodes chosen, in order. */
        void onLastChoose(List<Integer> choose);
    }

    private static final int SIZE = 3;

    private final List<Integer> chosen = new ArrayList<Integer>();
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGestureLockViewListener listener;
    private boolean hideTrace;
    private float fingerX;
    private float fingerY;

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setColor(Color.rgb(0x00, 0x99, 0xFF));
        pathPaint.setStrokeWidth(8);
    }

    /** true hides the path and the chosen nodes (a traceless gesture). */
    public void setTrace(boolean hide) {
        hideTrace = hide;
        invalidate();
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    private float cellWidth() {
        return getWidth() / (float) SIZE;
    }

    private float cellHeight() {
        return getHeight() / (float) SIZE;
    }

    private float centerX(int node) {
        return ((node - 1) % SIZE + 0.5f) * cellWidth();
    }

    private float centerY(int node) {
        return ((node - 1) / SIZE + 0.5f) * cellHeight();
    }

    private float radius() {
        return Math.min(cellWidth(), cellHeight()) / 3;
    }

    /** The node whose circle holds the point, or 0. */
    private int nodeAt(float x, float y) {
        for (int node = 1; node <= SIZE * SIZE; node++) {
            float dx = x - centerX(node);
            float dy = y - centerY(node);
            if (dx * dx + dy * dy <= radius() * radius()) {
                return node;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                chosen.clear();
                // fall through: the first point may already choose a node
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(fingerX, fingerY);
                if (node != 0 && !chosen.contains(node)) {
                    chosen.add(node);
                    if (listener != null) {
                        listener.onBlockSelected(node);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                List<Integer> choose = new ArrayList<Integer>(chosen);
                chosen.clear();
                if (listener != null && !choose.isEmpty()) {
                    listener.onLastChoose(choose);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                chosen.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int node = 1; node <= SIZE * SIZE; node++) {
            boolean shown = !hideTrace && chosen.contains(node);
            nodePaint.setColor(shown ? Color.rgb(0x00, 0x99, 0xFF) : Color.rgb(0xCC, 0xCC, 0xCC));
            canvas.drawCircle(centerX(node), centerY(node), radius(), nodePaint);
        }
        if (hideTrace || chosen.isEmpty()) {
            return;
        }
        for (int i = 1; i < chosen.size(); i++) {
            canvas.drawLine(centerX(chosen.get(i - 1)), centerY(chosen.get(i - 1)),
                    centerX(chosen.get(i)), centerY(chosen.get(i)), pathPaint);
        }
        int last = chosen.get(chosen.size() - 1);
        canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, pathPaint);
    }
}
