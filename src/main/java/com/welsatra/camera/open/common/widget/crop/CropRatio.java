/*
 * Lists the preset crop ratios with their icon and title resources and turns them into
 * height-over-width values for the crop geometry; findRatio maps an image size back to a preset.
 */
package com.welsatra.camera.open.common.widget.crop;

import com.welsatra.camera.open.R;

/**
 * The crop frame ratios of the editor's transform panel (aspectX : aspectY, width to height);
 * FREE has none.
 */
public enum CropRatio {
    FREE(0, 0, "ratiofree", R.drawable.crop_icon_ratiofree_skin_flat, R.string.crop_ratio_free),
    ONE_TO_ONE(1, 1, "ratio11", R.drawable.crop_icon_ratio1_skin_flat, R.string.tooltip_ratio_11),
    THREE_TO_FOUR(3, 4, "ratio34", R.drawable.crop_icon_ratio2_skin_flat, R.string.tooltip_ratio_34),
    FOUR_TO_THREE(4, 3, "ratio43", R.drawable.crop_icon_ratio3_skin_flat, R.string.crop_ratio_43),
    FULL(9, 16, "ratiofull", R.drawable.crop_icon_ratiofull_skin_flat, R.string.tooltip_ratio_full),
    LINE_COVER(16, 13, "ratioline", R.drawable.crop_icon_ratioline_skin_flat, R.string.crop_ratio_line);

    public final int aspectX;
    public final int aspectY;
    public final String nclick;
    public final int drawableRes;
    public final int titleRes;

    CropRatio(int aspectX, int aspectY, String nclick, int drawableRes, int titleRes) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.nclick = nclick;
        this.drawableRes = drawableRes;
        this.titleRes = titleRes;
    }

    /** Height over width; 0 for FREE. */
    public float ratio() {
        // For example, THREE_TO_FOUR gives 4/3 = 1.333. FREE has aspectX 0, and the guard avoids
        // dividing by it.
        return aspectX == 0 ? 0 : (float) aspectY / aspectX;
    }

    /** The short side over the long side; 0 for FREE. */
    public float shortRatio() {
        // FOUR_TO_THREE and THREE_TO_FOUR both give 0.75, so orientation drops out.
        return aspectX == 0 ? 0 : (float) Math.min(aspectX, aspectY) / Math.max(aspectX, aspectY);
    }

    /** The preset ratio of an image size (within 0.01 of height over width), else FREE. */
    public static CropRatio findRatio(int width, int height) {
        // Presets are tested in declaration order and the first within tolerance wins; 1080x1920
        // gives 1.778 and matches FULL. A zero width gives infinity or NaN, which matches nothing
        // and yields FREE.
        float ratio = (float) height / width;
        for (CropRatio type : values()) {
            if (type != FREE && Math.abs(type.ratio() - ratio) < 0.01f) {
                return type;
            }
        }
        return FREE;
    }
}
