/*
 * Supplies the frame-specific parts of a shop section detail screen. After loading, it triggers
 * loadEvent and builds sample image URLs from the section's frames. It shows tapped samples, lays
 * them out in two columns and filters purchase results down to this section's product. Video
 * sample and stamp clicks do nothing here.
 */
package com.welsatra.camera.open.activity;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.welsatra.camera.open.common.billing.PurchaseHelper;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameCombinedType;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FrameShopSectionDetailActivity extends AbstractShopSectionDetailActivity {

    @Override
    protected void onLoadCompleted() {
        loadEvent();
    }

    @Override
    protected ResourceType getResourceType() {
        return ResourceType.FRAME;
    }

    @Override
    protected void loadSeries(long seriesId, String productId){
        // Series loading is not supported for frames; calling this throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected List<String> buildImageUrlList(AbstractSectionDetail abstractSectionDetail) {
        final FrameSectionDetail sectionDetail = (FrameSectionDetail) abstractSectionDetail;
        final List<String> imgUrls = new ArrayList<>();
        for (final Frame frame : sectionDetail.frames) {
            // Each frame contributes one URL, its horizontal big combined image, in the section's
            // frame order.
            imgUrls.add(frame.getCombinedUrl(FrameCombinedType.HORIZONTAL_BIG));
        }
        return imgUrls;
    }

    @Override
    public void onImageSampleClick(String url) {
        showSampleImage(url);
    }

    @Override
    protected int getImageColCount(Context context) {
        return 2;
    }

    @Override
    public void onVideoSampleClick(String url) {
    }

    @Subscribe
    @Override
    public void onPurchaseResult(PurchaseHelper.PurchaseResultEvent event) {
        // Failed purchases are always handled, while successful ones are handled only for the
        // product shown here.
        if (!event.isSuccess || event.productId.equals(param.detail.productId)) {
            processPurchaseResult(event);
        }
    }

    @Override
    public void onStampClick(View v, Stamp stamp, Point point) {
        // ignore
    }
}
