package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.model.ResultContainer;

/**
 * <p>FrameSectionDetailListResultContainer.</p>
 * <br>
 * <p>프레임 섹션 상세 여러개의 결과를 감싸는 ResultContainer</p>
 *
 */
public class FrameSectionDetailListResultContainer extends ResultContainer<FrameSectionDetailListContainer> {
}
