/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.push;

/** Where a push came from: the IM server itself (RONG) or a vendor push service. */
public enum PushType {
    RONG, HUAWEI
}
