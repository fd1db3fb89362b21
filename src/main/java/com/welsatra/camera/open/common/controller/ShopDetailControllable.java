/*
 * Contract for a shop detail screen that knows its resource type and can redraw its download
 * button for a given button type.
 */
package com.welsatra.camera.open.common.controller;

import com.welsatra.camera.open.common.attribute.ResourceTypeAware;
import com.welsatra.camera.open.common.model.DownloadButtonType;

public interface ShopDetailControllable extends ResourceTypeAware{
    public void updateDownloadButton(DownloadButtonType downloadButtonType);
}
