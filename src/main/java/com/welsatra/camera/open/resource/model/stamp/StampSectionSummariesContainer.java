/*
 * Holds stamp section summaries; the list defaults to an immutable empty list, so it reads as
 * empty rather than null until assigned.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Collections;
import java.util.List;

public class StampSectionSummariesContainer extends BaseModel {
    public List<StampSectionSummary> sectionSummaries = Collections.emptyList();
}
