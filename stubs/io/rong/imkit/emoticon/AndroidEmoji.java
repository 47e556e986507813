/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

/**
 * Emoji in text. The platform's fonts draw emoji themselves, so text is shown as it is, as a
 * spannable others can style.
 */
public class AndroidEmoji {

    public static CharSequence ensure(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }
}
