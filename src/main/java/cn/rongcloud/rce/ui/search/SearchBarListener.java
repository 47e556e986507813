/*
 * Callbacks a search bar raises: clear pressed, search started, keyboard search key.
 */
package cn.rongcloud.rce.ui.search;

public interface SearchBarListener {
    void onClearButtonClick();

    void onSearchStart(String keyword);

    void onSoftSearchKeyClick();
}
