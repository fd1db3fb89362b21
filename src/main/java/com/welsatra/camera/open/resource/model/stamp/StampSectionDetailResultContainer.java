/*
 * Pairs one stamp section detail with a server error; neither field is set here, so either may be
 * null.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.ServerError;
import com.welsatra.common.android.utils.model.BaseModel;

public class StampSectionDetailResultContainer extends BaseModel {
    public ServerError error;
    public StampSectionDetail result;
}
