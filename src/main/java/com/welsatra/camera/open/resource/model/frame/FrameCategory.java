/*
 * Groups frame section summaries under one category id and keeps two lists: the full list as
 * loaded and an effective list derived from it. The effective list starts empty, so
 * getSectionSummaries and getSectionSummary return something useful only after populate has run.
 * populate sorts and filters according to the tab type that the category id maps to. clone copies
 * the full list deeply.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.edit.model.FrameTabType;
import com.welsatra.camera.open.edit.model.ShopTabType;
import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FrameCategory extends BaseModel implements Serializable, AbleToClone {

	private static final long serialVersionUID = -1498639168646944482L;
	
	public String id;
	
	private List<FrameSectionSummary> sectionSummaries = Collections.emptyList();

	private List<FrameSectionSummary> effectiveSectionSummaries = Collections.emptyList();
	
	public FrameCategory() {
		super();
	}
	
	public FrameCategory(String categoryId, List<FrameSectionSummary> sectionSummaries){
		this.id = categoryId;
		this.sectionSummaries = sectionSummaries;
	}
	
	public List<FrameSectionSummary> getSectionSummaries() {
		return effectiveSectionSummaries;
	}
	
	/**
	 * Searches only the effective list, so it returns null before populate runs and for any
	 * section filtered out.
	 */
	public AbstractSectionSummary getSectionSummary(long sectionId) {
		for(FrameSectionSummary summary : getSectionSummaries()) {
			if(summary.id == sectionId) {
				return summary;
			}
		}
		return null;
	}
	
	public List<FrameSectionSummary> getSectionSummariesWithoutFiltering() {
		return sectionSummaries;
	}
	
	public void setSectionSummaries(List<FrameSectionSummary> sectionSummaries) {
		this.sectionSummaries = sectionSummaries;
	}
	
	@Override
	public Object clone() {
		try {
			FrameCategory clone = (FrameCategory)super.clone();
			// Each summary is cloned, so edits to the copy's summaries do not reach the original.
			// The effective list is not copied here; calling populate on the clone rebuilds it.
			clone.sectionSummaries = new ArrayList<FrameSectionSummary>(this.sectionSummaries.size());
			for(FrameSectionSummary summary : this.sectionSummaries) {
				clone.sectionSummaries.add((FrameSectionSummary) summary.clone());
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	public void populate() {
		FrameTabType tabType = FrameTabType.getTabTypeByCategoryId(id);
		// Non-paid tabs sort by sectionIndex, lowest first. Paid tabs keep the loaded order. The
		// sort reorders the full list in place.
		if (!FrameTabType.PAID.equals(tabType)) {
			Collections.sort(sectionSummaries, new Comparator<FrameSectionSummary>() {
				@Override
				public int compare(FrameSectionSummary item1, FrameSectionSummary item2) {
					int index1 = item1.getSectionMeta().sectionIndex;
					int index2 = item2.getSectionMeta().sectionIndex;
					return index1 < index2 ? 
							-1 : index1 == index2 ? 0 : 1;
				}
			});
		}
		effectiveSectionSummaries = new ArrayList<FrameSectionSummary>(16);
		// Tabs in the shop group show every section; other tabs show only sections already
		// downloaded.
		if(ShopTabType.ShopTabGroupType.GROUP_SHOP.equals(tabType.getShopTabGroupType())) {
			effectiveSectionSummaries.addAll(sectionSummaries);
		} else {
			for(FrameSectionSummary summary : sectionSummaries) {
				if(summary.getSectionMeta().isDownloaded()) {
					effectiveSectionSummaries.add(summary);
				}
			}		
		}
	}
	
	/**
	 * True as soon as any section has an index other than -1. An empty list gives false.
	 */
	public boolean isChangedSectionOrder() {
		for(FrameSectionSummary sectionSummary : this.sectionSummaries) {
			if(sectionSummary.getSectionMeta().sectionIndex != -1) return true;
		}
		return false;
	}
}
