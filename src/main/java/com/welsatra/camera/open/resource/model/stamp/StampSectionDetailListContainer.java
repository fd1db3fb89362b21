/*
 * Model holding a list of stamp section details in the field sections.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.List;

public class StampSectionDetailListContainer extends BaseModel {
    public List<StampSectionDetail> sections;
}
