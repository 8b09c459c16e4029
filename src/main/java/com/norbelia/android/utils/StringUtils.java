/*
 * The number parsers do not throw on bad text: they return 0 or a given default, date parsing
 * gives null, and timestamps give 0. Every date string is written and read through the private
 * format and parse, which build a SimpleDateFormat with Locale.CHINA on each call. friendly_time
 * combines isSameDay with the HH:mm and yyyy-MM-dd formatters to choose a relative label.
 * getServerTime shifts the device clock by two stored values.
 */
package com.norbelia.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text, number, date and screen helpers. Dates use the device's time zone; timestamps are ms.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        // Whitespace is not empty: " " gives false.
        return str == null || str.length() == 0;
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal; null and any string are not.
        return a == null ? b == null : a.equals(b);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds positive results to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defValue) {
        try {
            // trim lets " 42 " read as 42. Null throws inside the try and, like "4.2" or a value
            // beyond int range, returns defValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String str) {
        try {
            // Same fallback as toInt, with 0 for null or unreadable text.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String phone) {
        // matches needs the whole string, so a leading +86 or any space makes it fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The app's versionName, "" when the package is unknown. */
    public static String getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The clock corrected by the server time stored at appLaunch: serverTime + (now - writeTime). */
    public static long getServerTime(Context context) {
        long now = System.currentTimeMillis();
        // Both stored strings go through toLong, so an absent or unreadable value counts as 0 and
        // the plain device clock is used. Example: serverTime 1000000, writeTime 400000 and now
        // 500000 give 1100000.
        long serverTime = toLong(Util.getBallData(context, "data_server_time"));
        long writeTime = toLong(Util.getBallData(context, "data_server_time_write_time"));
        if (serverTime > 0 && writeTime > 0) {
            return serverTime + now - writeTime;
        }
        return now;
    }

    /** A file name unique to the millisecond, without extension. */
    public static String createJpegName(long time) {
        // Locale.CHINA keeps ASCII digits; two calls in the same millisecond give the same name.
        return "IMG_" + format("yyyyMMdd_HHmmss_SSS", new Date(time));
    }

    /** The app's external files folder named sub (internal files folder when no external storage). */
    public static String getDirectory(Context context, String sub) {
        File dir = context.getExternalFilesDir(sub);
        if (dir == null) {
            dir = new File(context.getFilesDir(), sub);
        }
        // mkdirs also creates missing parents and does nothing for a folder that already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Upload key prefix, e.g. "2024/05/01/". */
    public static String getDatePath() {
        return format("yyyy/MM/dd/", new Date());
    }

    public static String getFileName(String path) {
        // With no slash the whole string comes back (index -1 + 1 = 0); "a/b.jpg" gives "b.jpg",
        // and a trailing slash gives "".
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** "yyyy-MM-dd HH:mm:ss" to ms; 0 when it can't be read. */
    public static long dateToTimestamp(String date) {
        Date d = parse("yyyy-MM-dd HH:mm:ss", date);
        return d == null ? 0 : d.getTime();
    }

    public static Date getDateDate(String date) {
        // Null when the text can't be read; parse may stop before the end, so trailing text such
        // as a time is ignored.
        return parse("yyyy-MM-dd", date);
    }

    public static Date getDateDateTime(String dateTime) {
        return parse("yyyy-MM-dd HH:mm", dateTime);
    }

    public static Date getDateDateTime(long time) {
        return new Date(time);
    }

    public static String friendly_time_date(long time) {
        return friendly_time_date(new Date(time));
    }

    public static String friendly_time_date(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String friendly_time_date_time(long time) {
        return friendly_time_date_time(new Date(time));
    }

    public static String friendly_time_date_time(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    public static String friendly_time_time(long time) {
        return format("HH:mm", new Date(time));
    }

    /** Seconds played in the quarter as "mm:ss". */
    public static String friendly_past_time(int seconds) {
        // 125 gives 02:05; minutes are not wrapped into hours, so 3600 gives 60:00.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 刚刚 / n分钟前 / n小时前 today, 昨天 HH:mm, otherwise the date. */
    public static String friendly_time(long time) {
        long diff = System.currentTimeMillis() - time;
        // diff >= 0 keeps later times of today out of the relative labels, and they fall through
        // to the date. Example: 90 minutes ago today gives 5400000 / 3600000 = 1, so 1小时前.
        if (isSameDay(time, System.currentTimeMillis()) && diff >= 0) {
            if (diff < 60000L) {
                return "刚刚";
            }
            if (diff < 3600000L) {
                return diff / 60000L + "分钟前";
            }
            return diff / 3600000L + "小时前";
        }
        // Yesterday is the calendar day that holds this moment minus 24 hours.
        if (isSameDay(time, System.currentTimeMillis() - 86400000L)) {
            return "昨天 " + friendly_time_time(time);
        }
        return friendly_time_date(time);
    }

    /** date as "yyyy-MM-dd" is today. */
    public static boolean isToday(String date) {
        // Only the exact zero-padded yyyy-MM-dd text of today matches.
        return friendly_time_date(new Date()).equals(date);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Days are compared by year and day of year in the default time zone, so 23:59 and 00:01
        // on consecutive days differ.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat per call, since instances are not safe to share between threads;
        // Locale.CHINA fixes the output regardless of the device locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
