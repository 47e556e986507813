/*
 * Wraps a ListView with a tap-to-refresh header row and a tap-to-load footer row. Both are built
 * in the constructor but only appear once setPullRefreshEnable or setPullLoadEnable adds them. A
 * tap calls the listener set by setXListViewListener; with no listener a tap does nothing. The
 * caller ends a refresh with stopRefresh or setRefreshTime, which restore the header text.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

/**
 * A list that refreshes and loads more: its header row refreshes and its footer row loads the
 * next page when tapped (in place of pulling), each until the listener says it is done.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final TextView mHeader, mFooter;
    private String mRefreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener reads mHeader only when tapped, after the constructor has assigned it.
        mHeader = row(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mHeader.setText(EUExUtil.getString("plugin_appstore_refreshing"));
                    mListener.onRefresh();
                }
            }
        });
        mFooter = row(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
        // mRefreshTime is still empty here, so the header shows the refresh text followed by a
        // single space.
        stopRefresh();
        mFooter.setText(EUExUtil.getString("plugin_appstore_load_more"));
    }

    private TextView row(Context context, OnClickListener listener) {
        TextView row = new TextView(context);
        row.setPadding(0, 24, 0, 24);
        row.setGravity(android.view.Gravity.CENTER);
        row.setOnClickListener(listener);
        return row;
    }

    public void setPullRefreshEnable(boolean enable) {
        if (enable) {
            // Passing false keeps the row from being selectable as a list item, and the null data
            // is what getItemAtPosition returns for it.
            addHeaderView(mHeader, null, false);
        } else {
            removeHeaderView(mHeader);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            addFooterView(mFooter, null, false);
        } else {
            removeFooterView(mFooter);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Also rewrites the header at once: with time "12:00" it reads the refresh text, a space, then
     * "12:00".
     */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        stopRefresh();
    }

    public void stopRefresh() {
        mHeader.setText(EUExUtil.getString("plugin_appstore_refresh") + " " + mRefreshTime);
    }

    public void stopLoadMore() {
        mFooter.setText(EUExUtil.getString("plugin_appstore_load_more"));
    }
}
