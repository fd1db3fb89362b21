/*
 * Contract for an owner that opens its database on demand through doLazyLoad, then returns it from
 * getDB.
 */
package com.welsatra.camera.open.common.db;

import android.database.sqlite.SQLiteDatabase;

public interface DBLazyLoadable {

	void doLazyLoad();

	SQLiteDatabase getDB();

}
