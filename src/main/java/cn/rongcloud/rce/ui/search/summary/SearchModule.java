/*
 * Base for one section of a summary search, holding the state every module shares: the current
 * search text, the reused summary view, the host fragment and a destroyed flag. Callers use
 * search, which stores the text before calling the subclass's onSearch, so replies can be compared
 * with the latest text.
 */
package cn.rongcloud.rce.ui.search.summary;

import android.content.Context;
import android.view.View;

import cn.rongcloud.rce.ui.search.SearchFragment;
import cn.rongcloud.rce.ui.search.SearchSummaryView;

public abstract class SearchModule {
    protected SearchSummaryView mSearchSummaryView;
    private SearchFragment fragment;
    protected Context mContext;
    protected String mSearchText;
    protected boolean isUiDestroy;

    protected Context getContext(){
        return mContext;
    }
    public interface SearchResultCallback {
        /**
         * The modules shown pass null when their section has no matches.
         */
        void onResult(View view);
    }

    protected SearchModule(Context context) {
        this.mContext = context;
    }

    public abstract void refresh();

    public void search(final String content, final SearchResultCallback callback) {
        mSearchText = content;
        onSearch(content, callback);
    }

    /**
     * 搜索
     */
    protected abstract void onSearch(final String content, SearchResultCallback callback);

    public void destroy() {
        isUiDestroy = true;
    }

    public void setFragment(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public SearchFragment getFragment() {
        return fragment;
    }

}
