/*
 * Runs one notice request in the background and reports back on the main thread. doInBackground
 * either builds a result from stored notices and preferences, or calls the unified API, saves the
 * server timestamps, white-list flag, new count and app info, merges the server notices into the
 * database and filters them. For new count and app info it falls back to stored values when the
 * server sends none. onPostExecute clears the startup flag and checks banner images. It passes the
 * result to the callback for SHOW and GET. For successful SHOW and POLLING it records the last
 * notice list, may open the notification activity, and tells the listener when showing is
 * finished.
 */
package com.welsatra.common.android.notice.notification;

import android.content.Intent;

import com.welsatra.common.android.notice.AbstractLineNoticeListener;
import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.commons.CustomAsyncTask;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.handler.UnifiedNoticesDataParser;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.model.NoticeErrorDto;
import com.welsatra.common.android.notice.model.NoticeException;
import com.welsatra.common.android.notice.model.NoticeOption;
import com.welsatra.common.android.notice.notification.control.NotificationDataManager;
import com.welsatra.common.android.notice.notification.control.UnifiedDataGetter;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationList;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.common.android.notice.notification.model.UnifiedNoticesData;
import com.welsatra.common.android.notice.util.NoticePreference;
import com.welsatra.common.android.notice.util.NoticeUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationTask extends CustomAsyncTask<Void, Void, NoticeCallbackResult<UnifiedNotices>> {
	private static LogObject log = new LogObject("LAN-NotificationTask");
	NotificationManager.NOTI_REQ reqType;
	boolean remoteCall;
	LineNoticeCallback<UnifiedNotices> callback;
	NoticeOption option;
	/**
	 * Key under which the board new count is stored, also sent as the API parameter.
	 */
	final String category = "notice";

	public NotificationTask(NotificationManager.NOTI_REQ type, boolean remoteCall, NoticeOption option, LineNoticeCallback<UnifiedNotices> cb) {
		this.reqType = type;
		this.remoteCall = remoteCall;
		this.callback = cb;
		this.option = option;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected NoticeCallbackResult<UnifiedNotices> doInBackground(Void... params) {

		log.debug("NotificationTask remoteCall:" + remoteCall + " type:" + reqType.name());

		try {
			// Called only to detect a missing context; any exception it throws is reported as an
			// ILLEGAL_PARAMETER error and ends the task.
			LineNoticeConfig.getContext();

		} catch (Exception e) {
			log.error("NotificationTask context is null");
			NoticeException exception = new NoticeException(NoticeException.Type.ILLEGAL_PARAMETER, "context is null");
			return new NoticeCallbackResult<UnifiedNotices>(exception);
		}

		if (!remoteCall) {

			// No server data is fetched on this path, so the merge gets an empty list and revision
			// 0.
			List<NotificationData> mergedNotices = NotificationDataManager.mergeToNotificationListInDB(new ArrayList<NotificationData>(), 0);
			log.debug("mergedList count : " + mergedNotices.size());

			// Preferences stand in for what the server would return; the white-list flag defaults
			// to false and both stamps to 0 when unset.
			BoardNewCount newNotice = NoticePreference.getValidPrefNewCount(category, false);
			AppInfoData appInfoData = NoticePreference.getValidPrefAppInfo(false);
			boolean isInternal = NoticePreference.loadBoolean("white_list", false);
			long serverTimeStamp = NoticePreference.loadLong("notice_server_timestamp", 0);
			long lastRV = NoticePreference.loadLong("notice_last_revision", 0);

			List<NotificationData> filteredNotices = NotificationDataManager.filterNoticeList(mergedNotices, option, reqType);

			log.debug("filteredList count : " + filteredNotices.size());

			NotificationList notices = new NotificationList();
			notices.setInternal(isInternal);
			notices.setTimestamp(serverTimeStamp);
			notices.setLastRv(lastRV);
			notices.setCount(filteredNotices.size());
			notices.setNotifications(filteredNotices);

			// A null part is marked failed with NO_DATA, but the overall result still counts as a
			// success.
			return makeCallbackResult(notices, newNotice, appInfoData);
		} else {
			UnifiedNotices unified = new UnifiedNotices();
			UnifiedDataGetter<UnifiedNoticesData> getter = new UnifiedDataGetter<UnifiedNoticesData>();
			getter.setJsonHandler(new NoticeJsonHandler<UnifiedNoticesData>(new UnifiedNoticesDataParser()));
			getter.setParams(category);
			// A failed fetch returns its error at once, before any timestamp, preference or
			// database write below.
			NoticeCallbackResult<UnifiedNoticesData> callback = (NoticeCallbackResult<UnifiedNoticesData>) getter.getData(ApiHelper.getUnifiedApiUrl());
			if(callback.isFail()) {
				return new NoticeCallbackResult<UnifiedNotices>(callback.getError());
			}
			UnifiedNoticesData data = callback.getData();
			NotificationList notices = data.notifications;
			BoardNewCount newCount = data.newCount;
			AppInfoData appInfo = data.appInfo;

			// A missing notification list fails only notificationResult, not the whole result; for
			// example error code 500 with message "fail" gives the SERVER_ERROR text "500 fail".
			if (notices != null) {

				log.debug("server notificationList count : " + notices.getCount());

				NotificationDataManager.saveServerTimeStampAtPreference(notices.getTimestamp());
				NotificationDataManager.saveClientTimeStampAtPreference(System.currentTimeMillis());

				NoticePreference.saveBoolean("white_list", notices.isInternal());

				// The server's lastRv goes into the merge, and the merged list, not the raw server
				// list, is filtered and replaces the one in notices, with count reset to match.
				List<NotificationData> mergedNotices = NotificationDataManager.mergeToNotificationListInDB(notices.getNotifications(), notices.getLastRv());
				log.debug("mergedList count : " + mergedNotices.size());

				List<NotificationData> filteredNotices = NotificationDataManager.filterNoticeList(mergedNotices, option, reqType);
				log.debug("filteredList count : " + filteredNotices.size());

				notices.setNotifications(filteredNotices);
				notices.setCount(filteredNotices.size());
				unified.notificationResult = true;
				unified.notifications = notices;

			} else {
				unified.notificationResult = false;
				NoticeErrorDto error = data.notificationError;
				unified.notificationError = new NoticeException(NoticeException.Type.SERVER_ERROR, error.getErrorCode() + " " + error.getErrorMessage());
			}

			// A server count is stored and used; without one the stored count is used, and NO_DATA
			// is reported only when neither exists.
			if (newCount != null) {
				NoticePreference.updateBoardNewCount(category, newCount);
				unified.newCountResult = true;
				unified.newCount = newCount;
				log.debug("BoardNewCount " + newCount);
			} else {
				BoardNewCount localNew = NoticePreference.getValidPrefNewCount(category, false);
				if(localNew != null) {
					unified.newCountResult = true;
					unified.newCount = localNew;
				} else {
					unified.newCountResult = false;
					unified.newCountError = new NoticeException(NoticeException.Type.NO_DATA);
				}
				log.debug("BoardNewCount local data " + localNew);
			}
			// Same fallback as the new count: server value first, then the stored value, then
			// NO_DATA.
			if (appInfo != null) {
				NoticePreference.updateAppInfo(appInfo);
				unified.appInfoResult = true;
				unified.appInfo = appInfo;
				log.debug("AppInfo " + appInfo);
			} else {
				AppInfoData localData = NoticePreference.getValidPrefAppInfo(false);
				if(localData != null) {
					unified.appInfoResult = true;
					unified.appInfo = localData;
				} else {
					unified.appInfoResult = false;
					unified.appInfoError = new NoticeException(NoticeException.Type.NO_DATA);
				}
				log.debug("AppInfo local data " + localData);
			}
			return new NoticeCallbackResult<UnifiedNotices>(unified);
		}
	}

	@Override
	protected void onPostExecute(NoticeCallbackResult<UnifiedNotices> result) {

		// Cleared after every request type, whether it succeeded or not.
		NotificationConfig.setStartup(false);

		// download banner
		NotificationDataManager.checkBannerImage();
		
		// Exceptions thrown by the callback are logged so the showing step and super.onPostExecute
		// still run.
		if (reqType == NotificationManager.NOTI_REQ.SHOW || reqType == NotificationManager.NOTI_REQ.GET) {
			if (callback != null) {
				try {
					callback.onResult((result.isSuccess()), result);
				} catch (Exception e) {
					log.error("NotificationTask callback exception", e);
				}
			} else {
				log.debug("callback null");
			}
		}
		
		// A failed result never opens the activity or reports finish to the listener.
		if ((reqType == NotificationManager.NOTI_REQ.SHOW || reqType == NotificationManager.NOTI_REQ.POLLING) && result.isSuccess()) {
			boolean showFinished = true;
			UnifiedNotices notices = result.getData();
			if(notices != null && notices.notifications != null) {
				List<NotificationData> internal = notices.notifications.getNotifications();
				// set internal list 
				NotificationDataManager.setLastNoticeList(internal);
				
				// With notices, finish is reported only when startShowingActivity returns false;
				// with none, it is reported unless the running flag is set.
				if (internal != null && internal.size() > 0) {
					showFinished = !startShowingActivity();
				} else {
					showFinished = !NotificationManager.isRunning();
				}
			} else {
				showFinished = true;
			}

			AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
			if (showFinished && listener != null) {
				listener.onFinishShowNotifications();
			}
		}
		super.onPostExecute(result);
	}
	
	/**
	 * Used only by the local path; each part left null is marked failed with NO_DATA and a short
	 * message.
	 */
	private NoticeCallbackResult<UnifiedNotices> makeCallbackResult(NotificationList notice, BoardNewCount newCount, AppInfoData appInfo) {
		UnifiedNotices unified = new UnifiedNotices();
		if(notice != null && notice.getNotifications() != null) {
			unified.notificationResult = true;
			unified.notifications = notice;
		} else {
			unified.notificationResult = false;
			unified.notificationError = new NoticeException(NoticeException.Type.NO_DATA, "notice empty");
		}
		
		if(newCount != null) {
			unified.newCountResult = true;
			unified.newCount = newCount;
		} else {
			unified.newCountResult = false;
			unified.newCountError = new NoticeException(NoticeException.Type.NO_DATA, "newCount empty");
		}
		
		if(appInfo != null) {
			unified.appInfoResult = true;
			unified.appInfo = appInfo;
		} else {
			unified.appInfoResult = false;
			unified.appInfoError = new NoticeException(NoticeException.Type.NO_DATA, "appInfo empty");
		}
		
		return new NoticeCallbackResult<UnifiedNotices>(unified);
	}

	/**
	 * Returns false when the app task isn't running or its package isn't in the foreground;
	 * otherwise true, whether this call starts the activity or the running flag was already set.
	 */
	private boolean startShowingActivity() {

		if (!NoticeUtils.isRunningTask()) {
			return false;
		}

		if (!NoticeUtils.isForegroundPackage()) {
			return false;
		}

		synchronized (this) {
			if (!NotificationManager.isRunning()) {
				// The flag is set before startActivity, so another check of isRunning sees it set
				// and skips a second launch.
				NotificationManager.setRunning(true);
				Intent i = new Intent(LineNoticeConfig.getContext(), NotificationConfig.getNotificationActivity());
				// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context
				// that is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				LineNoticeConfig.getContext().startActivity(i);
			}
		}
		return true;
	}
}
