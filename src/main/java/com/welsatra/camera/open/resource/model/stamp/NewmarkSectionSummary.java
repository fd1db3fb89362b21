/*
 * Records a stamp section id with its new-mark date, and builds stamp section metadata for that id
 * on demand.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Date;

public class NewmarkSectionSummary extends BaseModel implements AbleToClone {

	public long id;
	public Date newMarkDate;

	private SectionMeta sectionMeta;
	public SectionMeta getSectionMeta() {
		// Built on first read from the current id with the STAMP type. A later change to id does
		// not rebuild it.
		if (this.sectionMeta == null) {
			this.sectionMeta = new SectionMeta(this.id, ResourceType.STAMP);
		}
		return this.sectionMeta;
	}
	public void setSectionMeta(SectionMeta sectionMeta) {
		// Null is ignored, so getSectionMeta keeps the existing value or builds one lazily.
		if (sectionMeta == null) {
			return;
		}
		this.sectionMeta = sectionMeta;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
