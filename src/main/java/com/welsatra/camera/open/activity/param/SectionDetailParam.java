/*
 * Describes which resource section to show, by resource type, section id and event id, plus a
 * header colour array, an edit mode and a forward flag; it can be copied with clone and is passed
 * through a Parcel by SectionDetailParam$$Parcelable.
 */
package com.welsatra.camera.open.activity.param;

import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;
import com.welsatra.common.android.utils.model.BaseModel;

import org.parceler.Parcel;

@Parcel
public class SectionDetailParam extends BaseModel implements AbleToClone {
    public EditMode editMode;

    public int[] headerGradientColor = null;

    /**
     * -1 stands for no event; the two-argument constructor passes the same -1.
     */
    public int eventId = -1;

    /**
     * Defaults to true and is package-private; outside code uses the accessors below, while the
     * parcel wrapper in this package reads it directly.
     */
    boolean ableToForwardResultToShop = true;

    public ResourceType resourceType;

    public long sectionId;

    public SectionDetailParam() {
    }

    public SectionDetailParam(ResourceType resourceType, long sectionId, int eventId) {
        this.resourceType = resourceType;
        this.sectionId = sectionId;
        this.eventId = eventId;
    }

    public SectionDetailParam(ResourceType resourceType, long sectionId) {
        this(resourceType, sectionId, -1);
    }

    public SectionDetailParam clone() {
        try {
            // Any clone failure is rethrown as an unchecked RuntimeException, so callers need no
            // checked-exception handling.
            return (SectionDetailParam) super.clone();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public boolean ableToForwardResultToShop() {
        return ableToForwardResultToShop;
    }

    public void setAbleToForwardResultToShop(boolean ableToForwardResultToShop) {
        this.ableToForwardResultToShop = ableToForwardResultToShop;
    }
}
