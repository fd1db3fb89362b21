package com.welsatra.camera.open.resource.bo;

/**
 * Business logic of downloaded font.
 * 
 * 
 */
public interface DownloadedFontBo {
	/**
	 * Mark the font as not downloaded and clear its history.
	 * 
	 * @param id
	 *            font id.
	 */
	public void cancelDownload(long id);

	/**
	 * Mark the font as downloaded but expired and clear its history.
	 * 
	 * @param id
	 *            font id.
	 */
	public void expireDownload(long id);
}
