/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Quiet hours: from a start time ("HH:mm:ss") for a number of minutes, every day. */
public class MessageNotificationManager {
    private static final MessageNotificationManager INSTANCE = new MessageNotificationManager();
    private String startTime;
    private int spanMinutes;

    public static MessageNotificationManager getInstance() {
        return INSTANCE;
    }

    public void setNotificationQuietHours(String startTime, int spanMinutes) {
        this.startTime = startTime;
        this.spanMinutes = spanMinutes;
    }

    public String getNotificationQuietHoursStartTime() {
        return startTime;
    }

    public int getNotificationQuietHoursSpanTime() {
        return spanMinutes;
    }

    /** Whether now lies in the quiet hours (which may run past midnight). */
    public boolean isInQuietTime() {
        if (startTime == null || spanMinutes <= 0) {
            return false;
        }
        Date start;
        try {
            start = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(startTime);
        } catch (ParseException e) {
            return false;
        }
        Calendar at = Calendar.getInstance();
        at.setTime(start);
        int startMinute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        Calendar now = Calendar.getInstance();
        int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int since = ((nowMinute - startMinute) % 1440 + 1440) % 1440;
        return since < spanMinutes;
    }
}
