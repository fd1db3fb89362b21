/*
 * Identifies a downloadable item by ID and stores its last reported download progress.
 */
package com.welsatra.camera.open.resource.model.attribute;

public interface ZipDownloadable {
    public long getId();
    public int getLastProgress();
    public void setLastProgress(int lastProgress);
}
