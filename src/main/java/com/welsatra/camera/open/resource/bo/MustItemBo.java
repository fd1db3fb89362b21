/*
 * Checks a section's serial with the server and sets a section's must-item valid flag.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;

public interface MustItemBo {

    public boolean isSerialValid(ResourceType type, long sectionId, String serial);

    void setItemValid(ResourceType type, long sectionId, boolean b);

}
