/*
 * Declares storage for per-section metadata: a folded flag and a folded item name, each set
 * separately, plus a single lookup, a full map and a clear.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.GenericSectionMeta;

import java.util.Map;

public interface GenericSectionMetaDao {

    void update(long sectionId, boolean folded);
    GenericSectionMeta get(long sectionId);
    void delete();

    void update(long sectionId, String foldedItemName);

    Map<Long, GenericSectionMeta> getMap();
}
