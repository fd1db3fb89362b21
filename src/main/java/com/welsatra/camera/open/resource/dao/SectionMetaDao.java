/*
 * Declares storage for per-section metadata. It covers reading it as a map keyed by section id or
 * one section at a time, targeted updates of download state, timestamps, a boolean flag, feature
 * JSON and updateMustItemValidate, upserts and deletes. It also keeps a section index that can be
 * incremented, read as a maximum, looked up per section and rewritten from a sorted list.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.SectionMeta;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface SectionMetaDao {

    Map<Long, SectionMeta> getMap();

    SectionMeta get(long sectionId);

    void update(long sectionId, DownloadStatus downloadStatus, Date lastModified,
            int version,
            int progress);

    void update(long sectionId, Date privatePreviewLastModified);

    void update(long sectionId, boolean hasNewProperties);

    void update(long sectionId, String featureJson);

    void insertOrUpdate(long sectionId, DownloadStatus downloadStatus,
            Date downloadedDate,
            int availableDays) throws IOException;

    void delete(long sectionId);

    void delete();

    void insertOrUpdate(SectionMeta meta);

    void increaseSectionIndex();

    int getMaxSectionIndex();

    int getSectionIndex(long sectionId) throws IOException;

    void updateSectionIndex(List<SectionMeta> sortedProductList);

    void updateMustItemValidate(long sectionId, boolean b);
}
