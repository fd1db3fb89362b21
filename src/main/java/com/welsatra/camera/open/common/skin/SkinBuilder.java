/*
 * Applies a fixed array of ResourceItems, in array order, against the one view finder given at
 * construction; apply may be repeated.
 */
package com.welsatra.camera.open.common.skin;

import com.welsatra.camera.open.common.attribute.ViewFindableById;

public class SkinBuilder {
    private final ViewFindableById findableById;
    private ResourceItem[] items;

    public SkinBuilder(ViewFindableById findableById, ResourceItem[] items) {
        this.findableById = findableById;
        this.items = items;
    }

    public void apply() {
        for(ResourceItem item : items) {
            item.apply(findableById);
        }
    }
}
