/*
 * Pairs each shop with its ResourceType and NewMarkType, and exposes the resource's urlPath as the
 * shop's gdid.
 */
package com.welsatra.camera.open.common.model;

public enum ShopType {
    /* stamp */
    STAMP(ResourceType.STAMP, NewMarkType.STAMP),
    /* frame */
    FRAME(ResourceType.FRAME, NewMarkType.FRAME);


    public final ResourceType resourceType;
    public final NewMarkType newMarkType;

    ShopType(ResourceType resourceType, NewMarkType newMarkType) {
        this.resourceType = resourceType;
        this.newMarkType = newMarkType;
    }
    public boolean isStamp() {
        return this.equals(STAMP);
    }
    /**
     * Returns "stamp" for STAMP and "frame" for FRAME, taken from ResourceType.urlPath.
     */
    public String getGdid() {
       return this.resourceType.urlPath;
    }
}
