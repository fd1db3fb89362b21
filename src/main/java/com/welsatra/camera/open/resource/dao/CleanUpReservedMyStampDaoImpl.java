/*
 * Keeps group codes in the clean_up_reserved_my_stamp table, one row per code in its name column.
 * Each public method calls doLazyLoad before touching the database. The insert methods wrap their
 * writes in a transaction, and getList reads the codes back newest first.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;

public class CleanUpReservedMyStampDaoImpl extends BaseDao implements CleanUpReservedMyStampDao {

	public CleanUpReservedMyStampDaoImpl(DBLazyLoadable loadable) {
		super(loadable);
	}

	@Override
	public void delete() {
		doLazyLoad();
		getDB().delete("clean_up_reserved_my_stamp", null, null);
	}

	@Override
	public void delete(String groupCode) {
		doLazyLoad();
		getDB().delete("clean_up_reserved_my_stamp", "name= ?", new String[] { groupCode });
	}

	/**
	 * All codes go in one transaction. If an item throws, including the NullPointerException a
	 * null list raises, setTransactionSuccessful is skipped and endTransaction in finally rolls
	 * back every row of this call.
	 */
	@Override
	public void insert(List<String> groupCodes) {
		doLazyLoad();
		try {
			getDB().beginTransaction();
			insertList(groupCodes);
			getDB().setTransactionSuccessful();
		} finally {
			getDB().endTransaction();
		}
	}

	@Override
	public void insert(String groupCode) {
		doLazyLoad();
		try {
			getDB().beginTransaction();
			insertItem(groupCode);
			getDB().setTransactionSuccessful();
		} finally {
			getDB().endTransaction();
		}
	}

	private void insertList(List<String> groupCodes) {
		for (String groupCode : groupCodes) {
			insertItem(groupCode);
		}
	}

	/**
	 * SQLiteDatabase.insert returns -1 for a row the table rejects, and that result is ignored
	 * here, so such a code is skipped without any error.
	 */
	private void insertItem(String groupCode) {
		ContentValues values = new ContentValues();
		values.put("name", groupCode);
		getDB().insert("clean_up_reserved_my_stamp", null, values);
	}

	@Override
	public List<String> getList() {
		doLazyLoad();
		HandyProfiler profiler = new HandyProfiler(LOG);
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The "_id desc" order returns the most recently inserted codes first. If an exception
			// occurs, it is logged and the rows read so far are returned.
			cursor = getDB().query("clean_up_reserved_my_stamp", null, null, null, null, null, "_id desc");
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} catch (Exception e) {
			LOG.warn(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("MyStampCleanUpDaoImpl.getList");
			}
		}
		return list;
	}

}
