/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/** A button of the conversation's multi-select bar, acting on the checked messages. */
public interface IClickActions {
    Drawable obtainDrawable(Context context);

    void onClick(Fragment currentFragment);
}
