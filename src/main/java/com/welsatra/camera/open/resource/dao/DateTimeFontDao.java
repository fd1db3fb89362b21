/*
 * Contract for date/time font records stored per section, with lookups by section, across all
 * rows, or grouped by stamp id.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.font.DateTimeFont;

import java.util.List;
import java.util.Map;

public interface DateTimeFontDao {
	void insert(long sectionId, List<DateTimeFont> list);
	List<DateTimeFont> getList(long sectionId);
	List<DateTimeFont> getList();
	Map<String, List<DateTimeFont>> getListWithStampIdMap();
	void delete(long sectionId);
	void delete();
}
