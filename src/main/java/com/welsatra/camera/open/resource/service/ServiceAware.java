/*
 * Callback contract for downloaders: report a finished detail and expose listeners.
 */
package com.welsatra.camera.open.resource.service;

import java.util.List;

public interface ServiceAware<T> {
    public void onFinished(T detail, ResultType result);
    public List<DownloadListener> getListeners();
}
