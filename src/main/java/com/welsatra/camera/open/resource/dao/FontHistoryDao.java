/*
 * Contract for a per-user list of recently used fonts that has a size limit.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.font.GenericFont;

import java.util.List;

public interface FontHistoryDao {
	void addAndDeleteIfMaxExceeded(final GenericFont item);
	void delete(GenericFont item);
	void delete();
	
	List<GenericFont> getList();
}
