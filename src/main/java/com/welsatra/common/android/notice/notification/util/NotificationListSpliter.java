/*
 * Splits a notification list, entirely in the constructor, into a display order and a list of
 * update notices to discard, so both getters return finished results right after construction.
 * Each item is routed by type. Maintenance notices are pushed to the front. Update and
 * force-update notices compete through selectUpdateNotiData and compareNotiData until one remains.
 * Page notices and all remaining types are gathered separately and sorted by id descending with
 * NotificationSortUtil, then appended. Banner and banner2 items end up in neither list.
 */
package com.welsatra.common.android.notice.notification.util;

import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationType;

import java.util.ArrayList;
import java.util.List;

public class NotificationListSpliter {
    /**
     * Filled once by splitNotiList and returned as-is by getReOrderList, so a caller that edits
     * the returned list changes this object's state.
     */
    private List<NotificationData> reOrderNotiList = new ArrayList<>();
    /**
     * Receives every update or force-update notice that lost a comparison; the kept one is never
     * added here.
     */
    private List<NotificationData> removeNotiList = new ArrayList<>();

    public NotificationListSpliter(List<NotificationData> notiList) {
        splitNotiList(notiList);
    }

    public List<NotificationData> getReOrderList() {
        return this.reOrderNotiList;
    }

    public List<NotificationData> getRemoveList() {
        return this.removeNotiList;
    }

    private void splitNotiList(List<NotificationData> notiList) {
        List<NotificationData> siteNotiList = new ArrayList<>();
        List<NotificationData> normalList = new ArrayList<>();
        NotificationData updateData = null;
        for (NotificationData target : notiList) {
            if (target.getType() == NotificationType.page) {
                siteNotiList.add(target);
            } else if (target.getType() == NotificationType.banner ||
                    target.getType() == NotificationType.banner2) {
                // banners are left out of the reordered list
            } else if (target.getType() == NotificationType.update ||
                    target.getType() == NotificationType.forceupdate) {
                updateData = selectUpdateNotiData(updateData, target);
            } else if (target.getType() == NotificationType.maintenance) {
                // Inserting at index 0 puts each later maintenance notice ahead of earlier ones,
                // so several maintenance notices end up in reverse input order.
                reOrderNotiList.add(0, target);
            } else {
                normalList.add(target);
            }
        }
        NotificationSortUtil.sortNotifiactionsByIdDesc(normalList);
        NotificationSortUtil.sortNotifiactionsByIdDesc(siteNotiList);
        // only one update notice is kept; it goes first, or right after a maintenance notice unless it is a force update
        if (updateData != null) {
            // Example: input maintenance then update gives [maintenance, update], while
            // maintenance then forceupdate gives [forceupdate, maintenance] through the else
            // branch.
            if ((reOrderNotiList.size() > 0)
                    && (reOrderNotiList.get(0).getType() == NotificationType.maintenance)
                    && (updateData.getType() != NotificationType.forceupdate)) {
                reOrderNotiList.add(1, updateData);
            } else {
                reOrderNotiList.add(0, updateData);
            }
        }
        if (normalList.size() > 0) reOrderNotiList.addAll(normalList);
        if (siteNotiList.size() > 0) reOrderNotiList.addAll(siteNotiList);
    }

    // keeps the preferred update notice and moves the other one to the remove list
    private NotificationData selectUpdateNotiData(NotificationData selectedNotiData, NotificationData compareNotiData) {
        // On the first update notice selectedNotiData is null, so that notice becomes the kept one
        // without touching the remove list.
        if (selectedNotiData != null) {
            boolean compare = compareNotiData(selectedNotiData, compareNotiData);
            if (!compare) {
                removeNotiList.add(compareNotiData);
                return selectedNotiData;
            } else {
                removeNotiList.add(selectedNotiData);
            }
        }
        return compareNotiData;
    }

    // true if the second notice should replace the first one:
    // a force update wins over a normal update, otherwise the higher id wins.
    private boolean compareNotiData(NotificationData compareNotiData1, NotificationData compareNotiData2) {
        if ((compareNotiData1.getType() == NotificationType.forceupdate)
                || (compareNotiData2.getType() != NotificationType.forceupdate)) {
            if ((compareNotiData1.getType() == NotificationType.forceupdate)
                    && (compareNotiData2.getType() != NotificationType.forceupdate)) {
                return false;
            }
            // Example: kept update id 5 against a new update id 3 returns false, so id 3 is
            // removed; with equal ids the new one wins and the older one is removed.
            if (compareNotiData2.getId() < compareNotiData1.getId()) {
                return false;
            } else
                return true;

        }
        return true;
    }
}
