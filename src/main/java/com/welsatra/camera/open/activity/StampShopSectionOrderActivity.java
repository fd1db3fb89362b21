/*
 * Stamp variant of the section order screen: it reports ResourceType.STAMP, forwards restore
 * results from the bus to the base handler, and styles each badge through that resource type.
 */
package com.welsatra.camera.open.activity;

import android.view.View;
import android.widget.ImageView;

import com.welsatra.camera.open.common.billing.RestoreHelper;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.squareup.otto.Subscribe;

public class StampShopSectionOrderActivity extends AbstractShopSectionOrderActivity {

    @Subscribe
    public void onRestoreResult(RestoreHelper.RestoreResultEvent e) {
        processRestoreResultEvent(e);
    }

    @Override
    public void updateImageView(View row, ImageView badgeView, AbstractSectionDetail abstractSectionDetail) {
        // row is not used; only the badge view's background changes.
        getResourceType().updateSectionImageViewBackground(badgeView, abstractSectionDetail);

    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.STAMP;
    }
}
