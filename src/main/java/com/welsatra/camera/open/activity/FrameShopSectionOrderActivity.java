/*
 * Frame variant of the shop section order screen. It forwards restore results from the event bus
 * to the shared handler. It sizes each row's image to a frame-shaped box and lets the FRAME
 * resource type set the image background.
 */
package com.welsatra.camera.open.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.common.billing.RestoreHelper;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.squareup.otto.Subscribe;

public class FrameShopSectionOrderActivity extends AbstractShopSectionOrderActivity {

    @Subscribe
    public void onRestoreResult(RestoreHelper.RestoreResultEvent event) {
        processRestoreResultEvent(event);
    }

    @Override
    public void updateImageView(View view, ImageView imageView, AbstractSectionDetail abstractSectionDetail) {
        final ViewGroup parent = (ViewGroup) imageView.getParent();
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // The parent box and the image view both get 66x50 dp, converted to pixels, so frame
        // images keep a wide shape.
        params.width = GraphicUtils.dipsToPixels(66);
        params.height = GraphicUtils.dipsToPixels(50);

        params = imageView.getLayoutParams();
        params.width = GraphicUtils.dipsToPixels(66);
        params.height = GraphicUtils.dipsToPixels(50);

        // The background is chosen by the FRAME resource type for this section.
        getResourceType().updateSectionImageViewBackground(imageView, abstractSectionDetail);
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.FRAME;
    }
}
