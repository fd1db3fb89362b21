/*
 * Contract for a list of group codes held in storage, which can be added, listed and removed
 * singly or all at once.
 */
package com.welsatra.camera.open.resource.dao;

import java.util.List;

public interface CleanUpReservedMyStampDao {
	void insert(String groupCode);

	void insert(List<String> groupCodes);

	List<String> getList();

	void delete();

	void delete(String groupCode);
}
