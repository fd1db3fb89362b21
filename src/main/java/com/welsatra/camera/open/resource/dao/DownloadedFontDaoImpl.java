/*
 * Stores DownloadedFont records in the downloaded_font table. Each is keyed by font_id, and its
 * details are kept as a JSON string. Enum fields are stored as their int values and the downloaded
 * date as epoch milliseconds. populateItem reverses both conversions. Every method calls
 * doLazyLoad first. The read methods log exceptions and return partial results or null instead of
 * throwing.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.naver.android.commons.AppConfig;

public class DownloadedFontDaoImpl extends BaseDao implements DownloadedFontDao {

	public DownloadedFontDaoImpl(DBLazyLoadable loadable) {
		super(loadable);
	}

	@Override
	public void delete(long id) {
		doLazyLoad();
		getDB().delete("downloaded_font", "font_id= ?", new String[] { Long.toString(id) });
	}

	@Override
	public void update(DownloadedFont item) {
		doLazyLoad();
		ContentValues values = new ContentValues();
		values.put("font_id", item.id);
		values.put("filename", item.fileName);
		values.put("font_format", item.fontFormat.getValue());
		values.put("available_days", item.availableDays);
		values.put("downloadedDate", item.downloadedDate.getTime());
		values.put("downlaodStatus", item.downloadStatus.getValue());
		values.put("details", item.getDetailsByJson());
		insertWithoutWarn("downloaded_font", null, values);
	}

	/**
	 * Converts the stored ints back through FontFormat.getFontFormatFromValue and
	 * DownloadStatus.getDownloadStatusFromValue, and the long back into a Date. The details JSON
	 * is handed to setDetailsByJson.
	 */
	private DownloadedFont populateItem(Cursor cursor) {
		DownloadedFont item = new DownloadedFont();
		item.id = cursor.getLong(cursor.getColumnIndex("font_id"));
		item.availableDays = cursor.getInt(cursor.getColumnIndex("available_days"));
		item.fileName = cursor.getString(cursor.getColumnIndex("filename"));
		item.fontFormat = FontFormat.getFontFormatFromValue(cursor.getInt(cursor.getColumnIndex("font_format")));
		item.downloadedDate = new Date(cursor.getLong(cursor.getColumnIndex("downloadedDate")));
		item.downloadStatus = DownloadStatus.getDownloadStatusFromValue(cursor.getInt(cursor.getColumnIndex("downlaodStatus")));
		String details = cursor.getString(cursor.getColumnIndex("details"));
		item.setDetailsByJson(details);
		return item;
	}

	@Override
	public List<DownloadedFont> getList() {
		doLazyLoad();
		HandyProfiler profiler = new HandyProfiler(LOG);
		List<DownloadedFont> list = new ArrayList<DownloadedFont>();
		Cursor cursor = null;
		try {
			cursor = getDB().query("downloaded_font", null, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				list.add(populateItem(cursor));
			}
		} catch (Exception e) {
			LOG.warn(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("DownloadedFontDaoImpl.getList");
			}
		}
		return list;
	}

	@Override
	public DownloadedFont get(long id) {
		doLazyLoad();
		Cursor cursor = null;
		try {
			cursor = getDB().query("downloaded_font", null, "font_id= ?",
					new String[] { String.valueOf(id) }, null, null, "_id");
			if (cursor.moveToFirst()) {
				DownloadedFont item = populateItem(cursor);
				if (AppConfig.isDebug()) {
					LOG.debug("DownloadedFontDao.get " + item);
				}
				return item;
			}
		} catch (Exception e) {
			LOG.warn(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public void delete() {
		doLazyLoad();
		getDB().delete("downloaded_font", null, null);
	}

	@Override
	public void update(long id, DownloadStatus status) {
		doLazyLoad();
		ContentValues values = new ContentValues();
		values.put("downlaodStatus", status.getValue());
		getDB().update("downloaded_font", values, "font_id= ?", new String[] { String.valueOf(id) });
	}

	@Override
	public List<DownloadedFont> getDownloadedList() {
		doLazyLoad();
		HandyProfiler profiler = new HandyProfiler(LOG);
		List<DownloadedFont> list = new ArrayList<DownloadedFont>();
		String selectStatus = "downlaodStatus=? OR downlaodStatus=?";
		String[] selectArgs = { Integer.toString(DownloadStatus.DOWNLOADED.getValue()),
				Integer.toString(DownloadStatus.DOWNLOADED_BUT_EXPIRED.getValue()) };
		Cursor cursor = null;
		try {
			cursor = getDB().query(
					"downloaded_font",
					null,
					selectStatus,
					selectArgs, null, null, "_id");
			while (cursor.moveToNext()) {
				list.add(populateItem(cursor));
			}
		} catch (Exception e) {
			LOG.warn(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("DownloadedFontDaoImpl.getDownloadedList " + list.size());
			}
		}
		return list;
	}
}
