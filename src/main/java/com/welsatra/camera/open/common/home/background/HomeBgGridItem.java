/*
 * Immutable, serializable description of one cell in the background grid: its value, its kind, the
 * drawable used for the thumbnail and two resource parameters used by whoever draws it. The
 * negative constants mark values that do not refer to a built-in item.
 */
package com.welsatra.camera.open.common.home.background;

import java.io.Serializable;

public class HomeBgGridItem implements Serializable {
    
    private static final long serialVersionUID = 2126524372196588394L;
    
    /**
     * Negative values never clash with indexes of built-in items as long as those use non-negative
     * values; the adapter and controller compare against these to spot the user photo and
     * unselected states.
     */
    public static final int SKIN_VALUE = -1;
    public static final int USER_PHOTO_VALUE = -10;
    public static final int INVALID_VALUE = -100;
    
    public enum BgItemType {
        SKIN, GALLERY, USER_PHOTO, THEME, CROP, PATTERN, COLOR, MORE
    }
    
    public enum PatternType {
        TILE, VERTICAL_STRETCH;
    }
    
    public final int value;
    public final BgItemType type;
    public final int thumbResource;
    public final int orgResParam1;
    public final int orgResParam2;
    public final String nClicksId;
    
    public HomeBgGridItem(int value, BgItemType type, int thumbResource, 
            int orgResParam1, int orgResParam2, int nClicksId) {
        this.value = value;
        this.type = type;
        this.thumbResource = thumbResource;
        this.orgResParam1 = orgResParam1;
        this.orgResParam2 = orgResParam2;
        // Integer ids are stored as their decimal string, so all three constructors yield a String
        // id.
        this.nClicksId = String.valueOf(nClicksId);
    }
    
    public HomeBgGridItem(int value, BgItemType type, int thumbResource, 
            int orgResParam1, int nClicksId) {
        this(value, type, thumbResource, orgResParam1, 0, nClicksId);
    }
    
    public HomeBgGridItem(int value, BgItemType type, int thumbResource, 
            int orgResParam1, String nClicksId) {
        this.value = value;
        this.type = type;
        this.thumbResource = thumbResource;
        this.orgResParam1 = orgResParam1;
        this.orgResParam2 = 0;
        this.nClicksId = nClicksId;
    }
    
    /**
     * Equality looks at the drawable, both resource parameters and the type only; value and
     * nClicksId are ignored, so two cells with different values but the same resources are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HomeBgGridItem)) {
            return false;
        }
        
        HomeBgGridItem item = (HomeBgGridItem) o;
        if (item.thumbResource == this.thumbResource 
                && item.orgResParam1 == this.orgResParam1
                && item.orgResParam2 == this.orgResParam2
                && item.type == this.type) {
            return true;
        }
        
        return false;
    }
    
    public String toString() {
        return "value: " + value + ", type: " + type;
    }
}
