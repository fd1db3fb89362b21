/*
 * Keeps a recent-font history in font_history, scoped to a static userHash that is shared by all
 * instances. addAndDeleteIfMaxExceeded removes any matching entry, inserts the font as the newest
 * row, then reads the list newest first and deletes entries past maxHistory. Every query and
 * delete filters on the current userHash, so setUserHash must be called before use for the rows to
 * belong to the intended user.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;

public class FontHistoryDaoImpl extends BaseDao implements FontHistoryDao {
	public static final int DEFAULT_MAX_HISTORY = 10;
	/**
	 * Mutable history limit, read on each addAndDeleteIfMaxExceeded call, so a change applies to
	 * the next add.
	 */
	public static int maxHistory = DEFAULT_MAX_HISTORY;
	private static int userHash;

	public FontHistoryDaoImpl(DBLazyLoadable loadable) {
		super(loadable);
	}

	public static void setUserHash(int userHash) {
		FontHistoryDaoImpl.userHash = userHash;
	}

	@Override
	public void addAndDeleteIfMaxExceeded(final GenericFont item) {
		doLazyLoad();
		delete(item); // 기존에 있던 것들을 먼저 삭제 후, 집어 넣고 최대 허용 개수까지 한계치를 넘겼으면 넘어선 만큼 지운다.
		ContentValues values = new ContentValues();
		values.put("font_id", item.fontId);
		values.put("user_hash", userHash);
		values.put("font_type", item.fontType.getValue());
		values.put("font_format", item.fontFormat.getValue());
		values.put("font_name", item.fontName);
		getDB().insert("font_history", null, values);

		final List<GenericFont> fontList = getList();
		// 최대 개수 이상 차지한 리스트를 지운다.
		for (int i = fontList.size(); i > maxHistory; i--) {
			GenericFont font = fontList.get(i - 1);
			delete(font);
		}
	}

	@Override
	public void delete(final GenericFont item) {
		doLazyLoad();

		StringBuilder selection = new StringBuilder(128)
				.append("font_id").append("=? AND ")
				.append("font_type").append("=? AND ")
				.append(item.fontFormat != null ? "font_format=? AND " : "")
				.append("user_hash").append("=?");

		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(item.fontId);
		selectArgs.add(Integer.toString(item.fontType.getValue()));
		if (item.fontFormat != null) selectArgs.add(Integer.toString(item.fontFormat.getValue()));
		selectArgs.add(Integer.toString(userHash));
		final String[] args = selectArgs.toArray(new String[selectArgs.size()]);

		getDB().delete("font_history", selection.toString(), args);
	}

	@Override
	public List<GenericFont> getList() {
		doLazyLoad();
		HandyProfiler profiler = new HandyProfiler(LOG);
		List<GenericFont> list = new ArrayList<GenericFont>();
		Cursor cursor = null;
		try {
			final String selection = "user_hash=?";
			final String[] selectArgs = new String[] { Integer.toString(userHash) };
			// "_id desc" puts the most recently added font first, and only rows for the current
			// userHash are returned.
			cursor = getDB().query("font_history", null, selection, selectArgs, null, null, "_id desc");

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
				profiler.tockWithDebug("FontHistoryDaoImpl.getList");
			}
		}
		return list;
	}

	GenericFont populateItem(Cursor cursor) {
		GenericFont item = new GenericFont();
		item.fontId = cursor.getString(cursor.getColumnIndex("font_id"));
		item.fontType = FontType.getFontTypeFromValue(cursor.getInt(cursor.getColumnIndex("font_type")));
		item.fontFormat = FontFormat.getFontFormatFromValue(cursor.getInt(cursor.getColumnIndex("font_format")));
		item.fontName = cursor.getString(cursor.getColumnIndex("font_name"));
		return item;
	}

	@Override
	public void delete() {
		doLazyLoad();
		final String selection = "user_hash=?";
		final String[] selectArgs = new String[] { Integer.toString(userHash) };
		getDB().delete("font_history", selection, selectArgs);
	}

}
