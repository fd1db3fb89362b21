/*
 * Saves and deletes text stamp history entries, each made of cached image files plus a row in the
 * text history table. save writes the bitmap, and a thumbnail when asked, to the file cache and
 * then adds the row on a progress task. It removes the files of any entry pushed out by the
 * table's size limit and reports success to the listener. The delete methods remove rows and
 * either delete the cached files at once or record their names in cleanUpReservedMyStampDao. Each
 * entry point calls initOnceOld before touching the inherited imageFileCacher or
 * cleanUpReservedMyStampDao.
 */
package com.welsatra.camera.open.edit.helper;

import android.content.Context;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.StringUtils;

public class MyTextStampHelper extends MyStampHelper {

	public static void save(Context ctx, final SafeBitmap safeBitmap, final TextHistory history, final boolean makeThumb, final OnMyStampSaveCompletedListener listener) {
		// A null bitmap reports failure to the listener right away on the calling thread, and no
		// task is started.
		if (safeBitmap == null) {
			// not source bitmap, treat as failed.
			notifySaveStatus(listener, false);
			return;
		}
		initOnceOld();
		// The reference taken here keeps the bitmap alive for the background save and is given
		// back in onResult.
		safeBitmap.increase();

		new SimpleProgressAsyncTask(ctx, new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				// If the file cache write fails, the database is left unchanged and the listener
				// receives false.
				if (!saveToFileCache(safeBitmap, makeThumb)) {
					return false;
				}
				// db process
				BeanContainerImpl.instance();
				DBContainer dbContainer = DBContainer.instance();
				// Returns the unique name of the entry removed to stay within the limit; that
				// entry's image and its _thumb file are then removed from the cache.
				String removedUniqueName = dbContainer.textHistoryDao.addAndDeleteIfMaxExceeded(history);

				if (removedUniqueName != null && StringUtils.isNotBlank(removedUniqueName)) {
					imageFileCacher.remove(removedUniqueName);
					imageFileCacher.remove(removedUniqueName + "_thumb");
				}
				return true;
			}

			@Override
			public void onResult(boolean result, Exception exception) {
				// Runs for both outcomes, so the reference taken before the task is always
				// released.
				safeBitmap.release();
				notifySaveStatus(listener, result);
			}
		}).executeOnMultiThreaded();
	}

	private static void notifySaveStatus(OnMyStampSaveCompletedListener listener, boolean isSuccess) {
		if (listener == null) {
			return;
		}
		listener.onSaveCompleted(isSuccess);
	}

	/**
	 * テキストMyStamp履歴削除
	 * 
	 * @param uniqueName 削除する対象ファイル
	 * @param removeFileCacher 即ファイルも削除するなら true，DBで管理するだけなら false
	 */
	public static void deleteHistory(final String uniqueName, final boolean removeFileCacher) {
		initOnceOld();
		new DatabaseAsyncTask() {

			@Override
			protected boolean executeDbWork() {
				BeanContainerImpl.instance();
				DBContainer dbContainer = DBContainer.instance();
				dbContainer.textHistoryDao.delete(uniqueName);
				// The caller gets no result; with removeFileCacher false the file is kept and its
				// name is recorded for later removal.
				if (removeFileCacher) {
					imageFileCacher.remove(uniqueName);
				} else {
					cleanUpReservedMyStampDao.insert(uniqueName);
				}
				return true;
			}

			@Override
			protected void onSucceeded() {

			}

			@Override
			protected void onFailed() {

			}
		}.execute();
	}

	/**
	 * テキストMyStamp履歴全削除
	 * 
	 * @param removeFileCacher 即ファイルも削除するなら true，DBで管理するだけなら false
	 */
	public static void deleteAllHistory(final boolean removeFileCacher) {
		initOnceOld();
		new DatabaseAsyncTask() {
			ArrayList<String> deleteList;

			@Override
			protected boolean executeDbWork() {
				// With an empty history the list is empty and no files or names are touched.
				deleteList = removeAllHistory();
				if (removeFileCacher) {
					for (String uniqueName : deleteList) {
						imageFileCacher.remove(uniqueName);
					}
				} else {
					cleanUpReservedMyStampDao.insert(deleteList);
				}
				return true;
			}

			@Override
			protected void onSucceeded() {
			}
		}.execute();

	}

	private static ArrayList<String> removeAllHistory() {
		BeanContainerImpl.instance();
		DBContainer dbContainer = DBContainer.instance();
		// The names are read before the rows are deleted, because afterwards they could not be
		// listed.
		List<TextHistory> list = dbContainer.textHistoryDao.getList();
		dbContainer.textHistoryDao.delete();
		ArrayList<String> deleteList = new ArrayList<String>();
		for (TextHistory textHistory : list) {
			deleteList.add(textHistory.name);
		}
		return deleteList;
	}
}
