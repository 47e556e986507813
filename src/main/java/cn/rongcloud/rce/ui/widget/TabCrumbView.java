package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * A row of tabs that scrolls sideways, one piece per tab in the order they were added, the root
 * first. Each piece is a ViewGroup holding a point view (child 0) and a title (child 1), which
 * callers colour to mark the selected piece. Tapping a piece hands its tag to the
 * OnPieceClickListener.
 */
public class TabCrumbView extends HorizontalScrollView {

    private LinearLayout containerLinearLayout;
    private OnPieceClickListener onPieceClickListener;

    public TabCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        containerLinearLayout = new LinearLayout(context);
        addView(containerLinearLayout);
    }

    /**
     * Replaces all pieces by this one.
     */
    public void setRootPiece(String text, Object tag) {
        containerLinearLayout.removeAllViews();
        addPiece(text, tag);
    }

    public void addPiece(@NonNull String text, @NonNull Object tag) {
        int padding = (int) getResources().getDimension(R.dimen.rce_dimen_size_7);
        int pointSize = (int) getResources().getDimension(R.dimen.rce_dimen_size_5);
        LinearLayout piece = new LinearLayout(getContext());
        piece.setGravity(Gravity.CENTER_VERTICAL);
        piece.setPadding(padding * 2, padding, padding * 2, padding);
        View point = new View(getContext());
        point.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
        piece.addView(point, new LinearLayout.LayoutParams(pointSize, pointSize));
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTextColor(getResources().getColor(R.color.color_gray_text));
        title.setPadding(padding, 0, 0, 0);
        piece.addView(title);
        piece.setTag(tag);
        piece.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPieceClickListener != null) {
                    onPieceClickListener.onPieceClick(v.getTag());
                }
            }
        });
        containerLinearLayout.addView(piece);
    }

    public View getPieceView(int position) {
        return containerLinearLayout.getChildAt(position);
    }

    /**
     * Scrolls smoothly so that the piece at this position stands in the middle, as far as the row
     * can scroll.
     */
    public void scrollToChildByPosition(int position) {
        View piece = containerLinearLayout.getChildAt(position);
        if (piece != null) {
            smoothScrollTo(piece.getLeft() - (getWidth() - piece.getWidth()) / 2, 0);
        }
    }

    public void setOnPieceClickListener(OnPieceClickListener listener) {
        this.onPieceClickListener = listener;
    }

    public interface OnPieceClickListener {
        void onPieceClick(@NonNull Object tag);
    }

    /**
     * The tag of a piece: its name and its index.
     */
    public static class CrumbNode {

        public String name;
        public int id;

        public CrumbNode(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }
}
