/*
 * Declares storage for per-font metadata: setting a font's date, setting its locked flag, clearing
 * all rows, and reading rows keyed by font id.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.font.FontMeta;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FontMetaDao {

    void update(long fontId, Date date);
    void update(List<FontMeta> lastReadDateMetas);
    void updateLocked(long fontId, boolean locked);
    void delete();

    Map<Long, FontMeta> getMap();
    Map<Long, FontMeta> getUnlockedMap();
}
