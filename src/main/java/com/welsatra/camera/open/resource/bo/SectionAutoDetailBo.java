/*
 * Base for loaders of automatically delivered section details: subclasses implement load() and
 * checkLoadedPref(), and resumeDownload() restarts sections that never finished downloading. It
 * reads the metadata map and the detail list from the resource type's DAOs and passes the matching
 * details to that type's download service.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.common.android.utils.util.NetworkUtils;

import java.util.Map;

public abstract class SectionAutoDetailBo extends SectionSubscribeBo {
    protected final ResourceType resourceType;

    public SectionAutoDetailBo(ResourceType resourceType, OverallContainer overallContainer) {
        super(overallContainer);
        this.resourceType = resourceType;
    }

    protected abstract void load();

    public abstract boolean checkLoadedPref();

    protected void resumeDownload() {
        // Resuming runs only on Wi-Fi; otherwise nothing is queued and a later call has to try
        // again.
        if (!NetworkUtils.isWifiAvailiable()) {
            return;
        }
        // A detail with no metadata row is skipped, and only rows still marked NOT_DOWNLOADED_EVER
        // are queued.
        Map<Long, SectionMeta> map = resourceType.getSectionMetaDao().getMap();
        for (AbstractSectionDetail detail : resourceType.getSectionDetailDao().getList()) {
            if (map.containsKey(detail.id) && map.get(detail.id).getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED_EVER) {
                ELog.d("resumeDownload(): " + resourceType + ", " + detail.id);
                resourceType.getSectionDownloadService().download(detail);
            }
        }
    }
}
