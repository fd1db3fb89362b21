/*
 * Static helpers over the stored editing history. Adding a stamp builds a history parameter from
 * the stamp and writes it on the database I/O executor, then runs a callback. The read methods
 * query the history DAOs on the calling thread. getList picks the query by HistoryType, merges the
 * photo-auth-off stamps when the photo-auth-on list is asked for, and lets the stamp or frame
 * container fill in the items.
 */
package com.welsatra.camera.open.edit.helper;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class HistoryHelper {

	/**
	 * postAction must not be null; it runs only after the write reports success.
	 */
	public static void addHistoryStamp(Stamp stamp, Action0 postAction) {
		addHistoryStamp(buildStampParam(HistoryType.STAMP, stamp),  postAction);
	}

	private static void addHistoryStamp(final MyStampHelper.MyStampParam param, final Action0 postAction) {
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				DBContainer.instance().historyDao.addHistory(param);
				return true;
			}

			@Override
			public void onResult(boolean result, Exception exception) {
				// A failed or thrown write skips postAction, so the caller is not told of failure.
				if(result) {
					postAction.call();
				}

			}
		}).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
	}

	/**
	 * Only the type, stamp id, section id and effective scale are stored.
	 */
	private static MyStampHelper.MyStampParam buildStampParam(HistoryType type, Stamp stamp) {
		return new MyStampHelper.MyStampParam.Builder(type, stamp.id).setSectionId(stamp.sectionId).setScale(stamp.getEffectiveScale()).build();
	}

	public static List<TextHistory> getTextList() {
		DBContainer dbContainer = DBContainer.instance();
		return dbContainer.textHistoryDao.getList();
	}

	public static HistoryDao.HistoryDaoItem getLinePlayStamp() {
		return DBContainer.instance().historyDao.getLinePlayStamp();
	}

	public static List<HistoryDao.HistoryDaoItem> getList(HistoryType type) {
		ArrayList<HistoryDao.HistoryDaoItem> list;
		// STAMP reads stamps and photos together; every other type reads its own list.
		if(type == HistoryType.STAMP) {
			list = DBContainer.instance().historyDao.getMyStampAndPhoto();
		} else {
			list = DBContainer.instance().historyDao.getMyStampList(type);
		}
		// For the auth-on type, the auth-off entries are added after the auth-on ones in the same
		// list.
		if (type == HistoryType.MYSTAMP_PHOTO_AUTH_ON) {
			list.addAll(DBContainer.instance().historyDao.getMyStampList(HistoryType.MYSTAMP_PHOTO_AUTH_OFF));
		}
		populate(type, list);
		return list;
	}

	/**
	 * Only STAMP and FRAME lists are filled in by their containers; other types are returned as
	 * the DAO gave them.
	 */
	public static void populate(HistoryType type, List<HistoryDao.HistoryDaoItem> list) {
		switch (type) {
			case STAMP:
				StampOverallContainer.instance().populateHistory(list);
				break;
			case FRAME:
				FrameOverallContainer.instance().populateHistory(list);
				break;
		}
	}
}
