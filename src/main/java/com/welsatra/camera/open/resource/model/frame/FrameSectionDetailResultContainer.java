package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.model.ServerError;
import com.welsatra.common.android.utils.model.BaseModel;

/**
 * <p>FrameSectionDetailResultContainer.</p>
 * <br>
 * <p>프레임 섹션 상세의 결과를 감싸는 ResultContainer</p>
 *
 */
public class FrameSectionDetailResultContainer extends BaseModel {
    /**
     * Carries the single section on success; the error field beside it carries a server failure.
     */
    public FrameSectionDetail result;
    public ServerError error;
}
