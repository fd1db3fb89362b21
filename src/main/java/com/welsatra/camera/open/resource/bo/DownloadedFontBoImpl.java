/*
 * Resets a downloaded font's status, either to not downloaded or to downloaded but expired, and
 * wipes what is tied to it. That means the font's entry in font history and every text history row
 * stored under that font id; the names of those rows are first queued for later cleanup. Both
 * public methods share one helper that runs these DAO calls on a new DBContainer and closes it in
 * a finally block.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class DownloadedFontBoImpl implements DownloadedFontBo {

	static final LogObject LOG = new LogObject("njapp");

	@Override
	public void cancelDownload(long id) {
		updateDownloadStatusAndClearHistory(id, DownloadStatus.NOT_DOWNLOADED);
	}

	@Override
	public void expireDownload(long id) {
		updateDownloadStatusAndClearHistory(id, DownloadStatus.DOWNLOADED_BUT_EXPIRED);
	}

	void updateDownloadStatusAndClearHistory(long id, DownloadStatus status) {
		DBContainer container = new DBContainer();
		HandyProfiler profiler = new HandyProfiler(LOG);
		try {
			container.downloadedFontDao.update(id, status);

			// remove font text history
			container.fontHistoryDao.delete(new GenericFont(FontType.DOWNLOADED, null, Long.toString(id), null));

			// remove texts belonging to the font
			List<TextHistory> texts = container.textHistoryDao.getList(FontType.DOWNLOADED, Long.toString(id));
			// reserve the names for cleanup
			List<String> paths = new ArrayList<String>();
			for (TextHistory text : texts) {
				paths.add(text.name);
			}
			// Names are reserved before the rows are deleted, because after deletion nothing in
			// the DB links them to this font. If this insert throws, the delete loop never runs
			// and the rows stay.
			container.cleanUpReservedMyStampDao.insert(paths);

			// remove from DB
			for (TextHistory text : texts) {
				container.textHistoryDao.delete(text.name);
			}
		} finally {
			container.close();
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug(String.format("DownloadedFontBoImpl.updateDownloadStatusAndClearHistory(%d, %s)",
						id, status));
			}
		}
	}
}
