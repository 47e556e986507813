/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget;

public interface ILinkClickListener {
    /** A link in a message was tapped; true = handled. */
    boolean onLinkClick(String link);
}
