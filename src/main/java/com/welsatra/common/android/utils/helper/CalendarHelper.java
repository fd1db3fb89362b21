/*
 * Date arithmetic built on java.util.Calendar.
 */
package com.welsatra.common.android.utils.helper;

import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {

    /**
     * The last millisecond (23:59:59.999) of the day of date, in the default time zone.
     */
    public static Date getLastTimeOfDay(Date date) {
        // Keeps the year, month and day of date and overwrites only the time fields, so 10:15 on a
        // given day becomes 23:59:59.999 of that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}
