/*
 * Defines a loader for the details of one font: load fetches asynchronously, and getFont returns
 * the result.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.model.font.Font;

public interface FontDetailServerApi {
    public Font getFont();
    public void load(OnLoadListener listener);
}
