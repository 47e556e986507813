/*
 * Implements every SearchBarListener callback as a no-op, so subclasses override only the ones
 * they need.
 */
package cn.rongcloud.rce.ui.search;

public class SearchBarAdapter implements SearchBarListener {

    @Override
    public void onClearButtonClick() {
    }

    @Override
    public void onSearchStart(String keyword) {

    }

    @Override
    public void onSoftSearchKeyClick() {

    }
}
