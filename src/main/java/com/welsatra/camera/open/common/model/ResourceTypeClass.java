/*
 * Records three Class objects for each resource kind: the section detail model, the download
 * service and the shop section detail activity. ResourceType keeps one constant as its clazz
 * field, so code holding a ResourceType can reach these types without branching on the kind. Only
 * the classes are stored; nothing here creates instances.
 */
package com.welsatra.camera.open.common.model;

import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.FrameShopSectionDetailActivity;
import com.welsatra.camera.open.activity.StampShopSectionDetailActivity;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.service.DownloadService;
import com.welsatra.camera.open.resource.service.FrameSectionDownloadService;
import com.welsatra.camera.open.resource.service.StampSectionDownloadService;

public enum ResourceTypeClass {

    STAMP_CLASS(
            StampSectionDetail.class,
            StampSectionDownloadService.class,
            StampShopSectionDetailActivity.class
    ),

    FRAME_CLASS(
            FrameSectionDetail.class,
            FrameSectionDownloadService.class,
            FrameShopSectionDetailActivity.class
    );

        public final Class<? extends AbstractSectionDetail> sectionDetail;
        public final Class<? extends DownloadService<?>> downloadService;
        public final Class<? extends AbstractShopSectionDetailActivity> detailActivity;

        /**
         * Arguments go in field order. The bounded wildcards accept only subclasses of
         * AbstractSectionDetail, DownloadService and AbstractShopSectionDetailActivity
         * respectively.
         */
        ResourceTypeClass(Class<? extends AbstractSectionDetail> detail, Class<? extends DownloadService<?>> downloader, Class<? extends AbstractShopSectionDetailActivity> detailActivity) {
            this.sectionDetail = detail;
            this.downloadService = downloader;
            this.detailActivity = detailActivity;
        }
}
