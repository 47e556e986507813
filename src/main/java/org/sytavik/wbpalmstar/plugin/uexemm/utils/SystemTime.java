/*
 * Returns the current local time as text, in two fixed shapes or in a caller-given pattern.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemTime {

    /**
     * 获取当前系统时间
     */
    public static String getNowTime() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        // Time counts months from 0, hence the +1. No field is zero-padded, so minute 5 prints as
        // 5 rather than 05.
        return t.year
                + "-"
                + (t.month + 1)
                + "-"
                + t.monthDay
                + " "
                + +t.hour
                + ":"
                + +t.minute
                + ":"
                + +t.second;
    }

    /**
     * 获取当前系统时间并转化为指定格式的时间
     * 
     * @return 2015_9 -- 年月
     */
    public static String getCurYearAndMonth() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        return t.year + "_" + (t.month + 1);
    }

    /**
     * 按指定格式自定义格式化时间
     * 
     * @param format
     * @return
     */
    public static String getSpecialFormatTime(String format) {
        // Builds a new formatter on each call; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFromat = new SimpleDateFormat(format);
        return simpleDateFromat.format(new Date());
    }

}
