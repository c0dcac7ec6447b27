package com.pelnotia.gamebox.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    /**
     * Unix seconds as text to "yyyy.MM.dd". Text that is not a number is returned as it is.
     */
    public static String formatUnixSeconds(String seconds) {
        long time;
        try {
            time = Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return seconds;
        }
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(time * 1000));
    }

    /**
     * 相对时间（刚刚、x分钟前、x小时前、今天的时间或日期时间），时间单位毫秒
     */
    public static String formatRelativeTime(long timeInMillis) {
        return new TimeFormatter().formatRelativeTime(timeInMillis, false);
    }

    /**
     * 秒数转为时长，如 90 为 "1分30秒"，3720 为 "1小时2分"
     */
    public static String formatDuration(int seconds) {
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        if (hour > 0) {
            return hour + "小时" + min + "分";
        } else if (min > 0) {
            return min + "分" + sec + "秒";
        }
        return sec + "秒";
    }
}
