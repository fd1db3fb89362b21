/*
 * Per-section display state holding a folded flag or a folded item name. Each two-argument
 * constructor sets only one of them and leaves the other at false or null.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.common.android.utils.model.BaseModel;

public class GenericSectionMeta extends BaseModel {

    public long sectionId;

    public String foldedItemName;

    public boolean folded = false;

    public GenericSectionMeta() {
    }

    public GenericSectionMeta(long sectionId, boolean folded) {
        this.sectionId = sectionId;
        this.folded = folded;
    }

    public GenericSectionMeta(long sectionId, String foldedItemName) {
        this.sectionId = sectionId;
        this.foldedItemName = foldedItemName;
    }
}
