package cn.rongcloud.rce.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers of the tasks.
 */
public class DateUtils {

    /**
     * Adds minutes to a time written in format, e.g. ("23:30:00", 60, "HH:mm:ss") gives
     * "00:30:00". A time that does not parse is returned as it is.
     */
    public static String addMinutes(String time, int minutes, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ROOT);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        calendar.add(Calendar.MINUTE, minutes);
        return dateFormat.format(calendar.getTime());
    }
}
