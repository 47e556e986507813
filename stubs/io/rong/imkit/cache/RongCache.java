/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.cache;

import android.util.LruCache;

/** A cache of at most maxSize entries that forgets the least recently used first. */
public class RongCache<K, V> extends LruCache<K, V> {
    public RongCache(int maxSize) {
        super(maxSize);
    }
}
