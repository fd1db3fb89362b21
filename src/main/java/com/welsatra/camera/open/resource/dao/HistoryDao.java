/*
 * Stores and reads per-user recent-use history rows in the "history" SQLite table, each tagged
 * with a type name, item name, scale, section id and the static user hash. Writes go through
 * addHistory, which deletes any same-named row, evicts the oldest row once the type's max is
 * reached, and then inserts. Reads query by type and user, newest _id first, and map rows into
 * HistoryDaoItem objects. Each query or write runs after doLazyLoad. getList,
 * removeAllHistory(MyStampParam) and update pass section ids through getValidSectionId, which
 * keeps them only for the two auth photo types and uses 0 otherwise.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper.MyStampParam;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameCombinedType;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.AppConfig;

public class HistoryDao extends BaseDao {

	/**
	 * One history row as seen by callers, built in one of three ways: from a database row (type,
	 * name, scale, newmarkable, and by some readers section and package), by wrapping a Stamp, or
	 * from just a name.
	 */
	public static class HistoryDaoItem {

		public String name;
		public boolean newmarkable;
		/**
		 * Stays 1 for items built by the Stamp or name-only constructors, which never set it.
		 */
		public float scale = 1f;

		public long sectionId;
		
		public String sectionTitle;

		public String packageName;

		public Stamp stamp;
		public Frame frame;

		public String getName() {
			return name;
		}

		public float getScale() {
			return scale;
		}

		public HistoryType historyType;

		/**
		 * The table stores newmarkable as an integer; only the value 1 maps to true, so 0 or any
		 * other number reads as false.
		 */
		public HistoryDaoItem(HistoryType historyType, String name, float scale, int newmarkable) {
			this.historyType = historyType;
			this.name = name;
			this.scale = scale;
			this.newmarkable = newmarkable == 1;
		}

		/**
		 * Uses the stamp id as the name so equals and getNameList treat it like a row read from
		 * the table; historyType stays null here.
		 */
		public HistoryDaoItem(Stamp stamp) {
			this.stamp = stamp;
			this.name = stamp.id;
		}
		
		public HistoryDaoItem(String name) {
			this.name = name;
		}

		public static ArrayList<String> getNameList(List<HistoryDaoItem> itemList) {
			ArrayList<String> result = new ArrayList<String>();
			for (HistoryDaoItem item : itemList) {
				result.add(item.getName());
			}
			return result;
		}
		
		/**
		 * Items that already carry a Stamp are passed through as they are; the others get a new
		 * Stamp built from name, packageName and scale. The result has one entry per item, in the
		 * same order.
		 */
		public static List<Stamp> getStampList(List<HistoryDaoItem> list) {
			ArrayList<Stamp> stampList = new ArrayList<Stamp>();
			for (HistoryDaoItem item : list) {
				Stamp stamp;
				if (item.stamp != null) {
					stamp = item.stamp;
				}
				else {
					stamp = new Stamp();
					stamp.id = item.name;
					stamp.packageName = item.packageName;
					stamp.setScale(item.scale);
				}
				stampList.add(stamp);
			}

			return stampList;
		}

		/**
		 * Items compare equal by name only, regardless of type, scale or section; an item with a
		 * null name equals nothing, not even itself.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (!(o instanceof HistoryDaoItem)) {
				return false;
			}
			if (this.name != null) {
				return this.name.equals(((HistoryDaoItem)o).name);
			}
			return false;
		}

		/**
		 * STAMP items with a Stamp use its thumbnail or full image URL; FRAME items with a Frame
		 * always use the horizontal big combined URL and ignore isThumbUrl. Every other case,
		 * including a STAMP item whose stamp is null, falls back to a MyStampHelper file path
		 * built from the name.
		 */
		public String getFullUri(boolean isThumbUrl) {
			if (HistoryType.STAMP == historyType && stamp != null) {
				return isThumbUrl ? stamp.getThumbImageUrl() : stamp.getImageUrl();
			}
			if (HistoryType.FRAME == historyType && frame != null) {
				return frame.getCombinedUrl(FrameCombinedType.HORIZONTAL_BIG);
			}
			return MyStampHelper.getImageFilePath(getName(), isThumbUrl);
		}

	}

	
	public HistoryDao(DBLazyLoadable db) {
		super(db);
	}

	/**
	 * Shared by all HistoryDao instances and bound into every query as the user_hash filter; it
	 * stays 0 until setUserHash is called, so rows written before then belong to hash 0.
	 */
	private static int userHash;

	public static void setUserHash(int userHash) {
		HistoryDao.userHash = userHash;
	}
	

	/**
	 * Returns the name of the row evicted to stay within historyType.max, or null when nothing was
	 * evicted. The duplicate delete runs first, so re-adding an existing item moves it to the
	 * newest _id instead of counting it twice. The count covers all sections for this type and
	 * user, while the insert stores the raw sectionId. Example: with max 10 and ten rows, the row
	 * with the lowest _id is read and deleted, and the new row becomes the tenth.
	 */
	public String addHistory(MyStampParam myStampParam) {
		super.doLazyLoad();
		ContentValues values = new ContentValues();

		removeDuplicateHistory(myStampParam.historyType, myStampParam.itemName, myStampParam.sectionId);
		String itemName = null;
		String[] columns = {myStampParam.historyType.typeName, Integer.toString(userHash)};
		String selection = "type=? AND user_hash=?";
		Cursor cursor = getDB().query("history", null, selection, columns, null, null, "_id asc");
		try {
			// drop the oldest entry once the type's limit is reached
			if (cursor.getCount() >= myStampParam.historyType.max) {
				// The query is _id ascending, so the first row is the oldest; deleting by its name
				// and section also removes any other row that shares both.
				cursor.moveToNext();
				itemName = cursor.getString(cursor.getColumnIndex("name"));
				long sectionId = cursor.getLong(cursor.getColumnIndex("section_id"));
				removeDuplicateHistory(myStampParam.historyType, itemName, sectionId);
			}
		}
		finally {
			cursor.close();
		}
		values.put("type", myStampParam.historyType.typeName);
		values.put("name", myStampParam.itemName);
		values.put("scale", myStampParam.scale);

		values.put("section_id", myStampParam.sectionId);
		values.put("user_hash", userHash);
		// Only the four my-stamp types store newmarkable and package_name; for other types this
		// insert leaves those columns unset.
		if (isMyStampNewmarkableType(myStampParam.historyType)) {
			values.put("newmarkable", myStampParam.newmarkable);
			values.put("package_name", myStampParam.packageName);
		}

		getDB().insert("history", null, values);
		return itemName;
	}

	/**
	 * Deletes the exact row by type, name, user and raw section id, then clears the newmarkable
	 * flag on the remaining rows of that type via update.
	 */
	public void removeHistory(MyStampParam myStampParam) {
		super.doLazyLoad();
		String selection = "type=? AND name=? AND user_hash=? AND section_id=?";
		String[] selectionArgs = {myStampParam.historyType.typeName, myStampParam.itemName, Integer.toString(userHash), Long.toString(myStampParam.sectionId)};
		getDB().delete("history", selection, selectionArgs);
		update(myStampParam.historyType, myStampParam.sectionId);
	}

	/**
	 * The caller's section id is used as given; no getValidSectionId mapping happens here.
	 */
	public void removeHistory(HistoryType historyType, long validSectionId) {
		super.doLazyLoad();
		String selection = "type=? AND user_hash=? AND section_id=?";
		String[] selectionArgs = {historyType.typeName, Integer.toString(userHash), Long.toString(validSectionId)};
		getDB().delete("history", selection, selectionArgs);
	}

	/**
	 * Deletes every row of the param's type for this user in one section, with the section id
	 * mapped by getValidSectionId, so non-auth types target section 0.
	 */
	public void removeAllHistory(MyStampParam historyType) {
		super.doLazyLoad();
		String selection = "type=? AND user_hash=? AND section_id=?";
		String[] selectionArgs = {historyType.historyType.typeName, Integer.toString(userHash), Long.toString(getValidSectionId(historyType.historyType, historyType.sectionId))};
		getDB().delete("history", selection, selectionArgs);
	}

	/**
	 * Deletes this type's rows for this user across all sections.
	 */
	public void removeAllHistory(HistoryType historyType) {
		super.doLazyLoad();
		String selection = "type=? AND user_hash=?";
		String[] selectionArgs = {historyType.typeName, Integer.toString(userHash)};
		getDB().delete("history", selection, selectionArgs);
	}

	private boolean isMyStampNewmarkableType(HistoryType type) {
		return HistoryType.MYSTAMP_BRUSH.equals(type) || HistoryType.MYSTAMP_PHOTO.equals(type) 
				|| HistoryType.MYSTAMP_PHOTO_AUTH_ON.equals(type) || HistoryType.MYSTAMP_PHOTO_AUTH_OFF.equals(type);
	}

	/**
	 * Matches on all four columns, so the same name stored under another section or user is kept.
	 */
	public void removeDuplicateHistory(HistoryType historyType, String itemName, long sectionId) {
		super.doLazyLoad();
		String selection = "type=? AND name=? AND user_hash=? AND section_id=?";
		String[] selectionArgs = {historyType.typeName, itemName, Integer.toString(userHash), String.valueOf(sectionId)};
		getDB().delete("history", selection, selectionArgs);
	}

	/**
	 * Deletes every row in the table, for all users and types.
	 */
	public void delete() {
		super.doLazyLoad();
		getDB().delete("history", null, null);
	}


	public ArrayList<HistoryDaoItem> getBrushList() {
		return getList(HistoryType.BRUSH);
	}

	public ArrayList<HistoryDaoItem> getMyStampBrushList() {
		return getList(HistoryType.MYSTAMP_BRUSH);
	}

	/**
	 * Concatenates the four my-stamp types in the fixed order brush, photo, auth on, auth off;
	 * each block is newest first, but the combined list is not sorted across blocks.
	 */
	public ArrayList<HistoryDaoItem> getMyStampLists() {
		super.doLazyLoad();
		ArrayList<HistoryDaoItem> resultList = new ArrayList<HistoryDaoItem>();
		resultList.addAll(getMyStampList(HistoryType.MYSTAMP_BRUSH));
		resultList.addAll(getMyStampList(HistoryType.MYSTAMP_PHOTO));
		resultList.addAll(getMyStampList(HistoryType.MYSTAMP_PHOTO_AUTH_ON));
		resultList.addAll(getMyStampList(HistoryType.MYSTAMP_PHOTO_AUTH_OFF));
		return resultList;
	}

	/**
	 * Each list is newest first and the auth-off list is appended last. The returned item is
	 * therefore the oldest auth-off entry, or the oldest auth-on entry when no auth-off rows
	 * exist, and null when both are empty.
	 */
	public HistoryDaoItem getLinePlayStamp() {

		super.doLazyLoad();
		ArrayList<HistoryDaoItem> resultList = new ArrayList<HistoryDaoItem>();
		resultList.addAll(getMyStampList(HistoryType.MYSTAMP_PHOTO_AUTH_ON));
		resultList.addAll(getMyStampList(HistoryType.MYSTAMP_PHOTO_AUTH_OFF));
		if(resultList.isEmpty()) {
			return null;
		}

		return resultList.get(resultList.size() - 1);
	}

	/**
	 * Reads STAMP and STAMP_EXTRA rows together, newest first, and takes each row's type from its
	 * own type column. Section titles come from the linked-app map and are null for sections
	 * missing from it.
	 */
	public ArrayList<HistoryDaoItem> getMyStampAndPhoto() {
		super.doLazyLoad();
		Map<Long, String> sectionTitleMap = DBContainer.instance().externalAppLinkedDao.getSectionTitleMap();
		ArrayList<HistoryDaoItem> result = new ArrayList<HistoryDaoItem>();
		String[] columns = {HistoryType.STAMP.typeName, HistoryType.STAMP_EXTRA.typeName, Integer.toString(userHash)};
		Cursor cursor = null;
		try {
			String selection = "(type=? OR type=? ) AND user_hash=?";
			cursor = getDB().query("history", null, selection, columns, null, null, "_id desc");
			int size = cursor.getCount();
			if (size == 0) {
				return result;
			}
			int nameIndex = cursor.getColumnIndex("name");
			int scaleIndex = cursor.getColumnIndex("scale");
			int newmarkableIndex = cursor.getColumnIndex("newmarkable");
			int sectionIdIndex = cursor.getColumnIndex("section_id");
			int packageName = cursor.getColumnIndex("package_name");
			int typeIndex = cursor.getColumnIndex("type");
			LOG.info("query result - " + size);
			while (cursor.moveToNext()) {
				String historyTypeStr = cursor.getString(typeIndex);

				HistoryType historyType = HistoryType.findHistoryTypeByName(historyTypeStr);
				HistoryDaoItem data = new HistoryDaoItem(historyType, cursor.getString(nameIndex),
						cursor.getFloat(scaleIndex), cursor.getInt(newmarkableIndex));
				data.sectionId = cursor.getLong(sectionIdIndex);
				data.sectionTitle = sectionTitleMap.get(data.sectionId);
				data.packageName = cursor.getString(packageName);

				result.add(data);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Unlike getList, this applies no section filter, so rows from every section are returned with
	 * their section id, title and package name.
	 */
	public ArrayList<HistoryDaoItem> getMyStampList(HistoryType type) {
		super.doLazyLoad();
		Map<Long, String> sectionTitleMap = DBContainer.instance().externalAppLinkedDao.getSectionTitleMap();
		ArrayList<HistoryDaoItem> result = new ArrayList<HistoryDaoItem>();
		String[] columns = {type.typeName, Integer.toString(userHash)};
		Cursor cursor = null;
		try {
			String selection = "type=? AND user_hash=?";
			cursor = getDB().query("history", null, selection, columns, null, null, "_id desc");
			int size = cursor.getCount();
			if (size == 0) {
				return result;
			}
			int nameIndex = cursor.getColumnIndex("name");
			int scaleIndex = cursor.getColumnIndex("scale");
			int newmarkableIndex = cursor.getColumnIndex("newmarkable");
			int sectionIdIndex = cursor.getColumnIndex("section_id");
			int packageName = cursor.getColumnIndex("package_name");
			LOG.info("query result - " + size);
			while (cursor.moveToNext()) {
				HistoryDaoItem data = new HistoryDaoItem(type, cursor.getString(nameIndex),
						cursor.getFloat(scaleIndex), cursor.getInt(newmarkableIndex));
				data.sectionId = cursor.getLong(sectionIdIndex);
				data.sectionTitle = sectionTitleMap.get(data.sectionId);
				data.packageName = cursor.getString(packageName);

				result.add(data);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public ArrayList<HistoryDaoItem> getList(HistoryType historyType) {
		return getList(historyType, 0);
	}

	/**
	 * The section id passes through getValidSectionId first, so getList(COLOR, 5) still queries
	 * section 0 while an auth photo type queries section 5. Rows come back newest first, with only
	 * type, name, scale and newmarkable filled.
	 */
	public ArrayList<HistoryDaoItem> getList(HistoryType historyType, long sectionId) {
		super.doLazyLoad();
		HandyProfiler profiler = new HandyProfiler(LOG);
		ArrayList<HistoryDaoItem> result = new ArrayList<HistoryDaoItem>();
		long validSectionId = getValidSectionId(historyType, sectionId);
		String[] columns = {historyType.typeName, Integer.toString(userHash), Long.toString(validSectionId)};

		Cursor cursor = getDB().query("history", null, "type=? AND user_hash=? AND section_id=?", columns, null, null, "_id desc");
		try {
			int size = cursor.getCount();
			if (size == 0) {
				return result;
			}
			int nameIndex = cursor.getColumnIndex("name");
			int scaleIndex = cursor.getColumnIndex("scale");
			int newmarkableIndex = cursor.getColumnIndex("newmarkable");
			LOG.info("query result - " + size);
			while (cursor.moveToNext()) {
				HistoryDaoItem data = new HistoryDaoItem(historyType, cursor.getString(nameIndex),
						cursor.getFloat(scaleIndex), cursor.getInt(newmarkableIndex));
				result.add(data);
			}
		}
		finally {
			cursor.close();

			// Timing is reported only in debug builds; because it sits in finally, it runs even on
			// the early empty return.
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("HistoryDaoImpl.getList");
			}
		}

		return result;
	}
	
	
	/**
	 * Only the two auth photo my-stamp types keep their section id; every other type is looked up
	 * under section 0 wherever this mapping is applied.
	 */
	private long getValidSectionId(HistoryType historyType, long sectionId) {
		if (HistoryType.MYSTAMP_PHOTO_AUTH_ON.equals(historyType) || HistoryType.MYSTAMP_PHOTO_AUTH_OFF.equals(historyType)) {
			return sectionId;
		}
		return 0;
	}
	
	
	
	/**
	 * Builds one placeholder per name so the names are bound as arguments. Example: names [a, b,
	 * c] give "type=? AND user_hash=? AND name IN (?, ?, ?)" with arguments [type, hash, a, b, c].
	 * Section id is not filtered, so matches in every section are deleted.
	 */
	public void removeHistoryList(HistoryType historyType, List<String> nameList) {
		super.doLazyLoad();
		// An empty list returns before any SQL is built, so nothing is deleted.
		if (nameList.isEmpty()) return;
		
		ArrayList<String> columns = new ArrayList<String>();
		columns.add(historyType.typeName);
		columns.add(Integer.toString(userHash));

		StringBuilder builder = new StringBuilder();
		builder.append("type=? AND ");
		builder.append("user_hash=? AND ");
		
		builder.append("name IN (");
		final int size = nameList.size();
		for (int i = 0; i < size; i++) {
			builder.append("?");
			columns.add(String.valueOf(nameList.get(i)));
			if (i == size -1) {
				break;
			}
			else {
				builder.append(", ");
			}
		}
		builder.append(")");
		
		getDB().delete("history", builder.toString(), columns.toArray(new String[0]));
	}
	
	/**
	 * Colors are stored as decimal strings in the name column and parsed back by parseColorList.
	 */
	public void addInstagram(int instagramColor) {
		addHistory(new MyStampParam.Builder(HistoryType.INSTAGRAM_COLOR, Integer.toString(instagramColor)).build());
	}
	
	/**
	 * outlineIndex true selects the outline color history; false selects the text color history.
	 */
	public void addColor(boolean outlineIndex, int textColor) {
		HistoryType historyType = outlineIndex ? HistoryType.OUT_LINE_COLOR : HistoryType.COLOR;
		addHistory(new MyStampParam.Builder(historyType, Integer.toString(textColor)).build());
	}
	
	public ArrayList<Integer> getInstagramColorList() {
		ArrayList<HistoryDaoItem> historyList = getList(HistoryType.INSTAGRAM_COLOR);
		ArrayList<String> nameList = new ArrayList<String>();
		for (HistoryDaoItem historyDaoItem : historyList) {
			nameList.add(historyDaoItem.name);
		}
		return parseColorList(nameList);
	}

	public ArrayList<Integer> getColorList(boolean outlineIndex) {
		HistoryType historyType = outlineIndex ? HistoryType.OUT_LINE_COLOR : HistoryType.COLOR;
		ArrayList<HistoryDaoItem> historyList = getList(historyType);
		ArrayList<String> nameList = new ArrayList<String>();
		for (HistoryDaoItem historyDaoItem : historyList) {
			nameList.add(historyDaoItem.name);
		}
		return parseColorList(nameList);
	}

	public ArrayList<Integer> getCollageColorList(ColorPaletteUiType type) {
		ArrayList<HistoryDaoItem> historyList = getList(type.getHistoryType());
		ArrayList<String> nameList = new ArrayList<String>();
		for (HistoryDaoItem historyDaoItem : historyList) {
			nameList.add(historyDaoItem.name);
		}
		return parseColorList(nameList);
	}

	/**
	 * Keeps list order and drops any name that is not a decimal int; for each such name a delete
	 * is issued under the COLOR type in section 0, and the error is logged. Example: "255" becomes
	 * 255, while "abc" is deleted and skipped.
	 */
	private ArrayList<Integer> parseColorList(ArrayList<String> nameList) {
		ArrayList<Integer> colors = new ArrayList<Integer>();
		
		for (String name : nameList) {
			int c;
			try {
				c = Integer.parseInt(name);
			}
			catch (NumberFormatException e) {
				removeDuplicateHistory(HistoryType.COLOR, name, 0);
				LOG.warn(e);
				continue;
			}
			colors.add(c);
		}
		return colors;
	}

	public void addCollageColor(ColorPaletteUiType type, int rgb) {
		addHistory(new MyStampParam.Builder(type.getHistoryType(), Integer.toString(rgb)).build());
	}

	/**
	 * For types other than the four my-stamp types, returns without touching the database;
	 * otherwise sets newmarkable to 0 on every row of that type, user and mapped section.
	 */
	public void update(HistoryType historyType, long sectionId) {
		if (!this.isMyStampNewmarkableType(historyType)) return;

		super.doLazyLoad();
		ContentValues values = new ContentValues();
		values.put("newmarkable", 0);

		String selection = "type= ? AND user_hash= ? AND section_id= ?";
		String[] selectionArgs = {historyType.typeName, Integer.toString(userHash), Long.toString(getValidSectionId(historyType, sectionId))};
		getDB().update("history", values, selection, selectionArgs);
	}
	
}
