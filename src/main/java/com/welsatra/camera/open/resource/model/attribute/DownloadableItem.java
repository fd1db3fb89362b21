/*
 * Gives a serializable item a thumbnail location and a full image location.
 */
package com.welsatra.camera.open.resource.model.attribute;

import java.io.Serializable;

public interface DownloadableItem extends Serializable {
    public String getThumbImageUrl();
    public String getImageUrl();
}
