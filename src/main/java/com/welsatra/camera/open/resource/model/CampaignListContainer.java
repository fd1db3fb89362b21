/*
 * Wraps a campaign list that starts empty, and reports itself empty exactly when that list holds
 * no campaigns.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;

import java.util.ArrayList;
import java.util.List;

public class CampaignListContainer implements EmptyCheckable {

    public List<Campaign> campaigns = new ArrayList<Campaign>();

    @Override
    public boolean isEmpty() {
        return campaigns.isEmpty();
    }
}
