package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.List;

/**
 * <p>FrameSectionDetailListContainer.</p>
 * <br>
 * <p>프레임 섹션 상세 여러개의 결과를 감싸는 Container</p>
 *
 */
public class FrameSectionDetailListContainer extends BaseModel {
    /**
     * The list has no initializer, so it stays null when the payload omits it; check before
     * iterating.
     */
    public List<FrameSectionDetail> sections;
}
