/*
 * Starts, cancels and tracks downloads by id, and manages progress and result listeners.
 */
package com.welsatra.camera.open.resource.service;

public interface DownloadService<T> {

	void registerListener(DownloadListener listener);

	void unregisterListener(DownloadListener listener);

	void download(T async);

	void cancel(long id);

	boolean isDownloading(long id);
}
