/*
 * Base fragment that holds a SearchBarView and leaves doSearch to subclasses; the other hooks do
 * nothing by default.
 */
package cn.rongcloud.rce.ui.search;

import android.app.Fragment;

public abstract class SearchFragment extends Fragment {
    private SearchBarView searchBar;

    abstract void doSearch(String keyword);

    protected void setSearchBar(SearchBarView searchBar) {
        this.searchBar = searchBar;
    }

    void onClearButtonClick() {
    }

    /**
     * setSearchBar must have run first, since searchBar starts null.
     */
    public void clearSearchContent() {
        searchBar.clearSearchContent();
    }

    public void OnSelectedCountChanged() {
    }

    public void onSearchResultItemClick(String id) {
    }
}
