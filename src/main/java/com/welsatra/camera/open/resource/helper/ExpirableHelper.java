/*
 * Decides whether a time-limited item has expired by adding whole days to a base date normalized
 * by CalendarHelper.getLastTimeOfDay and comparing the result with the current time.
 */
package com.welsatra.camera.open.resource.helper;

import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.common.android.utils.helper.CalendarHelper;

import java.util.Calendar;
import java.util.Date;

public class ExpirableHelper {
    public ExpirableHelper() {}

    public static boolean isExpired(int afterPurchaseExpirePeriod, DownloadStatus status, int expirePeriod, Date expiredAt) {
        // A zero period means the item never expires.
        if (expirePeriod == 0) {
            return false;
        }

        // Items not yet downloaded are never reported as expired.
        if (status.isDownloaded()) {
            expiredAt = CalendarHelper.getLastTimeOfDay(expiredAt);
            Calendar expiredCal = Calendar.getInstance();
            expiredCal.setTime(expiredAt);

            // add expire period
            expiredCal.add(Calendar.DAY_OF_MONTH, expirePeriod);
            if (afterPurchaseExpirePeriod > 0) {
                // Example: expirePeriod 7 and afterPurchaseExpirePeriod 3 move the deadline 10
                // days past the normalized base date; a zero or negative after-purchase period
                // adds nothing.
                expiredCal.add(Calendar.DAY_OF_MONTH, afterPurchaseExpirePeriod);
            }
            Date expiredTime = expiredCal.getTime();

            // Expired only once that deadline is strictly before now.
            return expiredTime.before(new Date(System.currentTimeMillis()));
        } else {
            return false;
        }
    }

    public static boolean isExpired(int afterPurchaseExpirePeriod, int expireDays, Date expiredTime) {
        if (expireDays == 0) {
            return false;
        }

        // An epoch Date(0) is treated as having no base date, so nothing expires.
        if (expiredTime.equals(new Date(0))) {
            return false;
        }
        expiredTime = CalendarHelper.getLastTimeOfDay(expiredTime);
        Calendar expiredAt = Calendar.getInstance();
        expiredAt.setTime(expiredTime);

        expiredAt.add(Calendar.DAY_OF_MONTH, expireDays);
        if (afterPurchaseExpirePeriod > 0) {
            expiredAt.add(Calendar.DAY_OF_MONTH, afterPurchaseExpirePeriod);
        }

        Date expiredDate = expiredAt.getTime();

        return expiredDate.before(new Date(System.currentTimeMillis()));
    }
}
