package cn.rongcloud.rce.ui.utils;

import android.content.Context;

import cn.rongcloud.rce.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display, in the device's time zone.
 */
public class RceDateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The time of a list row: "HH:mm" for today, the word for yesterday, "MM/dd" for an earlier
     * day of this year and "yyyy/MM/dd" before that.
     */
    public static String getConversationListFormatDate(long time, Context context) {
        Date date = new Date(time);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar day = Calendar.getInstance();
        int thisYear = day.get(Calendar.YEAR);
        if (isSameDay(day, then)) {
            return formatDate(date, "HH:mm");
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, then)) {
            return context.getString(R.string.rce_yesterday);
        }
        return formatDate(date, then.get(Calendar.YEAR) == thisYear ? "MM/dd" : "yyyy/MM/dd");
    }

    private static boolean isSameDay(Calendar one, Calendar other) {
        return one.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
