/*
 * Defines a loader for the campaign list: load fetches asynchronously, and getList and getEtag
 * then return what was parsed.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.model.Campaign;

import java.util.List;

public interface CampaignServerApi {
    public List<Campaign> getList();
    public void load(OnLoadListener listener);
    public String getEtag();
}
