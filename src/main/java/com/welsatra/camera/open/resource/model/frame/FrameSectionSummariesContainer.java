/*
 * Holds the frame section summaries as a list that starts out empty, so readers can loop over it
 * even when no list was ever assigned.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Collections;
import java.util.List;

/**
 * <p>FrameSectionSummariesContainer.</p>
 * <br>
 * <p>프레임 Summaries 복수개를 감싸는 Container</p>
 *
 */
public class FrameSectionSummariesContainer extends BaseModel {
    public List<FrameSectionSummary> sectionSummaries = Collections.emptyList();
}
