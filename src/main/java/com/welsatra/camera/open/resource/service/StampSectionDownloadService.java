package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;

/**
 * Download service for stamp sections, typed on StampSectionDetail.
 */
public interface StampSectionDownloadService extends DownloadService<StampSectionDetail> {
}
