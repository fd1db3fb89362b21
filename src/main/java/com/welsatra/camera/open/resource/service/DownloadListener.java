/*
 * Callback for an id's download progress and its final result with an optional error.
 */
package com.welsatra.camera.open.resource.service;

public interface DownloadListener {

	void onProgress(long id, int progress);

	void onResult(long id, ResultType resultType, Exception e);
}
