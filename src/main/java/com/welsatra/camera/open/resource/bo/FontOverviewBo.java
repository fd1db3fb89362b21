package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.model.font.FontOverviewContainer;

/**
 * Business logic of font overview list.
 * 
 * 
 */
public interface FontOverviewBo extends OverviewBo<FontOverviewContainer> {

	/**
	 * Update downloading status.
	 * 
	 * @param id
	 *            font id to be updated.
	 * @param downloading
	 *            update status.
	 */
	public void updateDownloadingStatus(long id, boolean downloading);
}
