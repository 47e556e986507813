/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.actions;

/** The multi-select bar was shown or hidden. */
public interface OnMoreActionStateListener {
    void onShownMoreActionLayout();

    void onHiddenMoreActionLayout();
}
