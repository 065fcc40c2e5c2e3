/*
 * Converts between times and text in the shared patterns and measures elapsed time. The java.time
 * formatters are shared constants because DateTimeFormatter is immutable, while the methods that
 * use SimpleDateFormat build a new one on each call because that class keeps mutable state. Times
 * are read in the default time zone.
 */
package com.talletia.uedm.bms.tool.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 时间工具类. Times are stored and shown as "yyyy-MM-dd HH:mm:ss" text.
 */
public class DateTimeUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_TIME_PATTERN);

    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * For file names: no separators.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER_1 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private DateTimeUtils() {
    }

    public static String getCurrentTime() {
        return LocalDateTime.now().format(DATE_TIME_FORMATTER);
    }

    public static String getCurrentDate() {
        return ExcelUtils.getDate();
    }

    /**
     * Same time of day, days earlier; a negative count gives a time in the future.
     */
    public static String getBeforeTime(int days) {
        return LocalDateTime.now().minusDays(days).format(DATE_TIME_FORMATTER);
    }

    /**
     * Parses date-time text; fields need not be zero-padded ("2021-3-5 00:00:00").
     */
    public static Date getDateTime(String time) throws ParseException {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over: month 13 of
        // 2021 parses as January 2022.
        return new SimpleDateFormat(DATE_TIME_PATTERN).parse(time);
    }

    public static String getStringTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
    }

    /**
     * 耗时: the time from earlier to later as "HH:mm:ss".
     */
    public static String getTimeInterval(Date later, Date earlier) {
        // Fractions of a second are dropped. Example: 3725 s gives 3725/3600 = 1, 125/60 = 2 and
        // 5, so "01:02:05"; hours do not wrap at 24, so 90000 s gives "25:00:00".
        long seconds = Duration.ofMillis(later.getTime() - earlier.getTime()).getSeconds();
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 合法日期时间字符串: "yyyy-MM-dd HH:mm:ss" naming a real date and time.
     */
    public static boolean isValidDate(String time) {
        if (time == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        // Strict parsing rejects impossible dates such as "2021-02-30 00:00:00" with a
        // ParseException.
        format.setLenient(false);
        try {
            // The round trip rejects text that parses but differs from its formatted form:
            // "2021-3-5 00:00:00" formats back as "2021-03-05 00:00:00", and trailing text after
            // the seconds is ignored by parse but absent from the output.
            return format.format(format.parse(time)).equals(time);
        } catch (ParseException e) {
            return false;
        }
    }
}
