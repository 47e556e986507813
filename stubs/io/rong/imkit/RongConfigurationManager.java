/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;

import android.content.Context;

/**
 * The configuration screens are built with. The kit keeps no language of its own (nothing
 * chooses one), so a screen gets its context as the system configures it.
 */
public class RongConfigurationManager {
    private static final RongConfigurationManager INSTANCE = new RongConfigurationManager();

    public static RongConfigurationManager getInstance() {
        return INSTANCE;
    }

    public Context getConfigurationContext(Context base) {
        return base;
    }
}
