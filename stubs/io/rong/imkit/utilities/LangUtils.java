/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.utilities;

import android.content.Context;

import java.util.Locale;

/** The language the kit speaks: Chinese on a Chinese system, else English. */
public class LangUtils {

    public enum RCLocale {
        LOCALE_CHINA("zh"), LOCALE_US("en");

        private final String value;

        RCLocale(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public static RCLocale getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage()) ? RCLocale.LOCALE_CHINA : RCLocale.LOCALE_US;
    }
}
