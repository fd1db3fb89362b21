/*
 * Holds the stamp section summaries of a store overview and links each one to its SectionMeta from
 * a map keyed by section id. isEmpty stays true until populate supplies a non-empty list.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.PurchaseMetaAndSectionSummaryPair;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@Deprecated
public class StoreOverviewContainer extends BaseModel {
  public List<StampSectionSummary> sectionSummaries = Collections.emptyList();

  public StoreOverviewContainer() {
  }

  public boolean isEmpty() {
    return sectionSummaries.isEmpty();
  }
  
  public void populate(List<StampSectionSummary> sectionSummaries, Map<Long, SectionMeta> sectionMetas, Map<Long, List<Stamp>> stamps, Map<String, PurchaseMetaAndSectionSummaryPair> purchasedMap) {
    this.sectionSummaries = sectionSummaries;

    for(StampSectionSummary sectionSummary : sectionSummaries) {
      // The meta must be attached before setSectionId is called on it. Stamps are populated last,
      // after the section has its meta.
      sectionSummary.setSectionMeta(sectionMetas.get(sectionSummary.id));
      sectionSummary.getSectionMeta().setSectionId(sectionSummary.id);
      sectionSummary.populate();
    }
  }

}
