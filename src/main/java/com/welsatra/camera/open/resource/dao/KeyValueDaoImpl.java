/*
 * Implements the key-value store on the key_value_pair table, one row per _key holding its _value.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;

import jp.naver.android.commons.AppConfig;

public class KeyValueDaoImpl extends BaseDao implements KeyValueDao {

	public KeyValueDaoImpl(DBLazyLoadable db) {
		super(db);
	}

	/**
	 * Clears every key.
	 */
	@Override
	public void delete() {
		super.doLazyLoad();
		getDB().delete("key_value_pair", null, null);
	}
	
	/**
	 * An insert result of -1 is treated as the key already existing, and the row matching _key is
	 * updated instead; any other result means a new row was stored.
	 */
	@Override
	public void put(String key, String value) {
		super.doLazyLoad();
		
		if (AppConfig.isDebug()) {
			LOG.info(String.format("KeyValueDaoImpl.put (%s, %s)", key, value));
		}
		
		ContentValues values = new ContentValues();
		values.put("_key", key);
        values.put("_value", value);
		// insert first, fall back to update when the key already exists
		long result = insertWithoutWarn("key_value_pair", null, values);
		if (result != -1) {
			return;
		}
		
		getDB().update("key_value_pair", values, "_key= ?", new String[] { key });
	}
	
	/**
	 * Returns the value of the first row matching key, or null when no row matches or the query
	 * throws.
	 */
	@Override
	public String get(String key) {
		super.doLazyLoad();
		
		Cursor cursor = null;
		try {
			cursor = getDB().query("key_value_pair", null, "_key= ?", new String[] { key }, null, null, null);
			if (cursor.moveToFirst()) {
				String value = cursor.getString(cursor.getColumnIndex("_value"));
				if (AppConfig.isDebug()) {
					LOG.info(String.format("KeyValueDaoImpl.get (%s, %s)", key, value));
				}
				return value;
			}
			
			return null;
		} 
		catch (Exception e) { 
			LOG.warn(e);
			return null;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public void delete(String key) {
		super.doLazyLoad();
		getDB().delete("key_value_pair", "_key=?", new String[] { key });
	}

	
}
