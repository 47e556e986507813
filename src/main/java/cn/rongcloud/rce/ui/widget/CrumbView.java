/*
 * Builds a horizontal breadcrumb bar inside an inflated layout, whose container LinearLayout holds
 * the root text view followed by arrow-image and text-view pairs. Alongside those views, tagList
 * keeps one tag per text piece in the same order. setRootPiece resets both records, addPiece
 * appends to both, and backPieceTo, clearPiece and popPiece trim both from the end. The newest
 * piece is drawn in gray and earlier ones in the primary color. A tap on a piece passes its tag to
 * the listener from setOnPieceClickListener, and smoothToRightSide scrolls the enclosing
 * HorizontalScrollView to the end once layout is done.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 面包屑导航控件
 */
public class CrumbView extends LinearLayout {

    private OnPieceClickListener onPieceClickListener;
    private float textSize;
    private int padding;
    private LinearLayout containerLinearLayout;
    /**
     * One tag per text piece with the root at index 0, so a tag's index is its depth, and the text
     * piece at depth d is container child 2d; for example, root plus two pieces gives children
     * [T0, arrow, T1, arrow, T2] and a tagList of size 3.
     */
    private List<Object> tagList = new ArrayList<>();

    public CrumbView(Context context) {
        super(context);
        init(null);
    }

    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * 初始化视图
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.rce_view_crumb, this);
        containerLinearLayout = (LinearLayout) findViewById(R.id.ll_crumb_container);
        // getDimension returns pixels, which is why the text size is later applied with
        // COMPLEX_UNIT_PX so it is not scaled a second time.
        textSize = getResources().getDimension(R.dimen.rce_text_size_16);
        padding = (int) getResources().getDimension(R.dimen.rce_dimen_size_5);
    }

    /**
     * 设置根节点
     *
     * @param text 根节点显示的文字
     * @param tag  根节点标签，用户对某一节点设置tag，在回调或者调用其他方法时使用
     */
    public void setRootPiece(String text, Object tag) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.color_gray_text));
        textView.setTag(tag);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPieceClickListener.onPieceClick(v.getTag());
            }
        });
        // Must follow setOnClickListener, which turns clickable back on; this leaves a lone root
        // piece unclickable.
        textView.setClickable(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Replaces any earlier trail, so calling this again starts a fresh breadcrumb with only
        // the new root.
        containerLinearLayout.removeAllViews();
        containerLinearLayout.addView(textView);
        tagList.clear();
        tagList.add(tag);
    }

    /**
     * 添加导航中的某一节点
     *
     * @param text 节点显示的文字
     * @param tag  节点标签
     */
    public void addPiece(@NonNull String text, @NonNull Object tag) {
        int childCount = containerLinearLayout.getChildCount();
        // The current last piece stops being the newest, so it turns clickable and takes the
        // primary color before the new piece is appended.
        if (childCount > 0) {
            View view = containerLinearLayout.getChildAt(childCount - 1);
            if (view instanceof TextView) {
                view.setClickable(true);
                ((TextView) view).setTextColor(getResources().getColor(R.color.color_primary));
            }
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.color_gray_text));
        textView.setTag(tag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPieceClickListener.onPieceClick(v.getTag());
            }
        });
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.rce_ic_right_arrow);
        imageView.setPadding(padding, 0, padding, 0);
        // The arrow goes in before the text, which keeps text pieces at even child indices and
        // arrows (which carry no tag) at odd ones.
        containerLinearLayout.addView(imageView);
        containerLinearLayout.addView(textView);
        tagList.add(tag);
    }

    /**
     * 返回到某个节点
     *
     * @param tag 节点标签
     */
    public void backPieceTo(@NonNull Object tag) {
        // Scans from the end, so if two pieces share an equal tag the later one is chosen; arrows
        // have null tags and never match.
        int tempIndex = containerLinearLayout.getChildCount() - 1;
        int tagIndex = -1;
        while (tempIndex >= 0) {
            View view = containerLinearLayout.getChildAt(tempIndex);
            if (tag.equals(view.getTag())) {
                tagIndex = tempIndex;
                break;
            }
            tempIndex--;
        }

        if (tagIndex == -1) {
            throw new IllegalArgumentException("Not include tag : " + tag);
        }

        // Drops every child after the match; for [T0(a), arrow, T1(b), arrow, T2(c)] and tag b,
        // children 4 and 3 go and T1 becomes the gray, unclickable last piece.
        tempIndex = containerLinearLayout.getChildCount() - 1;
        while (tempIndex > tagIndex) {
            containerLinearLayout.removeViewAt(tempIndex);
            tempIndex--;
        }
        View view = containerLinearLayout.getChildAt(tagIndex);
        if (view instanceof TextView) {
            view.setClickable(false);
            ((TextView) view).setTextColor(getResources().getColor(R.color.color_gray_text));
        }
        // Trims tags from the end until the target is reached, so [a, b, c] with tag b becomes [a,
        // b].
        tempIndex = tagList.size() - 1;
        while (tempIndex >= 0) {
            if (tagList.get(tempIndex).equals(tag)) {
                break;
            }
            tagList.remove(tempIndex);
            tempIndex--;
        }
    }

    /**
     * 清除面包屑控件上方所有的节点
     */
    public void clearPiece() {
        int index = containerLinearLayout.getChildCount() - 1;
        // Keeps child 0, the root view, and its tag stays as the only entry in tagList.
        while (index > 0) {
            containerLinearLayout.removeViewAt(index);
            index--;
        }

        // Child 0 is the root text view added by setRootPiece, so it is reset to gray as the only
        // remaining piece.
        if (containerLinearLayout.getChildCount() == 1) {
            TextView textView = (TextView) containerLinearLayout.getChildAt(0);
            textView.setTextColor(getResources().getColor(R.color.color_gray_text));
        }
        // Clears everything after the root tag in one call; with only the root, nothing changes.
        if (tagList.size() > 1) {
            tagList.subList(1, tagList.size()).clear();
        }
    }

    /**
     * 从面包屑控件中删除一个节点
     *
     * @return 被删除节点的标签
     */
    public Object popPiece() {
        int childCount = containerLinearLayout.getChildCount();
        // More than two children means at least one arrow and text pair after the root; with five
        // children, indices 4 and 3 are removed and child 2 becomes the gray last piece.
        if (childCount > 2) {
            containerLinearLayout.removeViewAt(childCount - 1);
            containerLinearLayout.removeViewAt(childCount - 2);
            View backPieceView = containerLinearLayout.getChildAt(childCount - 3);
            if (backPieceView instanceof TextView) {
                backPieceView.setClickable(false);
                ((TextView) backPieceView).setTextColor(getResources().getColor(R.color.color_gray_text));
            }
        }
        // Throws IndexOutOfBoundsException when tagList is empty.
        return tagList.remove(tagList.size() - 1);
    }

    /**
     * 获取面包屑节点的数量
     */
    public int getPieceCount() {
        return tagList.size();
    }

    /**
     * 通过节点标签获取层次
     *
     * @param tag 节点标签
     * @return 节点层次
     */
    public int getPiecePosition(@NonNull Object tag) {
        // Returns -1 when the tag is not in the trail.
        return tagList.indexOf(tag);
    }

    public Object getPiece(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getPieceCount() - 1.
        return tagList.get(position);
    }

    public void setOnPieceClickListener(OnPieceClickListener listener) {
        this.onPieceClickListener = listener;
    }

    public void smoothToRightSide() {
        // Assumes the container's direct parent in the inflated layout is a HorizontalScrollView.
        final HorizontalScrollView parent = (HorizontalScrollView) containerLinearLayout.getParent();
        // The listener removes itself after the first global layout, so each call scrolls once.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = containerLinearLayout.getWidth();
                // Waiting for layout makes the width include pieces just added;
                // HorizontalScrollView clamps the offset to its maximum, so scrolling by the full
                // width lands at the right end.
                parent.scrollTo(width, 0);
            }
        });
    }

    /**
     * 面包屑导航节点点击回调接口
     */
    public interface OnPieceClickListener {

        /**
         * 面包屑导航节点点击事件
         *
         * @param tag 节点标签
         */
        void onPieceClick(@NonNull Object tag);
    }

    /**
     * 面包屑导航节点实体类
     */
    public static class CrumbNode implements Parcelable {

        public String name;
        public String id;

        public CrumbNode(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(id);
        }

        public static final Creator<CrumbNode> CREATOR = new Creator<CrumbNode>() {
            @Override
            public CrumbNode createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the first string read becomes name
                // and the second id, matching the order in writeToParcel.
                return new CrumbNode(source.readString(), source.readString());
            }

            @Override
            public CrumbNode[] newArray(int size) {
                return new CrumbNode[size];
            }
        };
    }
}
