/*
 * One titled section of search results: a `ListView` followed by a "show more" row. The caller
 * supplies the adapter, then pushes data through `setListData`. That call makes the section
 * visible, shows the "show more" row only for lists above three items, and sizes the list to the
 * full height of its items so it does not scroll inside a scrolling parent. A click on "show more"
 * is forwarded to the listener set by `setShowMoreClickListener`.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;

public class SearchSummaryView extends LinearLayout {

    private TextView titleView;
    private ListView listView;
    private View showMoreViewGroup;
    private TextView showMoreView;
    private ResultListAdapter listAdapter;
    private IShowMoreListener showMoreListener;

    /**
     * The adapter is kept and attached to the list. `setListData` and `updateList` both go through
     * it.
     */
    public SearchSummaryView(Context context, ResultListAdapter adapter) {
        super(context);
        initView(context, adapter);
    }

    private void initView(Context context, ResultListAdapter adapter) {
        inflate(context, R.layout.rce_view_search_summary, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        listAdapter = adapter;
        showMoreViewGroup = findViewById(R.id.ll_show_more);
        showMoreView = (TextView) findViewById(R.id.tv_show_more_text);
        listView = (ListView) findViewById(R.id.lv_search_result);
        listView.setAdapter(adapter);

        showMoreViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the click is ignored.
                if (showMoreListener != null) {
                    showMoreListener.onShowMoreClicked();
                }
            }
        });
    }

    public void setShowMoreClickListener(IShowMoreListener listener) {
        showMoreListener = listener;
    }

    public void setTitleText(String title, String showMoreText) {
        titleView.setText(title);
        setMoreViewText(showMoreText);
    }

    /**
     * Prefixes the `rce_search_result_more` string to the given text.
     */
    void setMoreViewText(String text) {
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.rce_search_result_more));
        sb.append(text);
        showMoreView.setText(sb.toString());
    }

    /**
     * A null or empty list returns without changes, so the earlier data and visibility stay as
     * they were.
     */
    public void setListData(ArrayList<? extends ItemModel> list, int modeType) {
        if (list == null || list.size() == 0) {
            return;
        }

        setVisibility(View.VISIBLE);
        // "Show more" appears only above 3 items. This is independent of modeType, which only sets
        // the adapter's display mode.
        showMoreViewGroup.setVisibility((list.size() > 3) ? View.VISIBLE : View.GONE);
        listAdapter.setModelList(list, modeType);
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Redraws the list after the adapter's existing models change. The height is not recomputed
     * here.
     */
    public void updateList() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Measures each item with unspecified size and adds the dividers between items. For example, 3
     * items of 60 px with a 1 px divider give 180 + 2 = 182 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    /**
     * Callback for the "show more" row.
     */
    public interface IShowMoreListener {
        public void onShowMoreClicked();
    }
}
