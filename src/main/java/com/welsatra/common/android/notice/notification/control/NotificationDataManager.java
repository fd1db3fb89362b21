/*
 * Keeps the notice SQLite tables in line with notification lists from the server and serves
 * filtered views of them. mergeToNotificationListInDB stores valid incoming items, drops invalid
 * ones and prunes stale rows, then saves the new revision. The API getters later send that
 * revision back as localRv. The banner methods read banner2 rows, pick an image URL that matches
 * the screen density, and start downloads for images not found in the image table.
 * filterNoticeList applies a polling filter or an option filter and deletes the rejected notices
 * from the DB. All public methods except the preference getters and deleteLocalData are static
 * synchronized, so they share one class lock with the in-memory last-notice list.
 */
package com.welsatra.common.android.notice.notification.control;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.handler.NotificationDataParser;
import com.welsatra.common.android.notice.model.NoticeOption;
import com.welsatra.common.android.notice.notification.ImageDownloadTask;
import com.welsatra.common.android.notice.notification.NotificationManager;
import com.welsatra.common.android.notice.notification.db.NotificationPrefDBHelper;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationType;
import com.welsatra.common.android.notice.notification.util.NotificationListSpliter;
import com.welsatra.common.android.notice.notification.util.NotificationUtil;
import com.welsatra.common.android.notice.util.NoticePreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * notification 업데이트, 체크, 필터, 삭제
 */
public class NotificationDataManager {
    /**
     * Keys under which the revision and the two timestamps are stored through NoticePreference;
     * the getters below return 0 when a key was never saved.
     */
    private static final String NOTICE_LAST_REVISION = "notice_last_revision";
    private static final String NOTICE_SERVER_TIMESTAMP = "notice_server_timestamp";
    private static final String NOTICE_LOCAL_TIMESTAMP = "notice_local_timestamp";
    private static LogObject log = new LogObject("LAN-NDManager");

    /**
     * Most recent notice list held in memory and shared through the synchronized accessors below;
     * it starts as an empty list.
     */
    private static List<NotificationData> sNoticeList = new ArrayList<NotificationData>();

    /**
     * Returns the held list object itself, so any change a caller makes to it is seen by every
     * later caller.
     */
    public static synchronized List<NotificationData> getLastNoticeList() {
        return sNoticeList;
    }

    public static synchronized void setLastNoticeList(List<NotificationData> list) {
        sNoticeList = list;
    }

    /**
     * Replaces the held list with a new empty one instead of clearing it, so a list handed out
     * earlier keeps its entries.
     */
    public static synchronized void setLastNoticeListToEmpty() {
        sNoticeList = new ArrayList<NotificationData>();
    }

    public static synchronized void saveLocalRvAtPreference(long localRevision) {
        NoticePreference.saveLong(NOTICE_LAST_REVISION, localRevision);
    }

    public static synchronized void saveServerTimeStampAtPreference(long timestamp) {
        NoticePreference.saveLong(NOTICE_SERVER_TIMESTAMP, timestamp);
    }

    public static synchronized void saveClientTimeStampAtPreference(long timestamp) {
        NoticePreference.saveLong(NOTICE_LOCAL_TIMESTAMP, timestamp);
    }

    /**
     * A result of 0 means no revision has been saved yet; NotificationGetter and UnifiedDataGetter
     * send this value to the server.
     */
    public static long getLocalRvAtPreference() {
        return NoticePreference.loadLong(NOTICE_LAST_REVISION, 0);
    }

    public static long getServerTimeStampAtPreference() {
        return NoticePreference.loadLong(NOTICE_SERVER_TIMESTAMP, 0);
    }

    public static long getClientTimeStampAtPreference() {
        return NoticePreference.loadLong(NOTICE_LOCAL_TIMESTAMP, 0L);
    }

    /**
     * 서버에서 받은 Notification 리스트를 DB에 Upgrade, insert, delete
     *
     * @param list        Server에서 받은 NotificationData 의 리스트
     * @param lastRevison Notification 업데이트 후 preference에 저장할 revision (0이면 저장하지 않음)
     * @return DB에 남은 유효한 NotificationData 리스트
     */
    public static synchronized List<NotificationData> mergeToNotificationListInDB(List<NotificationData> list, long lastRevison) {
        // A new helper is made on each call, and each helper method opens and closes the database
        // itself.
        NotificationPrefDBHelper dbHelper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
        NoticeJsonHandler<NotificationData> jsonHandler = new NoticeJsonHandler<NotificationData>(new NotificationDataParser());
        // 서버에서 받은 notiList 로 업데이트 insert deleted
        List<NotificationData> filterList = new ArrayList<NotificationData>();
        // First pass: each valid notification from the server is written with a read timestamp of
        // 0, which also resets the stored timestamp of a row that already existed. Each invalid
        // one is deleted together with its banner images. On a JSON failure the write is skipped,
        // but the notification stays in filterList.
        for (NotificationData noti : list) {
            if (NotificationUtil.isValidNotification(noti)) {
                filterList.add(noti);
                try {
                    dbHelper.insertOrUpdateNotification(noti.getId(), jsonHandler.toJson(noti), 0);
                } catch (JSONException e) {
                	log.error("mergeToNotificationListInDB id:" + noti.getId(), e);
                }
            } else {
                dbHelper.deleteNotification(noti.getId());
            }
        }

        // DB 정리
        List<NotificationData> retList = new ArrayList<NotificationData>();
        // Second pass reads back every row, including rows the server did not send this time. It
        // keeps those that were just received as valid or that still pass the validity check. The
        // result follows query order, since the query has no ORDER BY.
        List<NotificationPrefDBHelper.NoticePrefData> dbList = dbHelper.selectAll();
        log.debug("notification db size : " + dbList.size());
        for (NotificationPrefDBHelper.NoticePrefData dbData : dbList) {
            try {
                NotificationData noti = jsonHandler.fromJson(dbData.notiJsonData);
                if (noti != null) {
                    // 서버에서 새로 내려온 noti 가 유효한 것과 db에 업데이트한 것은 냅둔다.
                    if (isContainNotification(filterList, noti.getId()) || NotificationUtil.isValidNotification(noti)) {
                        retList.add(noti);
                    } else {
                        // noti 중 최종적으로 유효하지 않은 건 db에서 삭제
                        dbHelper.deleteNotification(dbData.notiId);
                    }
                } else {
                    // Rows that parse to null are only logged and are left in the table.
                    log.error("db data to notiData error JsonData : " + dbData.notiJsonData);
                }
            } catch (JSONException je) {
                log.error("NoticePrefData json", je);
            }
        }

        // A revision of 0 is never saved, so the stored revision keeps its old value.
        if (lastRevison != 0) {
            saveLocalRvAtPreference(lastRevison);
        }
        return retList;
    }

    /**
     * Returns the valid banner2 notifications from the DB, deletes invalid banner2 rows and leaves
     * other types untouched. With hasImage, it picks an image URL for the screen density, writes
     * that URL into contentUrl of the returned object only, and attaches any cached image bytes
     * for it.
     */
    public static synchronized List<NotificationData> getBannerNotificationListInDB(boolean hasImage) {
        NotificationPrefDBHelper dbHelper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
        NoticeJsonHandler<NotificationData> jsonHandler = new NoticeJsonHandler<NotificationData>(new NotificationDataParser());
        List<NotificationData> list = new ArrayList<NotificationData>();
        List<NotificationPrefDBHelper.NoticePrefData> dbList = dbHelper.selectAll();
        log.debug("getBannerNotificationListInDB");
        for (NotificationPrefDBHelper.NoticePrefData dbData : dbList) {
            try {
                NotificationData noti = jsonHandler.fromJson(dbData.notiJsonData);
                if (noti != null && noti.getType() == NotificationType.banner2) {
                    if (NotificationUtil.isValidNotification(noti)) {
                        list.add(noti);
                        // banner 이미지 담기
                        if (hasImage) {
                            String imgUrl;
                            int targetDPI = LineNoticeConfig.getContext().getResources().getDisplayMetrics().densityDpi;
                            HashMap<String,String> dpiImgUrls = noti.getDpiImgUrls();

                            // An exact density match is tried first, e.g. densityDpi 480 with a
                            // key "480".
                            if (dpiImgUrls != null && dpiImgUrls.size() > 0) {
                                imgUrl = dpiImgUrls.get(String.valueOf(targetDPI)); //현재 dpi에 대입

                                // Nearest density by absolute difference, with resultDpi 0 marking
                                // that nothing is picked yet. Example: target 420 with keys 320,
                                // 480 and 640 gives differences 100, 60 and 220, so 480 wins. On a
                                // tie the strict > keeps the key seen first, and HashMap iteration
                                // order decides which key that is.
                                if (imgUrl == null) { //없으면 가장 가까운 dpi값을 검색
                                    int diffDpi = 0; int resultDpi = 0;

                                    for (String key : dpiImgUrls.keySet()) {
                                        int eachDpi = Integer.parseInt(key);
                                        if (resultDpi == 0) {
                                            diffDpi = Math.abs(eachDpi - targetDPI);
                                            resultDpi = eachDpi;
                                        } else {
                                        	int tempDpi = Math.abs(eachDpi - targetDPI);
                                            if (diffDpi > tempDpi) {
                                                diffDpi = tempDpi;
                                                resultDpi = eachDpi;
                                            }
                                        }
                                    }
                                    imgUrl = dpiImgUrls.get(String.valueOf(resultDpi));
                                }

                                noti.setContentUrl(imgUrl);
                            } else {
                                // Without density URLs, the notification's own contentUrl is used
                                // for the image lookup.
                                imgUrl = noti.getContentUrl();
                            }

                            // The image table is keyed by URL, so a changed URL finds no cached
                            // image.
                            byte[] bannerImg = dbHelper.selectBannerImg(imgUrl);
                            if (bannerImg != null) {
                                noti.setBannerImg(bannerImg);
                                log.debug("bannerImg exist id : " + noti.getId() + noti.getTitle());
                            } else {
                                log.debug("bannerImg null id : " + noti.getId() + " " + noti.getTitle());
                            }
                        }
                    } else {
                        // noti 중 최종적으로 유효하지 않은 건 db에서 삭제
                        dbHelper.deleteNotification(dbData.notiId);
                    }
                }
            } catch (JSONException je) {
                log.error("NoticePrefData json", je);
            }
        }
        return list;
    }

    /**
     * Starts a download for each valid banner whose image for the chosen URL is not in the table.
     * The URL passed is the one set by the density choice in getBannerNotificationListInDB.
     */
    public static synchronized void checkBannerImage() {
        log.debug("checkBannerImage");
        List<NotificationData> list = getBannerNotificationListInDB(true);
        for (NotificationData noti : list) {
            if (noti.getBannerImg() == null) {
                ImageDownloadTask task = new ImageDownloadTask(noti.getContentUrl(), noti.getId());
                task.executeParallel();
            } else {
                log.debug("checkBannerImage image exist " + noti.getContentUrl());
            }
        }
    }

    /**
     * Unlike checkBannerImage, this does no DB lookup: a banner2 item gets a download unless the
     * object already carries image bytes, and other types are skipped.
     */
    public static synchronized void downloadBannerImage(List<NotificationData> downloadedList) {
        log.debug("downloadBannerImage");
        for (NotificationData data : downloadedList) {
            if (data.getType() == NotificationType.banner2) {
                if (data.getBannerImg() == null) {
                    ImageDownloadTask task = new ImageDownloadTask(data.getContentUrl(), data.getId());
                    task.executeParallel();
                } else {
                    log.debug("downloadBannerImage image exist " + data.getContentUrl());
                }
            }
        }
    }

    /**
     * notification 필터.
     * 옵션값 확인 후 filter 가 있는 경우 할당하고 필터를 거친다. polling 요청이면 즉시 표시 필터를 사용한다.
     */
    public static synchronized List<NotificationData> filterNoticeList(List<NotificationData> noticeList, NoticeOption option, NotificationManager.NOTI_REQ reqType) {

        // Stays null when the option lists no notification types; for POLLING it is not used at
        // all, since the immediate filter takes its place.
        NotificationUtil.AdditionalPopupNoticeFilter showingOptionFlter = null;
        if (option.notificationTypes != null) {
            showingOptionFlter = new NotificationUtil.ShowingOptionFilter(option.notificationTypes);
        }

        List<NotificationData> filteredList = NotificationUtil.filterNoticeList(noticeList,
                reqType == NotificationManager.NOTI_REQ.POLLING
                        ? new NotificationUtil.ImmediatelyFilter()
                        : showingOptionFlter);

        // The splitter divides the filtered list into entries to remove and a reordered list to
        // return. Only the removal list touches the DB, and deleteNotification also drops each
        // removed notice's banner images.
        NotificationListSpliter listSpliter = new NotificationListSpliter(filteredList);

        //필터링 결과 제거 대상 공지사항을 DB에서 지우기
        List<NotificationData> deletedList = listSpliter.getRemoveList();
        final NotificationPrefDBHelper dbHelper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
        for (NotificationData data : deletedList) {
            dbHelper.deleteNotification(data.getId());
        }

        return listSpliter.getReOrderList();

    }

    //undeleted list검색
    private static boolean isContainNotification(List<NotificationData> list, long id) {
        // Linear search by id; an empty list gives false.
        for (NotificationData check : list) {
            if (check.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public static void deleteLocalData() {
        // Drops and recreates both tables, then clears NoticePreference.
        NotificationPrefDBHelper dbHelper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
        dbHelper.deleteTable();

        NoticePreference.clear();
    }
}
