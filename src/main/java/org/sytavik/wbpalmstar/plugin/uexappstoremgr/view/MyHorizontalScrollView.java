/*
 * Shows one tappable title per page of a ViewPager inside a horizontal scroll strip, and colors
 * the title of the current page. setAllTitle1 rebuilds the row from a list of titles. Each title's
 * tap raises the owner's title-click flag and then moves the pager, using the smooth flag set by
 * setAnim. setPager must be called before any title is tapped, since the tap reads mPager.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView.AppInfoView;

import java.util.ArrayList;

/** The detail screen's tab titles; a tap shows the tab's page, the shown page's title is marked. */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * The single row that holds the title views; it is the scroll view's only child, added once in
     * the constructor.
     */
    private final LinearLayout mTitles;
    private ViewPager mPager;
    private boolean mSmooth;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitles = new LinearLayout(context);
        addView(mTitles);
    }

    public void setAnim(boolean smooth) {
        mSmooth = smooth;
    }

    public void setPager(ViewPager pager) {
        mPager = pager;
    }

    /**
     * Clears the old titles first, so a second call replaces the row rather than appending to it.
     * Afterwards the first title is marked: three titles leave title 0 blue and 1 and 2 gray.
     */
    public void setAllTitle1(ArrayList<String> titles, final AppInfoView owner) {
        mTitles.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int page = i;
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setPadding(32, 16, 32, 16);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.setTitleClick(true);
                    mPager.setCurrentItem(page, mSmooth);
                }
            });
            mTitles.addView(title);
        }
        setViewPager(0);
    }

    /**
     * Blue for the matching index, gray for the rest; a page outside 0 to count-1 leaves every
     * title gray.
     */
    public void setViewPager(int page) {
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            ((TextView) mTitles.getChildAt(i)).setTextColor(i == page ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
        }
    }
}
