/*
 * Formats and parses gallery dates through formatter objects held in static fields and shared by
 * all callers. getRelativeDateString yields the localized "today" string resource for a date on
 * the current day and a medium-style date otherwise, so setContext must have run before it is
 * called; parseStringToDate reads dotted year-month-day strings.
 */
package com.welsatra.camera.open.gallery.util;

import android.content.Context;

import com.welsatra.camera.open.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日時関係のキャッシュ付きFormatter.
 */
public class DateUtils {

    private static final int ONE_HOUR = 60 * 60 * 1000;

    private static final int ONE_MINUTE = 60 * 1000;

    private static final int ONE_DAY = 24 * 60 * 60 * 1000;

    private static DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    private static SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy.MM.dd");

    private static SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");

    private static Context context;

    public static void setContext(Context context) {
        DateUtils.context = context;
    }

    public static void initLocale(Locale locale) {
        weekdayFormat = new SimpleDateFormat("E", locale);
    }

    /**
     * 指定された日付が今日なら「今日」の文字列を、それ以外はMEDIUM形式の日付文字列を返します.
     */
    public static String getRelativeDateString(Calendar date) {
        final Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                0, 0, 0);
        // set() leaves the milliseconds of now in place, so today can sit up to 999 ms past
        // midnight; subtracting 999 offsets that, keeping a date at exactly midnight inside today.
        // Example with those milliseconds at 0: a date at 10:00 today gives diff = -36,000,999,
        // within [-ONE_DAY, 0], so "today" is returned; 23:00 yesterday gives a positive diff and
        // is formatted.
        long diff = today.getTimeInMillis() - date.getTimeInMillis() - 999;
        if (diff <= 0 && diff >= -ONE_DAY) {
            return context.getResources().getString(
                    R.string.gallery_today);
        } else {
            return mediumDateFormat.format(date.getTime());
        }
    }

    /**
     * 渡されたYYYY.MM.DD形式の文字列をDate に変換して返す.
     */
    public static Date parseStringToDate(String string) {
        try {
            return ymdFormat.parse(string);
        } catch (ParseException e) {
            // An unparseable string yields the current date and time instead of an exception.
            return new Date();
        }
    }
}
