/*
 * Binds BaseSectionMetaTable to ResourceType.FRAME. The created table's name comes from that
 * type's secionMetaTableName, not from TABLE_NAME.
 */
package com.welsatra.camera.open.common.db.table;

import com.welsatra.camera.open.common.model.ResourceType;

public class FrameSectionMetaTable extends BaseSectionMetaTable {

    public static final String TABLE_NAME = "frame_section_meta";

    @Override
    public ResourceType getResourceType() {
        return ResourceType.FRAME;
    }
}
