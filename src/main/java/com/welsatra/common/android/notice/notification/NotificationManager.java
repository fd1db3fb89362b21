/*
 * Static entry points that start a NotificationTask in parallel to show, fetch or poll notices,
 * and that start or stop the background check loop according to the polling setting. Two static
 * fields are shared: an Activity reference that callers set and read, and a running flag that
 * NotificationTask sets before it launches the notification activity, so later launches are
 * skipped while the flag stays set. Banner lookup and read reporting work on stored notice data
 * instead of starting a task.
 */
package com.welsatra.common.android.notice.notification;

import android.app.Activity;

import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.handler.NotificationDataParser;
import com.welsatra.common.android.notice.model.NoticeOption;
import com.welsatra.common.android.notice.model.NotificationReadResult;
import com.welsatra.common.android.notice.notification.control.NotificationDataManager;
import com.welsatra.common.android.notice.notification.db.NotificationPrefDBHelper;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.common.android.notice.notification.util.NotificationUtil;

import java.util.List;

import org.json.JSONException;

public final class NotificationManager {

	/**
	 * SHOW and GET hand the task result to the caller's callback; SHOW and POLLING may open the
	 * notification activity once the task finishes.
	 */
	public static enum NOTI_REQ {
		SHOW, GET, POLLING
    }
	
	private static Activity sInstance;
	private static boolean sIsRunning = false;

	public static Activity getNotificationInstance() {
		return sInstance;
	}

	public static void setNotificationInstance(Activity instance) {
		sInstance = instance;
	}

	protected static boolean isRunning() {
		return sIsRunning;
	}

	protected static void setRunning(boolean isRunning) {
		sIsRunning = isRunning;
	}

	public static void executeNotices(boolean autoShow, boolean remoteCall, NoticeOption option, final LineNoticeCallback<UnifiedNotices> cb) {

		// autoShow picks SHOW over GET; remoteCall decides whether the task queries the server or
		// works only from stored notices.
		NOTI_REQ type = (autoShow) ? NOTI_REQ.SHOW : NOTI_REQ.GET;
		new NotificationTask(type, remoteCall, option, cb)
		.executeParallel();
	}

	public static void executePolling() {

		// Polling always queries the server with default options and no callback, since POLLING
		// results never reach a callback.
		new NotificationTask(NOTI_REQ.POLLING, true, new NoticeOption(), null)
		.executeParallel();
	}

	/**
	 * Turning polling on sets the shared running flag, so a loop thread still waiting after polling
	 * was turned off keeps going, and starts the thread only when it is not alive; turning polling
	 * off only clears the flag.
	 */
	public static void checkPolling() {
		NotificationCheckLoopThread thread = NotificationCheckLoopThread.getInstance();

		if (NotificationConfig.isPolling()) {
			NotificationCheckLoopThread.getAtomicIsRunningObject().set(true);
			if (!thread.isAlive()) {
				thread.init();
				thread.start();
			}
		}  else {
			NotificationCheckLoopThread.getAtomicIsRunningObject().set(false);
		}
	}

	public static void syncNoticeWithServer() {
		new NotificationTask(NOTI_REQ.POLLING, true, new NoticeOption(), null)
		.executeParallel();
	}
	
	public static List<NotificationData> getBanners(String screencode) {
		
		List<NotificationData> banners = NotificationDataManager.getBannerNotificationListInDB(true);
		// Images are requested before filtering, so banners the screen-code filter drops still
		// have their images fetched.
		NotificationDataManager.downloadBannerImage(banners);
		return NotificationUtil.filterNoticeList(banners, new NotificationUtil.BannerOptionFilter(screencode));
	}

	public static void notifyReadNotification(long noticeId, NotificationReadResult result) {
		 
		NotificationPrefDBHelper helper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
		NotificationPrefDBHelper.NoticePrefData prefData = helper.select(noticeId);

		// A notice id with no stored row is ignored without error.
		if (prefData == null) {
			return;
		}else{
		
			NoticeJsonHandler<NotificationData> parser = new NoticeJsonHandler<NotificationData>(new NotificationDataParser());
			NotificationData notice;
			try {
				notice = parser.fromJson(prefData.notiJsonData);
				// The flag passed is true for LATER, false for DONT_SHOW_AGAIN, and the notice's
				// own isRepeat value for any other result, including null.
				NotificationUtil.notifytReadNotification(noticeId,
						(result == NotificationReadResult.LATER) ? true : (result == NotificationReadResult.DONT_SHOW_AGAIN) ? false : notice.isRepeat());
	
				// List.remove matches by equals, because the parsed notice is a new object and not
				// the instance held in the list.
				NotificationDataManager.getLastNoticeList().remove(notice);
				
			} catch (JSONException e) {
				// Stored JSON that fails to parse skips both the read report and the list removal.
				return;
			}
		}
	}

	public static boolean isValidNotificationDate(NotificationData notice) {

		return NotificationUtil.isValidDate(notice.getOpen(), notice.getClose(), NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE);
	}
}
