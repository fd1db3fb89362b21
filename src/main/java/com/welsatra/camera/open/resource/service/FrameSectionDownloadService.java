/*
 * Declares the download service contract for frame section details.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;

public interface FrameSectionDownloadService extends DownloadService<FrameSectionDetail> {
}
