/*
 * Process-wide record of which section ids are currently downloading, kept separately for each
 * resource type. The lazily created singleton holds one concurrent map per ResourceType constant,
 * indexed by ordinal, and uses each map's keys as a set.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SectionSummaryStateHolder {

    static SectionSummaryStateHolder instance;
    private ArrayList<ConcurrentHashMap<Long, Boolean>> downloadingSectionIdSetList = new ArrayList<>();

    private SectionSummaryStateHolder() {
        // There is one map per enum constant, so the list index always matches
        // resourceType.ordinal().
        for (int i = 0; i < ResourceType.values().length; ++i) {
            downloadingSectionIdSetList.add(new ConcurrentHashMap<Long, Boolean>());
        }
    }

    public static SectionSummaryStateHolder instance() {
        if (instance == null) {
            instance = new SectionSummaryStateHolder();
        }

        return instance;
    }

    ConcurrentHashMap<Long, Boolean> getDownloadingSectionIdSet(ResourceType resourceType) {
        return downloadingSectionIdSetList.get(resourceType.ordinal());
    }

    public void updateDownloadingStatus(long sectionId, ResourceType resourceType, boolean isDownloading) {
        // Passing true stores the id and false removes it, so isDownloading reflects only the
        // latest call for that id.
        if (isDownloading) {
            getDownloadingSectionIdSet(resourceType).put(sectionId, true);
        } else {
            getDownloadingSectionIdSet(resourceType).remove(sectionId);
        }
    }

    public boolean isDownloading(long sectionId, ResourceType resourceType) {
        return getDownloadingSectionIdSet(resourceType).containsKey(sectionId);
    }
}
