/*
 * Formats minute counts as a duration and timestamps as clock times with an optional day prefix,
 * using the default locale and time zone.
 */
package com.cmcc.hmjz.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class DateUtil {

    /**
     * 分钟数转成时长文字，如 90 → "1小时30分钟"，60 → "1小时"，30 → "30分钟"
     */
    public static String getMinuteToHourString(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        // Minutes are written when there are some or when there are no hours, so 0 gives "0分钟"
        // rather than an empty string.
        if (rest > 0 || hours == 0) {
            sb.append(rest).append("分钟");
        }
        return sb.toString();
    }

    /**
     * 时间点转成钟点文字 "HH:mm"；withDay 为 true 且不在今天时前面加上 "明天" 或日期 "MM-dd "
     */
    public static String getDisplayTime(long time, boolean withDay) {
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        if (!withDay) {
            return clock;
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight today in local time; tomorrow's midnight and, after the second add, the day
        // after's bound the "明天" window.
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (time >= today && time < tomorrow) {
            return clock;
        } else if (time >= tomorrow && time < day.getTimeInMillis()) {
            return "明天" + clock;
        }
        // Past days, and any day from the day after tomorrow on, get the month and day.
        return new SimpleDateFormat("MM-dd ", Locale.getDefault()).format(new Date(time)) + clock;
    }
}
