/*
 * Contract for records of downloaded fonts: fetch by id, list all or only the downloaded ones,
 * change the download status, and delete.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;

import java.util.List;

public interface DownloadedFontDao {
	void update(DownloadedFont font);
	DownloadedFont get(long id);
	
	List<DownloadedFont> getList();
	List<DownloadedFont> getDownloadedList();
	
	void update(long id, DownloadStatus status);
	
	void delete(long id);
	void delete();
}
