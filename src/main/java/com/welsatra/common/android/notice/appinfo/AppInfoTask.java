/*
 * Fetches app information in the background, preferring a valid copy from preferences over a call
 * to the app info API. The base task runs preApiExecute first, and a non-null result there means
 * getApiResult is never called. getApiResult parses the response through a JSON handler built on
 * AppInfoParser. postExecute then saves the data to preferences only when the result succeeded and
 * came from the network.
 */
package com.welsatra.common.android.notice.appinfo;

import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.api.LineNoticeGetter;
import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.bo.NoticeAsyncTask;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.handler.AppInfoParser;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.model.NoticeApiResultPack;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.model.NoticeException;
import com.welsatra.common.android.notice.util.NoticePreference;

public class AppInfoTask extends NoticeAsyncTask<AppInfoData> {
	private static LogObject log = new LogObject("LAN-AppInfoTask");

	/**
	 * Set in getApiResult on the background thread and read in postExecute; it stays false on a
	 * cache hit, so cached data is not written back to preferences.
	 */
	private boolean remoteCall = false;

	public AppInfoTask(LineNoticeCallback<AppInfoData> callback) {
		super(callback);
	}

	@Override
	protected NoticeCallbackResult<AppInfoData> preApiExecute() {
		try {
			LineNoticeConfig.getContext();
		} catch (Exception e) {
			log.error("AppInfoTask context is null");
			NoticeException ex = new NoticeException(NoticeException.Type.ILLEGAL_PARAMETER, "context is null");
			return new NoticeCallbackResult<AppInfoData>(ex);
		}

		// A non-null value here ends the task without any network call.
		AppInfoData appInfoData = NoticePreference.getValidPrefAppInfo(true);

		if (appInfoData != null) {
			log.debug("AppInfoTask return cache data. " + appInfoData);
			return new NoticeCallbackResult<AppInfoData>(appInfoData);
		}

		return null;
	}

	@Override
	protected NoticeApiResultPack<AppInfoData> getApiResult() {
		this.remoteCall = true;

		LineNoticeGetter<AppInfoData> getter = new LineNoticeGetter<AppInfoData>();
		NoticeJsonHandler<AppInfoData> jsonHandler = new NoticeJsonHandler<AppInfoData>(new AppInfoParser());
		getter.setJsonHandler(jsonHandler);

		return getter.getData(ApiHelper.getAppInfoUrl());
	}

	@Override
	protected void postExecute(NoticeCallbackResult<AppInfoData> result) {
		if (result.isSuccess() && remoteCall) {
			NoticePreference.updateAppInfo(result.getData());
		}
	}

}
