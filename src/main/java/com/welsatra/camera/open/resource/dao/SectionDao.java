/*
 * Generic contract for storing item lists grouped under a section id, with per-section and full
 * deletes.
 */
package com.welsatra.camera.open.resource.dao;

import java.util.List;
import java.util.Map;

public interface SectionDao<T> {
    void insertOrUpdate(long sectionId, List<T> sectionItems);

    List<T> getList(long id);

    Map<Long, List<T>> getListWithSectionIdMap();

    void delete();

    void delete(long sectionId);
}
