/*
 * Stores which section an external app package is linked to, in external_app_linked_table,
 * together with the section title and the time of the link. getSectionTitleMap builds a section id
 * to title map from the table and caches it in a static map shared by every instance. add and
 * delete clear that cache, so the next getSectionTitleMap call reads the table again.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsatra.camera.open.common.db.DBLazyLoadable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 섹션 아이디와 외부 앱이 쓰고 있는 섹션의 이름을 저장함.
 */
public class ExternalLinkedAppDao extends BaseDao {
	/**
	 * Process-wide cache of section id to section title. ConcurrentHashMap lets several threads
	 * read and clear it at the same time.
	 */
	static Map<Long, String> titleMap = new ConcurrentHashMap<Long, String>();
	
	public ExternalLinkedAppDao(DBLazyLoadable loadable) {
		super(loadable);
	}

	/**
	 * CONFLICT_REPLACE means a row that breaks a uniqueness constraint replaces the existing row
	 * instead of failing.
	 */
	public void add(ExternalAppLinkedInfo info) {
		doLazyLoad();
		titleMap.clear();
		ContentValues value = new ContentValues();
		value.put("package_name", info.packageName);
		value.put("section_id", info.sectionId);
		value.put("section_title", info.sectionTitle);
		value.put("date_last_linked", info.dateLastLinked);
		getDB().insertWithOnConflict("external_app_linked_table", null, value,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 전체를 제거.
	 */
	public void delete() {
		doLazyLoad();
		titleMap.clear();
		getDB().delete("external_app_linked_table", null, null);
	}

	/**
	 * A non-empty cache is returned as is. When the table is empty, the cache stays empty, so
	 * every call queries again. Any exception during the read is ignored, and the caller gets the
	 * live shared map rather than a copy.
	 */
	public Map<Long, String> getSectionTitleMap() {
		if (titleMap.size() > 0){ // use cache
			return titleMap;
		}
		
		Cursor cursor = null;
		try {
			cursor = getDB().query("external_app_linked_table", null, null, null, null, null, "_id desc");
			final int queryCount = cursor.getCount();
			if (queryCount == 0)
				return titleMap;

			int columnSectionId = cursor.getColumnIndex("section_id");
			int columnSectionTitle = cursor.getColumnIndex("section_title");
			LOG.info("query result - " + queryCount);
			while (cursor.moveToNext()) {
				titleMap.put(cursor.getLong(columnSectionId), cursor.getString(columnSectionTitle));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return titleMap;
	}
	
	/**
	 * dateLastLinked is set to the current time in milliseconds when the object is created, and
	 * sectionTitle defaults to an empty string until setSectionTitle is called.
	 */
	public static class ExternalAppLinkedInfo {
		public String packageName = null;
		public long sectionId = 0;
		public long dateLastLinked = 0;
		public String sectionTitle = "";

		public ExternalAppLinkedInfo(String packageName, long sectionId) {
			this.packageName = packageName;
			this.sectionId = sectionId;
			dateLastLinked = System.currentTimeMillis();
		}

		public void setSectionTitle(String sectionTitle) {
			this.sectionTitle = sectionTitle;
		}
	}
}
