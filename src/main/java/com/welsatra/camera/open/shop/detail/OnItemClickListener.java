/*
 * Callbacks a detail screen's views use to report taps; InfoViewHolder here calls only
 * onDownloadClick and onHomepageClick.
 */
package com.welsatra.camera.open.shop.detail;

import android.graphics.Point;
import android.view.View;

import com.welsatra.camera.open.resource.model.stamp.Stamp;

public interface OnItemClickListener {
    void onDownloadClick();
    void onHomepageClick();
    void onStampClick(View view, Stamp stamp, Point touchPoint);
    void onImageSampleClick(String id);
    void onVideoSampleClick(String id);
}
