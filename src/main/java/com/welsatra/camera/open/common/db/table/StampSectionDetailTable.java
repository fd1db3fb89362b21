/*
 * Names the stamp section detail table and reuses the schema and creation logic of
 * SectionDetailTable.
 */
package com.welsatra.camera.open.common.db.table;

public class StampSectionDetailTable extends SectionDetailTable {

	public static final String TABLE_NAME = "stamp_section_detail_v2";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
