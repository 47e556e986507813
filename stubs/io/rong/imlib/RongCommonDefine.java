/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib;

public class RongCommonDefine {
    /** Which side of a given time a history query reads: FRONT older messages, BEHIND newer ones. */
    public enum GetMessageDirection {
        FRONT, BEHIND
    }
}
