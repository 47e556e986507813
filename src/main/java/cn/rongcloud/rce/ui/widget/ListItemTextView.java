package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * A list row with a title on the left, and a detail text and an arrow on the right. From XML the
 * title, detail and arrow come from the liv_title, liv_detail and liv_show_arrow attributes; the
 * arrow shows unless liv_show_arrow is false. The row darkens while pressed, unless it was given
 * another background.
 */
public class ListItemTextView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvDetail;
    private ImageView ivArrow;

    public ListItemTextView(Context context) {
        super(context);
        initView(null);
    }

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // The detail view sits in a RelativeLayout, so callers may give it RelativeLayout params.
        inflate(getContext(), R.layout.rce_list_item_text_view, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        // The row's own background, so that a caller may swap it (for example over a watermark).
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.rce_selector_item_hover);
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ListItemTextView);
            tvTitle.setText(typedArray.getText(R.styleable.ListItemTextView_liv_title));
            tvDetail.setText(typedArray.getText(R.styleable.ListItemTextView_liv_detail));
            setArrowVisibility(typedArray.getBoolean(R.styleable.ListItemTextView_liv_show_arrow, true) ? VISIBLE : GONE);
            typedArray.recycle();
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    public void setDetail(String detail) {
        tvDetail.setText(detail);
    }

    public void setArrowVisibility(int visibility) {
        ivArrow.setVisibility(visibility);
    }

    public ImageView getArrowImageView() {
        return ivArrow;
    }
}
