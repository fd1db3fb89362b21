/*
 * Decides which notifications may be shown. filterNoticeList runs an optional extra filter and
 * then isAvailableShowing, which requires OPENED status, a server-corrected time between open and
 * close, an elapsed repeat interval read from the preference database, every version target
 * passing, and a startup match unless the notice is immediate. isValidNotification is a looser
 * check by status, close time and version only. notifytReadNotification writes or deletes the read
 * timestamp that isValidInterval reads, and the nested filter classes supply the optional extra
 * checks.
 */
package com.welsatra.common.android.notice.notification.util;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.notification.NotificationConfig;
import com.welsatra.common.android.notice.notification.control.NotificationDataManager;
import com.welsatra.common.android.notice.notification.db.NotificationPrefDBHelper;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationStatus;
import com.welsatra.common.android.notice.notification.model.NotificationTarget;
import com.welsatra.common.android.notice.notification.model.NotificationTargetType;
import com.welsatra.common.android.notice.notification.model.NotificationType;
import com.welsatra.common.android.notice.util.DeviceUtil;
import com.welsatra.common.android.notice.util.NoticePreference;
import com.welsatra.common.android.notice.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 각종 유틸성 메소드 모음
 */
public class NotificationUtil {
    private static LogObject log = new LogObject("LAN-NotificationUtil");

    /**
     * Optional extra check for filterNoticeList; returning false drops the notice before any
     * standard check runs.
     */
    public interface AdditionalPopupNoticeFilter {
        public boolean isAvailable(NotificationData data);
    }

    public static List<NotificationData> filterNoticeList(List<NotificationData> list){
        return filterNoticeList(list, null);
    }

    /**
     * A null or empty list yields a new empty list; otherwise input order is kept and rejected
     * items are skipped, never removed from the caller's list.
     */
    public static List<NotificationData> filterNoticeList(List<NotificationData> list, AdditionalPopupNoticeFilter filter){
        List<NotificationData> matchedNotices = new ArrayList<NotificationData>();
        if (list != null && list.size() > 0) {
            for(NotificationData data : list){
                //isValidNotification로 구분하지않고, 추가 필터사용시에.
                if (filter != null && !filter.isAvailable(data)) continue;
                //isAvailableShowing는 isValidNotification보다 더 설정추가한버전
                if (!isAvailableShowing(data)) continue;
                log.debug("filterNoticeList add" + getSimpleNotiInfo(data));
                matchedNotices.add(data);
            }
        }
        return matchedNotices;
    }

    /**
     * 알림데이터 유효성 확인
     * ==> 표시유무 포함하지 않음.
     * @param notification
     * @return
     */
    public static boolean isValidNotification(NotificationData notification){
        if (notification == null) {
            log.debug("isValidNotification notice is filtered by null.");
            return false;
        }
        //오픈상태
        if (!NotificationUtil.isValidStatus(notification.getStatus())) {
            log.debug("isValidNotification filtered by status." + getSimpleNotiInfo(notification) + " status:" +notification.getStatus());
            return false;
        }
        //노출 종료 시간
        if (!NotificationUtil.isValidDate(notification.getOpen(), notification.getClose(), ValidDateOption.UNDER_CLOSE)) {
            // Reached only when the close time has passed; UNDER_CLOSE skips the open-time test,
            // so a notice scheduled for later still counts as valid here.
            log.debug("isValidNotification filtered by close timestamp." + getSimpleNotiInfo(notification) + " open:" +notification.getOpen() + " close:" + notification.getClose());
            return false;
        }
        //버젼
        if (!NotificationUtil.isValidVersion(notification, false)) {
            // Passing false lets eq targets also pass on a negative comparison and disables ge
            // targets, so this version check is looser than the one in isAvailableShowing.
            log.debug("isValidNotification filtered by version.:" + getSimpleNotiInfo(notification));
            return false;
        }
        return true;
    }

    //checkvalid type option define
    public enum ValidDateOption {
        /**
         * Rejects only when the close time has passed.
         */
        UNDER_CLOSE,
        /**
         * Also rejects while the open time is still ahead of the corrected current time.
         */
        BETWEEN_OPEN_CLOSE
    };

    //checks whether a notification may be shown now
    public static boolean isAvailableShowing(NotificationData notification){
        if (notification == null) {
            log.debug("isAvailableShowing :  notice is filtered by null.");
            return false;
        }
        //오픈상태
        if (!NotificationUtil.isValidStatus(notification.getStatus())) {
            log.debug("isAvailableShowing filtered by opened status:" + getSimpleNotiInfo(notification));
            return false;
        }
        //오픈, 노출 종료 시간
        if (!NotificationUtil.isValidDate(notification.getOpen(), notification.getClose(), ValidDateOption.BETWEEN_OPEN_CLOSE)) {
            log.debug("isAvailableShowing filtered by date." + getSimpleNotiInfo(notification));
            return false;
        }
        //반복 할떄, 확인했던 알림인데, 정해진 기간이 지낫는지 여부 확인.
        if (!NotificationUtil.isValidInterval(notification.getId(), notification.isRepeat(), notification.getInterval())) {
            // Reached for repeating notices read too recently or with no stored row; non-repeating
            // notices never open the preference database.
            log.debug("isAvailableShowing filtered by Interval." + getSimpleNotiInfo(notification));
            return false;
        }
        //버젼
        if (!NotificationUtil.isValidVersion(notification, true)) {
            log.debug("isAvailableShowing filtered by version." + getSimpleNotiInfo(notification));
            return false;
        }
        //즉시 표시상태가 아니면, 스타트업 여부 검사.
        if (!notification.isImmediately() && !NotificationUtil.isValidStarupOnly(notification.isStartupOnly())) {
            // Immediate notices never reach here, since they skip the startup match.
            log.debug("isAvailableShowing filtered by startup only." + getSimpleNotiInfo(notification));
            return false;
        }
        return true;
    }


    /**
     * DB의 정보와 비교해서, 반복이 유효한 알림인지 판단.
     * @param notiId
     * @param isRepeat
     * @param intervalNum
     * @return
     */
    private static boolean isValidInterval(long notiId, boolean isRepeat, long intervalNum) {
        //반복은 default는 1회.
        if (!isRepeat ) return true;
        // A new helper is created on each call, using the context held by LineNoticeConfig.
        NotificationPrefDBHelper preferenceDB = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
        NotificationPrefDBHelper.NoticePrefData pref = preferenceDB.select(notiId);
        if (pref != null) {
            long lastCheckTime = pref.notiReadTimestamp;
            // A stored timestamp of 0 means no read time was recorded, so the notice passes.
            if (lastCheckTime != 0) {
                // Example: interval 24 with the default hour unit gives 86,400,000 ms, so a notice
                // read at time T stays hidden until T plus one day.
                long intervalTime = intervalNum * intervalUnit;
                long currentTime = System.currentTimeMillis();
                //현재시간이 마지막 읽은시간 + 반복시간보다 크면 true,
                //반복시간으로 설정된 시간이 안지낫으면, false반환.
                if (currentTime < lastCheckTime + intervalTime) return false;
            }
        } else {
            // A repeating notice with no stored row is rejected, so deleting its row through
            // notifytReadNotification(id, false) hides it here.
            log.debug("isValidInterval : not exist DB!, notification id -> " + notiId);
            //error case!
            return false;
        }
        return true;
    }

    protected static final long ONE_HOUR = 3600000L;
    /**
     * Public and mutable: the server interval value is multiplied by this, so any change rescales
     * every interval computed afterwards.
     */
    public static long intervalUnit = ONE_HOUR;//server에게 받은 값이 1이라면, 1 x ONE_HOUR(1시간)
    /**
     * During startup only startupOnly notices pass; at any other time only notices without
     * startupOnly pass.
     */
    private static boolean isValidStarupOnly(boolean startupOnly) {
        if (NotificationConfig.isStartup()){
            return startupOnly;
        }
        //없다면, startupOnly가 true인경우 필터
        return !startupOnly;
    }

    /**
     * 상태값 조사
     * @param status
     * @return
     */
    public static boolean isValidStatus(NotificationStatus status) {
        return (status == NotificationStatus.OPENED);
    }

    private static String getSimpleNotiInfo(NotificationData data){
        return " id:" + data.getId() + " type:" + data.getType() + " title:" + data.getTitle();
    }

    /**
     * open~close시간내에 있는 알림인지 여부를 판단.
     * 파라미터 option 의 기능 - 해당 메소드에서 시작시간 검사 여부...
     * @param openTime start open time
     * @param closeTime end close time
     * @param option .
     * @return
     */
    public static boolean isValidDate(long openTime, long closeTime, ValidDateOption option) {
        // Both values come from preferences saved when the server time was last received; their
        // difference corrects the device clock.
        long serverTimestamp= NotificationDataManager.getServerTimeStampAtPreference(); //서버로 부터 내려받은 시간
        long clientTimestamp= NotificationDataManager.getClientTimeStampAtPreference(); //서버 시간을 받았을 당시의 시간..
        //서버시간과의 차이를 이용해서, 현재시간을 유추.
        long currentTimestamp = System.currentTimeMillis() + (serverTimestamp - clientTimestamp );

        // A close time equal to the corrected time still passes; only a strictly earlier one is
        // rejected.
        if (closeTime < currentTimestamp) {
            log.debug("filtered by close timestamp!!");
            return false;
        }
        if ((option == ValidDateOption.BETWEEN_OPEN_CLOSE) && (openTime > currentTimestamp)) {
            //아직 오픈 전
            return false;
        }
        return true;
    }

    /**
     * 알림의 읽음 상태 업데이트.
     * @param notificationId 읽음표시를 달 알림id
     * @param markAsRead true이면, preference db의 등록. false이면, 삭제
     */
    public static void notifytReadNotification(long notificationId, boolean markAsRead) {
        // markAsRead stores the device time, not the server-corrected time, as the read timestamp
        // that isValidInterval compares against.
        NotificationPrefDBHelper preferenceDB = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
        if (markAsRead) {
            preferenceDB.insertOrUpdateNotification(notificationId, null, System.currentTimeMillis());
        } else {
            preferenceDB.deleteNotification(notificationId);
            log.debug("delete db data. noticeId -> " + notificationId);
       }
    }

    /**
     * 모든 target 조건을 만족하는지 확인.
     * @param noti
     * @return
     */
	public static boolean isValidVersion(NotificationData noti, boolean nextFiltering) {
		List<NotificationTarget> targets = noti.getTargets();
		// No targets means no version limits; otherwise every target must pass and the loop stops
		// at the first failure.
		if(targets == null) {
			return true;
		}
        for (NotificationTarget target : targets) {
            if(!isValidTarget(target, nextFiltering)) {
                return false;
            }
        }
        return true;
	}

    /**
     * Only maintenance notices can be whitelisted, and then only when the saved white_list flag is
     * true; it defaults to false.
     */
    public static boolean isWhiteListMaintenance(NotificationData noti){
        if(noti.getType() != NotificationType.maintenance) {
            return false;
        }
        return NoticePreference.loadBoolean("white_list", false);
    }

	public static boolean isValidTarget(NotificationTarget target, boolean nextFiltering) {
		boolean ret = true;
		if(target == null) {
			return ret;
		}
		
		String currentVersion;
		int versionLength;
		// App-version targets compare three version parts; every other target type compares the
		// platform version on two.
		if(target.getType() == NotificationTargetType.appVer) {
			currentVersion = DeviceUtil.getAppVer();
			versionLength = 3;
		} else {
			currentVersion = DeviceUtil.getPlatformVer();
			versionLength = 2;
		}

        String compareVersion = target.getValue();
        // Only the sign of this result is used by the conditions below.
        int isAike = VersionUtil.compareVersion(currentVersion, compareVersion, versionLength);
		
		// le passes when the result is zero or negative.
		if(target.getCondition().equalsIgnoreCase("le")) {
			ret = (isAike > 0) ? false : true;
			if(!ret) {
				log.debug("filtered by " +target.getType() + " version! " + currentVersion + " le " + compareVersion);
                return ret;
			}
		} else if(target.getCondition().equalsIgnoreCase("eq")) {
			// Without nextFiltering eq passes on zero or negative, like le; with it, only on zero.
			if(!nextFiltering) {
				ret = (isAike < 0) ? true : ((isAike == 0) ? true : false);
			} else {
				ret = (isAike == 0) ? true : false;
			}
			if(!ret) {
				log.debug("filtered by " +target.getType() + " version! " + currentVersion + " eq " + compareVersion);
                return ret;
			}
		} else if(target.getCondition().equalsIgnoreCase("ge")) {
			// ge is enforced only with nextFiltering, passing on zero or positive; any other
			// condition string leaves ret true.
			if(nextFiltering) {
				ret = (isAike < 0) ? false : true;
				if(!ret) {
					log.debug("filtered by " + target.getType() + " version! " + currentVersion + " ge " + compareVersion);
                    return ret;
				}
			}
		}
		return ret;
	}

    /**
     * 베너 호출 옵션 처리기
     */
    public static class BannerOptionFilter implements NotificationUtil.AdditionalPopupNoticeFilter {
        /**
         * A null or empty id matches every banner2 notice.
         */
        String bannerViewId = "";

        public BannerOptionFilter(String bannerViewId) {
            this.bannerViewId = bannerViewId;
        }

        @Override
        public boolean isAvailable(NotificationData noti) {
            // Any type other than banner2 is rejected whatever the view id; a null view id on the
            // notice fails the case-insensitive match when an id is set here.
            if(noti.getType() == NotificationType.banner2) {
                if (bannerViewId == null
                    || bannerViewId.length() == 0
                    || bannerViewId.equalsIgnoreCase(noti.getBannerViewId()))
                    {
                    return true;
                }
            }
            log.debug("filtered by BannerOptionFilter. id:" + noti.getId() + " type:" + noti.getType() + " title:" + noti.getTitle() + " noticeViewId : " + noti.getBannerViewId());
            return false;
        }
    }

    /**
     * 특정 타입만 노출 처리기
     */
    public static class ShowingOptionFilter implements NotificationUtil.AdditionalPopupNoticeFilter {
        /**
         * Public, so the allowed types can be replaced after construction; null allows every type.
         */
        public List<NotificationType> typeList = null;

        public ShowingOptionFilter (List<NotificationType> typeList) {
            this.typeList = typeList;
        }

        @Override
        public boolean isAvailable(NotificationData noti) {
            //특정한 타입만 노출 처리시, null 이면 모든 타입 노출, 아니면 typeList에 있는 타입만 노출.
            if(typeList == null) return true;
            if(typeList.contains(noti.getType())) {
                return true;
            }
            log.debug("filtered by ShowingOptionFilter. id:" + noti.getId() + " type:" + noti.getType() + " title:" + noti.getTitle());
            return false;
        }
    }

    /**
     * 즉시알림 대상체크 옵션 처리기
     */
    public static class ImmediatelyFilter implements NotificationUtil.AdditionalPopupNoticeFilter {
        @Override
        public boolean isAvailable(NotificationData noti) {
            // Immediate notices pass first; maintenance and force-update notices pass even when
            // not immediate; every other type is rejected.
            NotificationType type = noti.getType();
            //1. 즉시 노출 대상인 경우 -> 노출 대상 ( 최우선 )
            if(noti.isImmediately()) {
                return true;
            }
            //2. 점검 또는 강제 업데이트인 경우 -> 노출 대상 ( 즉시 노출 대상이 아닌 경우 & 1번체크제외 )
            else if(type == NotificationType.maintenance || type == NotificationType.forceupdate) {
                return true;
            }
            log.debug("filtered by ImmediatelyFilter. id:" + noti.getId() + " type:" + noti.getType() + " title:" + noti.getTitle());
            return false;
        }
    }

}
