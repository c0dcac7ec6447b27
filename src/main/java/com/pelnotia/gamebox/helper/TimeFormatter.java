/*
 * Formats times for display. The static formatDuration renders milliseconds as hours, minutes and
 * seconds. formatRelativeTime returns "just now", minutes ago or hours ago for anything within a
 * day, and otherwise a clock time, date or date-time. Each instance holds Date and
 * SimpleDateFormat objects that formatRelativeTime changes on every call, so one instance should
 * not be shared across threads.
 */
package com.pelnotia.gamebox.helper;

import com.pelnotia.gamebox.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.pelnotia.gamebox.base.util.ResourceUtils.getFormattedString;
import static com.pelnotia.gamebox.base.util.ResourceUtils.getString;

/**
 * 格式化时间
 */

public class TimeFormatter {
    /**
     * Scratch Date objects, reset on each formatRelativeTime call before they are read.
     */
    private Date parsedDate = new Date();
    private Date currentDate = new Date();
    private SimpleDateFormat fullDateTimeFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    public TimeFormatter() {
        // The patterns use the device's default locale and are built once per instance.
        fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    public static String formatDuration(long time) {
        // Example: 3,725,000 ms gives hour 1, remainder 125,000 gives min 2, remainder 5,000 gives
        // second 5, so the output is "01 : 02 : 05". Hours are not capped at 24.
        final long hour = time / (3600 * 1000);
        time %= (1000 * 3600);
        final long min = time / (60 * 1000);
        time %= (60 * 1000);
        long second = time / 1000;
        return String.format(Locale.getDefault(), "%02d : %02d : %02d", hour, min, second);
    }

    /**
     * 将时间转换成相对时间（如：刚刚，1小时前）
     */
    public String formatRelativeTime(long timeInMillis, boolean dateOnly) {
        long now = System.currentTimeMillis();
        // A future timestamp makes diff negative, which is under one minute and so shows as
        // "just".
        long diff = now - timeInMillis;

        if (diff < 60 * 1000) { // 刚刚
            return getString(R.string.just);

        } else if (diff < 60 * 60 * 1000) { // 一小时内
            // Whole minutes, rounded down; for example a diff of 125,000 ms gives 2.
            long min = diff / (60 * 1000);
            return getFormattedString(R.string._minute_ago, min);

        } else if (diff < 24 * 60 * 60 * 1000) { // 一天内
            long hour = diff / (60 * 60 * 1000);
            return getFormattedString(R.string._hour_ago, hour);

        } else {
            currentDate.setTime(System.currentTimeMillis());
            parsedDate.setTime(timeInMillis);

            Calendar calendar = Calendar.getInstance();
            Calendar weekCalendar = Calendar.getInstance();
            weekCalendar.set(Calendar.DAY_OF_WEEK, 1);

            calendar.setTime(parsedDate); // 通过传递进来的时间来获取是礼拜的第几天,月份,以及日期
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(currentDate); // 获取今天的时间,分别获取年份,月份,日期
            int todayYear = calendar.get(Calendar.YEAR);
            int todayMonth = calendar.get(Calendar.MONTH);
            int todayDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Year, month and day of the timestamp are compared with today's in the default time
            // zone; a match shows only HH:mm.
            if (todayYear == year && todayMonth == month && todayDay == day) {
                return timeFormat.format(parsedDate);
            } else if (dateOnly) {
                return dateFormat.format(parsedDate);
            }

            return fullDateTimeFormat.format(parsedDate);
        }
    }
}
