/*
 * Downloads font zips on the base class's pool, at most one at a time per font id. It passes
 * itself to each ZipDownloader as the ServiceAware, so onFinished broadcasts failures, clears the
 * FontOverviewBo downloading flag, and frees the id. Retry broadcasts come back in through
 * MyBroadcastReceiver, which calls download again.
 */
package com.welsatra.camera.open.resource.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.camera.open.resource.model.font.LocaledFont;

import jp.naver.android.common.exception.AssertException;

public class FontDownloadServiceImpl extends AbstractDownloadService<LocaledFont> implements FontDownloadService, ServiceAware<LocaledFont> {

	public FontDownloadServiceImpl(Context context) {
		super(context);
	}

	@Override
	public synchronized void download(LocaledFont localedFont) {
		init();

		long id = localedFont.getId();
		if (downloaderMap.containsKey(id)) {
			LOG.warn("duplicated request");
			return;
		}
		LOG.debug(String.format("FontDownloadServiceImpl.download (%d) at (thread = %s) ", id, Thread.currentThread().toString()));

		ZipDownloader<LocaledFont> downloader = new ZipDownloader<>(localedFont, this, new ZipFontDownloaderStrategy(localedFont));

		// The status is set before the map entry and the execute call, so the UI sees the download
		// as started before it can finish.
		updateDownloadingStatus(id, true);

		downloaderMap.put(id, downloader);
		executor.execute(downloader);
	}

	@Override
	protected String getRetryBroadcastMsg() {
		return FontDownloadServiceHelper.getRetryBroadcastMsg();
	}

	@Override
	protected BroadcastReceiver getNewBroadcastReceiver() {
		return new MyBroadcastReceiver();
	}

    private void updateDownloadingStatus(long id, boolean value) {
        container.getBean(FontOverviewBo.class).updateDownloadingStatus(id, value);
    }

	@Override
	public void onFinished(LocaledFont t, ResultType result) {
		AssertException.assertNotNull(t);
		long id = t.getId();

		// Only failures are broadcast; the flag and the map entry are cleared whatever the result.
		if (ResultType.FAILED.equals(result)) {
			Intent intent = new Intent(FontDownloadServiceHelper.getFailBroadcastMsg());
			intent.putExtra(FontDownloadServiceHelper.EXTRA_NAME, t);

			context.sendBroadcast(intent);
		}

		// 다운로드 상태갱신은 result와 무관
        updateDownloadingStatus(id, false);

		downloaderMap.remove(id);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.info("FontDownloadServiceImpl.onReceive intent " + intent);
			String intentAction = intent.getAction();
			// Ignores any action other than the retry message.
			if (!getRetryBroadcastMsg().equals(intentAction)) {
				return;
			}
			try {
				LocaledFont localedFont = (LocaledFont) intent.getSerializableExtra(FontDownloadServiceHelper.EXTRA_NAME);
				// A missing extra throws here; the catch below logs it and no download starts.
				AssertException.assertNotNull(localedFont);

				download(localedFont);

			} catch (Exception e) {
				LOG.warn(e);
			}
		}
	} // end of MyBroadcastReceiver
}
