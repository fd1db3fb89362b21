/*
 * Base for the SQLite DAOs below: it holds the DBLazyLoadable that supplies the database, and
 * subclasses call doLazyLoad before getDB so the database is loaded before they use it.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welsatra.camera.open.common.db.DBLazyLoadable;

import jp.naver.android.commons.lang.LogObject;

public abstract class BaseDao {
	static final LogObject LOG = new LogObject("database");

	protected DBLazyLoadable loadable;

	public BaseDao(DBLazyLoadable loadable) {
		this.loadable = loadable;
	}

	SQLiteDatabase getDB() {
		return loadable.getDB();
	}

	void doLazyLoad() {
		loadable.doLazyLoad();
	}

	/**
	 * Calls insertOrThrow and turns any SQLException into -1, the same result
	 * SQLiteDatabase.insert returns for a failed row, so a rejected insert never throws to the
	 * caller.
	 */
	public long insertWithoutWarn(String tableName, String nullColumnHack, ContentValues values) {
		try {
			return getDB().insertOrThrow(tableName, nullColumnHack, values);
		} catch (SQLException ex) {
			return -1;
		}
	}
}
