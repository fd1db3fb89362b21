/*
 * Lists the three collage aspect ratios, each with thumbnail dimension resources and a button
 * drawable. ONE_TO_ONE uses the max dimensions throughout. THREE_TO_FOUR and FOUR_TO_THREE swap
 * min and max between the first and second image values and between the two background values.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.content.Context;

import com.welsatra.camera.open.R;

public enum CollageLayoutRatioType {

    ONE_TO_ONE(new ThumbResourceInfo(R.dimen.collage_thumb_image_max, R.dimen.collage_thumb_image_max,
            R.dimen.collage_thumb_bg_max, R.dimen.collage_thumb_bg_max), R.drawable.collage_icon_ratio1_skin_flat),

    THREE_TO_FOUR(new ThumbResourceInfo(R.dimen.collage_thumb_image_min, R.dimen.collage_thumb_image_max,
            R.dimen.collage_thumb_bg_min, R.dimen.collage_thumb_bg_max), R.drawable.collage_icon_ratio2_skin_flat),

    FOUR_TO_THREE(new ThumbResourceInfo(R.dimen.collage_thumb_image_max, R.dimen.collage_thumb_image_min,
            R.dimen.collage_thumb_bg_max, R.dimen.collage_thumb_bg_min), R.drawable.collage_icon_ratio3_skin_flat);

    ThumbResourceInfo layoutThumbInfo;
    int btnResourceId;

    CollageLayoutRatioType(ThumbResourceInfo info, int btnResourceId) {
        this.layoutThumbInfo = info;
        this.btnResourceId = btnResourceId;
    }

    public ThumbResourceInfo getLayoutThumbInfo() {
        return layoutThumbInfo;
    }

    public int getBtnResourceId() {
        return btnResourceId;
    }

    /**
     * Each constant holds one ThumbResourceInfo, so compute(context) runs once per ratio on those
     * shared instances.
     */
    public static void computeAll(Context context) {
        for (CollageLayoutRatioType enumType : CollageLayoutRatioType.values()) {
            enumType.layoutThumbInfo.compute(context);
        }
    }

}
