/*
 * Groups stamp section summaries under a title. getSectionSummaries never returns null; it
 * substitutes an immutable empty list.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StampSeries extends BaseModel {
  public String title = null;
  private List<StampSectionSummary> sections = new ArrayList<StampSectionSummary>();
  
  public List<StampSectionSummary> getSectionSummaries() {
    return sections == null ? Collections.<StampSectionSummary> emptyList() : sections;
  }
}
