/*
 * Lists the stamp tab types with their fixed icon resources; types drawn from loaded content use 0
 * instead. hasPager marks the four types that have a page in the stamp pager, matching the cases
 * that StampPagerAdapter builds.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.camera.open.R;

public enum StampUIType implements UIType {
    SHOP(R.drawable.stamp_btn_01shop_skin_flat),
    RECOMMEND,
    HISTORY(R.drawable.stamp_btn_02history_skin_flat),
    PHOTO(R.drawable.stamp_btn_03custom_skin_flat),
    LINEPLAY,
    STAMP,
    SETTING(R.drawable.stamp_btn_04setting_skin_flat),
    ;

    private final int drawableId;

    private StampUIType() {
        this(0);
    }

    private StampUIType(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public boolean hasPager() {
        return this == HISTORY || this == PHOTO || this == LINEPLAY || this == STAMP;
    }
}
