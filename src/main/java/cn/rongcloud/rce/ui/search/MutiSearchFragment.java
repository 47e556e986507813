/*
 * Detail search fragment whose onSearch ignores the keyword entirely.
 */
package cn.rongcloud.rce.ui.search;

public class MutiSearchFragment extends DetailSearchFragment {

    @Override
    protected void onSearch(String keyword) {
    }
}
