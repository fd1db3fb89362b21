/*
 * Sorts notification lists in place by id, ascending or descending, using two comparators that
 * differ only in the sign they return.
 */
package com.welsatra.common.android.notice.notification.util;

import com.welsatra.common.android.notice.notification.model.NotificationData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationSortUtil {
    static class NotificationIdDescCompare implements Comparator<NotificationData> {
        @Override
        public int compare(NotificationData data1, NotificationData data2) {
            // Relational comparisons instead of subtracting ids avoid overflow; a smaller data1
            // returns 1, so larger ids sort first.
            if(data1.getId() < data2.getId()) {
                return 1;
            }else if(data1.getId() > data2.getId()) {
                return -1;
            }
            return 0;
        }
    }
    static class NotificationIdAscCompare implements Comparator<NotificationData> {
        @Override
        public int compare(NotificationData data1, NotificationData data2) {
            if(data1.getId() > data2.getId()) {
                return 1;
            }else if(data1.getId() < data2.getId()) {
                return -1;
            }
            return 0;
        }
    }

    public static void sortNotifiactionsByIdAsc(List<NotificationData> list){
        Collections.sort(list, new NotificationIdAscCompare());
    }

    public static void sortNotifiactionsByIdDesc(List<NotificationData> list) {
        // Collections.sort is stable, so notices with equal ids keep their input order.
        Collections.sort(list, new NotificationIdDescCompare());
    }
}
