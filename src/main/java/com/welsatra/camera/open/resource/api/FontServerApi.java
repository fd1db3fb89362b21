/*
 * Defines a loader for the font list: load fetches asynchronously, and getList returns the parsed
 * fonts.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.model.font.Font;

import java.util.List;

public interface FontServerApi {
    public List<Font> getList();
    public void load(OnLoadListener listener);
}
