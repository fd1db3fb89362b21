/*
 * Overrides getTableName so that the inherited SectionDetailTable code receives this
 * frame-specific table name.
 */
package com.welsatra.camera.open.common.db.table;

public class FrameSectionDetailTable extends SectionDetailTable {

    public static final String TABLE_NAME = "frame_section_detail_v2";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
