/*
 * Maps DateTimeFont objects to rows of the date_font table and back. insert replaces one section's
 * rows inside a single transaction by calling delete(sectionId) and then writing the new list. The
 * getList variants read rows in _id order through populateItem, and getListWithStampIdMap groups
 * the full list by stamp id. Read errors are logged and give back whatever rows were read before
 * the error.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.font.DateTimeFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateTimeFontDaoImpl extends BaseDao implements DateTimeFontDao {

	public DateTimeFontDaoImpl(DBLazyLoadable loadable) {
		super(loadable);
	}

	@Override
	public void delete(long sectionId) {
		doLazyLoad();
		getDB().delete("date_font", "section_id= ?", new String[] { String.valueOf(sectionId) });
	}

	/**
	 * The delete and the inserts share one transaction, so the section's old rows are replaced all
	 * at once or not at all. Each new row takes section_id from its own item, not from the
	 * sectionId argument.
	 */
	@Override
	public void insert(long sectionId, List<DateTimeFont> list) {
		doLazyLoad();
		try {
			getDB().beginTransaction();
			delete(sectionId);
			insertDateTimeFonts(list);
			getDB().setTransactionSuccessful();
		} finally {
			getDB().endTransaction();
		}
	}

	/**
	 * Writes one row per element and ignores the -1 that insert returns for a rejected row. An
	 * empty list leaves the section with no rows.
	 */
	private void insertDateTimeFonts(List<DateTimeFont> list) {
		for (DateTimeFont e : list) {
			ContentValues values = new ContentValues();
			values.put("section_id", e.sectionId);
			values.put("stamp_id", e.stampId);
			values.put("format", e.format);
			values.put("index_num", e.index);
			values.put("x_position", e.xposition);
			values.put("y_position", e.yposition);
			values.put("height", e.height);
			values.put("angle", e.angle);
			values.put("font", e.font);
			getDB().insert("date_font", null, values);
		}
	}

	@Override
	public List<DateTimeFont> getList(long sectionId) {
		doLazyLoad();
		List<DateTimeFont> list = new ArrayList<DateTimeFont>();
		Cursor cursor = null;
		try {
			cursor = getDB().query("date_font", null, "section_id= ?",
					new String[] { String.valueOf(sectionId) }, null, null, "_id");
			while (cursor.moveToNext()) {
				list.add(populateItem(cursor));
			}
		} catch (Exception e) {
			LOG.warn(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public List<DateTimeFont> getList() {
		doLazyLoad();
		List<DateTimeFont> list = new ArrayList<DateTimeFont>();
		Cursor cursor = null;
		try {
			cursor = getDB().query("date_font", null, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				list.add(populateItem(cursor));
			}
		} catch (Exception e) {
			LOG.warn(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reads the current cursor row column by column into a new DateTimeFont, with the angle read
	 * as a float and the other numbers read as long or int.
	 */
	DateTimeFont populateItem(Cursor cursor) {
		DateTimeFont item = new DateTimeFont();
		item.sectionId = cursor.getLong(cursor.getColumnIndex("section_id"));
		item.stampId = cursor.getString(cursor.getColumnIndex("stamp_id"));
		item.format = cursor.getString(cursor.getColumnIndex("format"));
		item.index = cursor.getInt(cursor.getColumnIndex("index_num"));
		item.xposition = cursor.getInt(cursor.getColumnIndex("x_position"));
		item.yposition = cursor.getInt(cursor.getColumnIndex("y_position"));
		item.height = cursor.getInt(cursor.getColumnIndex("height"));
		item.angle = cursor.getFloat(cursor.getColumnIndex("angle"));
		item.font = cursor.getString(cursor.getColumnIndex("font"));
		return item;
	}

	@Override
	public void delete() {
		doLazyLoad();
		getDB().delete("date_font", null, null);
	}

	@Override
	public Map<String, List<DateTimeFont>> getListWithStampIdMap() {
		Map<String, List<DateTimeFont>> dateTimeFontMap = new HashMap<String, List<DateTimeFont>>();
		for (DateTimeFont font : getList()) {
			List<DateTimeFont> list = dateTimeFontMap.get(font.stampId);
			if (list == null) {
				list = new ArrayList<DateTimeFont>();
				dateTimeFontMap.put(font.stampId, list);
			}
			list.add(font);
		}

		return dateTimeFontMap;
	}
}
