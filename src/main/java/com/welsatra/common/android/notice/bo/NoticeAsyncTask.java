/*
 * Template for notice API calls run as an asynchronous task that delivers a NoticeCallbackResult
 * to a callback. In the background, doInBackground checks the context, lets preApiExecute return
 * an early result such as cached data, and otherwise wraps what getApiResult returns as success
 * data or error. On completion onPostExecute logs the result, runs the postExecute hook, then
 * notifies the callback if one was given. Subclasses supply getApiResult and may override the two
 * hooks.
 */
package com.welsatra.common.android.notice.bo;

import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.CustomAsyncTask;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.model.NoticeApiResultPack;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.model.NoticeException;

public abstract class NoticeAsyncTask<T> extends CustomAsyncTask<Void, Void, NoticeCallbackResult<T>> {
	protected static LogObject log = new LogObject("NoticeAsyncTask");

	LineNoticeCallback<T> callback;

	public NoticeAsyncTask(LineNoticeCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * hook called before the api call, e.g. for cache data
	 * 
	 * @return NoticeCallbackResult<T> result data, or null to call the api
	 */
	protected NoticeCallbackResult<T> preApiExecute() {
		return null;
	}

	@Override
	protected NoticeCallbackResult<T> doInBackground(Void... params) {
		try {
			// Only a thrown exception matters here; the returned context is discarded.
			LineNoticeConfig.getContext();
		} catch (Exception e) {
			log.error("NoticeAsyncTask context is null");
			NoticeException ex = new NoticeException(NoticeException.Type.ILLEGAL_PARAMETER, "context is null");
			return new NoticeCallbackResult<T>(ex);
		}

		NoticeCallbackResult<T> callbackResult = preApiExecute();
		if (callbackResult != null) {
			return callbackResult;
		}

		NoticeApiResultPack<T> dataPack = getApiResult();

		// A subclass returning null gets an UNKNOWN_ERROR result rather than a null one, so every
		// path hands onPostExecute a non-null result to log.
		if (dataPack == null) {
			return new NoticeCallbackResult<T>(new NoticeException(NoticeException.Type.UNKNOWN_ERROR, "api result null"));
		}

		if (dataPack.isSuccess()) {
			return new NoticeCallbackResult<T>(dataPack.getData());
		} else {
			return new NoticeCallbackResult<T>(dataPack.getError());
		}
	}

	protected abstract NoticeApiResultPack<T> getApiResult();

	/**
	 * called from onPostExecute before the callback is notified
	 * 
	 * @param result
	 */
	protected void postExecute(NoticeCallbackResult<T> result) {

	}

	@Override
	protected void onPostExecute(NoticeCallbackResult<T> result) {
		super.onPostExecute(result);

		log.debug("Notice result : " + result.toString());
		postExecute(result);

		if (callback != null) {
			callback.onResult(result.isSuccess(), result);
		}

	}

}
