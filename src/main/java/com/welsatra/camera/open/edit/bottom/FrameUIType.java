/*
 * Lists the frame tab sections in strip order; fixed buttons carry an icon drawable, while
 * recommend and frame keep 0 and show thumbnails. Only history and frame have pager pages.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.camera.open.R;

public enum FrameUIType implements UIType {
    SHOP(R.drawable.stamp_btn_01shop_skin_flat),
    RECOMMEND(),
    HISTORY(R.drawable.stamp_btn_02history_skin_flat),
    ORIGINAL(R.drawable.stamp_btn_05noframe_skin_flat),
    FRAME(),
    SETTING(R.drawable.stamp_btn_04setting_skin_flat);

    private final int drawableId;

    FrameUIType() {
        this(0);
    }

    FrameUIType(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public boolean hasPager() {
        return this == HISTORY || this == FRAME;
    }
}
