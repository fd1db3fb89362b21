/*
 * Date rules and display strings for downloadable resources: whether a "new" mark still shows,
 * whether a download deadline has passed, and localized strings for deadlines and available days.
 * Each string method builds its text from an R.string format plus a "yyyy-MM-dd" date formatted
 * with the English locale. A value of zero or below means unlimited availability, and a year past
 * 2099 means an unlimited download date.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    public static final int UNLIMITED_AVAILABLE_DAYS = 0;
    /**
     * The deprecated constructor adds the year to 1900 and counts months from zero, so this date's
     * calendar year is 3999, well past UNLIMITED_DOWNLOADABLE_YEAR.
     */
    public static final Date UNLIMITED_DATE = new Date(2099, 1, 1);
    public static final int UNLIMITED_DOWNLOADABLE_YEAR = 2099;

    /**
     * The mark window ends at 23:59:59 on the 14th day after download; milliseconds are left as
     * they were. Example: downloaded at 10:00 on day D, the mark can show until 23:59:59 on day
     * D+14.
     */
    public static boolean isNewMarkVisible(final Date downloadedDate, final Date lastAccessedDate, final Date currentDate ) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(downloadedDate);
        cal.add(Calendar.DAY_OF_MONTH, 14);

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        if (currentDate.after(cal.getTime())) {
            return false;
        }

        // A download stamped in the future never shows the mark.
        if (downloadedDate.after(currentDate)) {
            return false;
        }

        // A download newer than the last access always shows the mark inside the window.
        if (lastAccessedDate != null && downloadedDate.after(lastAccessedDate)) {
            return true;
        }

        // Otherwise the mark shows only if the item was never accessed, or if the access time is
        // not before the current time.
        return lastAccessedDate == null || (currentDate.after(lastAccessedDate)) == false;
    }

    public static boolean isDownloadableExpired(final Date downloadable) {
        if (downloadable == null) {
            return false;
        }

        // The item expires only once the whole deadline day has passed; a null deadline never
        // expires.
        if (CalendarHelper.getLastTimeOfDay(downloadable).before(new Date(System.currentTimeMillis()))) {
            return true;
        }

        return false;
    }

    public static String getDownloadableDateString(final Context context, final Date downloadable) {
        if (context == null || downloadable == null) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(downloadable);

        final String downloadDateString = sdf.format(downloadable);

        // Years after 2099 print the unlimited text instead of the date, even though the date
        // string has already been formatted.
        if (calendar.get(Calendar.YEAR) > UNLIMITED_DOWNLOADABLE_YEAR) {
            return context.getString(R.string.unlimited_downloadable_date);
        }

        return String.format(context.getString(R.string.downloadable_date), downloadDateString);
    }

    public static String getAvailableDaysString(final Context context, final int availableDays) {
        if (context == null) {
            return null;
        }

        // Zero or negative days both mean unlimited.
        if (availableDays <= 0) { // infinite available days
            return context.getString(R.string.unlimited_available_days);
        }

        return String.format(context.getString(R.string.available_days), Integer.valueOf(availableDays));
    }

    public static String getValidateString(Context context, AbstractSectionDetail sectionDetail) {
        if (sectionDetail.availableDays <= 0) {
            return context.getString(R.string.unlimited_available_days);
        }

        int availableDays = sectionDetail.availableDays;

        Calendar calendar = Calendar.getInstance();
        // The validity end is the download date plus availableDays, e.g. downloaded on day D with
        // 30 days gives D+30, shown as yyyy-MM-dd.
        calendar.setTime(sectionDetail.getSectionMeta().downloadedDate);
        calendar.add(Calendar.DATE, availableDays);

        Date validateDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return String.format(context.getString(R.string.available_days_grid), sdf.format(validateDate));
    }
}
