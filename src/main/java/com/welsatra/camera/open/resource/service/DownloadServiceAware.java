/*
 * Callback run when a section download for an id ends with a result.
 */
package com.welsatra.camera.open.resource.service;

public interface DownloadServiceAware {

    void onFinished(long sectionId, ResultType result);
}
