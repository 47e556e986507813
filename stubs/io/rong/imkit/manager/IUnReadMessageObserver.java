/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
