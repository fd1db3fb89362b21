/*
 * Specializes the shared shop section detail screen for stamps. After the detail loads, series are
 * fetched into seriesSubject, and the subscriber set up in onCreate flattens each emission into
 * header and section rows for the adapter. Tapping an animated stamp opens an enlarged one-shot
 * preview in the preview view. The preview closes when its animation ends, or on a tap on it, a
 * back press or onPause. List touches are swallowed while it is open.
 */
package com.welsatra.camera.open.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.billing.PurchaseHelper;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;
import com.welsatra.camera.open.resource.bo.StampSectionSeriesBo;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionSummary;
import com.welsatra.camera.open.resource.model.stamp.StampSeries;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.camera.open.shop.detail.StampSeriesItem;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.toybox.drawablefactory.BitmapAnimationListener;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Stamp section detail page: shows the series list and an animated preview
 * of a clicked animated stamp.
 */

public class StampShopSectionDetailActivity extends AbstractShopSectionDetailActivity {

    /**
     * Pixel values are computed once at class load from dips; getImageColCount uses both.
     */
    private static final int GRID_ROW_LEFT_RIGHT_MARGIN
            = GraphicUtils.dipsToPixels(10.0f);

    private static final int ITEM_LEFT_BOTTOM_MARGIN
            = GraphicUtils.dipsToPixels(5.33f);

    /**
     * Live preview object; isShowPreview reports whether it is non-null, so it must be nulled
     * whenever the preview closes.
     */
    private StampObject stampPreviewObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preview.setOnClickListener(v -> hidePreview());
        // Returning true while a preview is open consumes list touches, so the list cannot scroll
        // or take clicks underneath it.
        listView.setOnTouchListener((v, event) -> {
            return isShowPreview();
        });

        // Each emission replaces the whole adapter list; errors are only logged.
        seriesSubject.subscribe(new Subscriber<List<StampSeries>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LOG.error(e.getMessage(), e);
            }

            @Override
            public void onNext(List<StampSeries> stampSeriesList) {
                updateSeries(stampSeriesList);
            }
        });
    }

    @Override
    @Subscribe
    public void onPurchaseResult(PurchaseHelper.PurchaseResultEvent e) {
        // Failures are processed whatever their product id; successes are processed only when the
        // product matches this section.
        if (e.isSuccess == false || e.productId.equals(param.detail.productId)) {
            processPurchaseResult(e);
        }
    }

    @Override
    protected void onLoadCompleted() {
        // Series loading waits for the detail because it needs detail.id and detail.productId;
        // results arrive through seriesSubject.
        loadSeries(detail.id, detail.productId);
        loadEvent();
    }

    @Override
    protected ResourceType getResourceType() {
        return ResourceType.STAMP;
    }

    @Override
    protected List<String> buildImageUrlList(AbstractSectionDetail detail) {
        // The cast expects the base class to pass a StampSectionDetail; the list holds one
        // thumbnail URL per stamp, in the stamps' order.
        StampSectionDetail stampSectionDetail = (StampSectionDetail) detail;

        List<String> imageUrlList = new ArrayList<String>();
        for (Stamp stamp : stampSectionDetail.stamps) {
            imageUrlList.add(stamp.getServerThumbImageUrl());
        }
        return imageUrlList;
    }

    @Override
    protected int getImageColCount(Context context) {
        // Columns are the usable width divided by one item width plus half the item margin, and
        // integer division drops the remainder. For a 1080 px screen, margins that come to 30 and
        // 16 px and a 200 px item: (1080 - 60) / (200 + 8) = 1020 / 208 = 4.
        return (context.getResources().getDisplayMetrics().widthPixels
                - GRID_ROW_LEFT_RIGHT_MARGIN * 2)
                / (context.getResources().getDimensionPixelSize(
                R.dimen.stamp_download_detail_grid_item_width) + ITEM_LEFT_BOTTOM_MARGIN / 2);
    }

    @Override
    protected void loadSeries(long sectionId, String productId) {
        StampSectionSeriesBo bo = new StampSectionSeriesBo();
        bo.loadAsync(sectionId, productId, seriesSubject);
    }

    /**
     * Flattens the series into rows: a type-1 row with each series title, then one type-2 row per
     * section summary, each populated first. Two series with three and two sections give seven
     * rows.
     */
    private void updateSeries(List<StampSeries> seriesList) {
        List<StampSeriesItem> items = new ArrayList<>();
        for (StampSeries series : seriesList) {
            StampSeriesItem seriesItem = new StampSeriesItem(1, series.title);
            items.add(seriesItem);

            for (StampSectionSummary sectionSummary : series.getSectionSummaries()) {
                sectionSummary.populate();
                StampSeriesItem sectionItem = new StampSeriesItem(2, sectionSummary);
                items.add(sectionItem);
            }
        }

        adapter.setSeriesItemList(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Closing here destroys the preview object whenever the screen leaves the foreground.
        hidePreview();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open preview.
        if (hidePreview()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onStampClick(View stampClickedView, Stamp stamp, Point center) {
        // Null stamps and stamps that are not ANIMATED are ignored.
        if (stamp != null && stamp.stampType == StampType.ANIMATED) {
            showPreview(stampClickedView, stamp, center);
        }
    }

    private void showPreview(View stampClickedView, Stamp stamp, Point center) {
        StampSaveInstance saveInstance = new StampSaveInstance(stamp);
        // minScale fits the stamp inside the tapped cell while keeping its aspect ratio, and 1.4
        // then enlarges it. A 200x200 cell and a 400x200 stamp give min(0.5, 1.0) = 0.5, so scale
        // is 0.7 and previewWidth is 280.
        float minScale = Math.min(stampClickedView.getWidth() / (float) stamp.getEffectiveWidth(),
                stampClickedView.getHeight() / (float) stamp.getEffectiveHeight());
        float scale = minScale * 1.4f;
        Matrix screenScaleMatrix = new Matrix();
        screenScaleMatrix.postScale(scale, scale);
        int previewWidth = (int) (stampClickedView.getWidth() * 1.4f);

        // keep the preview inside the screen horizontally
        int margin = GraphicUtils.dipsToPixels(4.0f);
        // center is changed in place, so the caller's Point changes too. If the margin comes to 12
        // px, with center.x 100 and a half-width of 140, 100 - 140 < 12 moves center.x to 152.
        if (center.x - previewWidth / 2 < margin) {
            center.x = margin + previewWidth / 2;
        } else if (center.x + previewWidth / 2 > DeviceUtils.getDisplayWidth() - margin) {
            center.x = DeviceUtils.getDisplayWidth() - margin - previewWidth / 2;
        }

        // 0 is transparent; a non-null backgroundColor must be a string that Color.parseColor
        // accepts, such as #RRGGBB.
        int previewBackgroundColor = 0;
        String bgColorHexString = detail.backgroundColor;
        if (bgColorHexString != null) {
            previewBackgroundColor = Color.parseColor(bgColorHexString);
        }

        // With replayCount 1 and onEnd calling hidePreview, the preview closes by itself after a
        // single play.
        stampPreviewObj = new StampObject.Builder(
                saveInstance, preview, center)
                .screenScaleMatrix(screenScaleMatrix)
                .previewMode(true)
                .previewBackgroundColor(previewBackgroundColor)
                .replayCount(1)
                .bitmapAnimationListener(new BitmapAnimationListener() {

                    @Override
                    public void onStart(BitmapHolderDrawable animation) {

                    }

                    @Override
                    public void onRepeat(BitmapHolderDrawable animation) {

                    }

                    @Override
                    public void onEnd(BitmapHolderDrawable animation) {
                        hidePreview();
                    }
                })
                .build(false);

        preview.setVisibility(View.VISIBLE);
        // previewShown is set here and cleared in hidePreview, and the adapter is refreshed after
        // each change.
        param.previewShown = true;

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when an open preview was closed, which onBackPressed uses to consume the
     * press. It returns false when param is null or no preview is open.
     */
    private boolean hidePreview() {
        if (param == null) {
            return false;
        }
        if (isShowPreview() == false) {
            return false;
        }
        // destroy is called before the reference is dropped, because the object cannot be reached
        // afterwards.
        stampPreviewObj.destroy();
        stampPreviewObj = null;
        preview.setVisibility(View.GONE);
        param.previewShown = false;

        adapter.notifyDataSetChanged();

        return true;
    }

    private boolean isShowPreview() {
        return stampPreviewObj != null;
    }

    @Override
    public void onImageSampleClick(String url) {
        showSampleImage(url);
    }

    @Override
    public void onVideoSampleClick(String url) {
        showSampleVideo(url);
    }
}
