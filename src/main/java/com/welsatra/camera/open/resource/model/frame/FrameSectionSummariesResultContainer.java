/*
 * Pairs a frame section summaries container with a server error in two public fields; nothing here
 * decides which of the two is set.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.model.ServerError;
import com.welsatra.common.android.utils.model.BaseModel;

/**
 * <p>FrameSectionSummariesResultContainer.</p>
 * <br>
 * <p>프레임 섹션의 Summaries 복수개를 감싸는 ResultContainer</p>
 *
 */
public class FrameSectionSummariesResultContainer extends BaseModel {
    public FrameSectionSummariesContainer result;
    public ServerError error;
}
