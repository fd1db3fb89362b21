/*
 * Lists the editing tools of the effects menu. Each tool links an Fx2Type with a stats key, an
 * icon and title resource, and optionally a slider range with a start value. The four-argument
 * constructor is used for toggle-only tools and gives them no detail and a zero range. Slider
 * behaviour is derived from min: a negative min means the slider starts from the centre, and a
 * zero min means it has an off position.
 */
package com.welsatra.camera.open.edit.fx.model;

import com.welsatra.camera.open.R;

public enum Fx2EditType {

    AUTO_LEVEL(Fx2Type.AUTO_LEVEL, "autolevel", R.drawable.fx2_btn_01autolevel_skin_flat,
            R.string.auto_level),

    AUTO_WB(Fx2Type.AUTO_WB, "autowb", R.drawable.fx2_btn_02autowb_skin_flat,
            R.string.auto_white_balance),

    EXPOSURE(Fx2Type.EXPOSURE, "expose", R.drawable.fx2_btn_08exposer_skin_flat,
            R.string.exposure, true, -100, 100, 0),

    /**
     * Maps only to Fx2Type.BRIGHTNESS; no constant here uses Fx2Type.CONTRAST.
     */
    BRIGHTNESS_CONTRAST(Fx2Type.BRIGHTNESS, "brightcontrast",
            R.drawable.fx2_btn_03brightness_skin_flat, R.string.brightness_contrast, true,
            -100, 100, 0),

    SATURATION(Fx2Type.SATURATION, "saturation", R.drawable.selector_fx2_saturation,
            R.string.saturation, true, -100, 100, 0),

    /**
     * Vignette and blur run from 0 to 100 and start at Fx2Model.DEFAULT_LEVEL (80).
     */
    VIGNETTE(Fx2Type.VIGNETTE, "vignetting",
            R.drawable.fx2_btn_06vignette_skin_flat, R.string.btn_vignett, true, 0, 100,
            Fx2Model.DEFAULT_LEVEL),

    BLUR(Fx2Type.BLUR, "outfocus", R.drawable.fx2_btn_07blur_skin_flat,
            R.string.btn_outfocus, true, 0, 100, Fx2Model.DEFAULT_LEVEL),

    SHARPEN(Fx2Type.SHARPENESS, "sharpness",
            R.drawable.fx2_btn_05sharpen_skin_flat, R.string.sharpness, true, 0, 100, 0);

    /**
     * Toggle tools get hasDetail false and min, max and base all 0.
     */
    Fx2EditType(Fx2Type type, String nstat, int iconRes, int titleRes) {
        this(type, nstat, iconRes, titleRes, false, 0, 0, 0);
    }

    Fx2EditType(Fx2Type type, String nstat, int iconRes, int titleRes, boolean hasDetail,
                int min, int max, int base) {
        this.type = type;
        this.nStat = nstat;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.hasDetail = hasDetail;
        this.min = min;
        this.max = max;
        this.base = base;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean hasDetail() {
        return hasDetail;
    }

    /**
     * Example: EXPOSURE has min -100, so this is true; VIGNETTE has min 0, so this is false and
     * hasOff is true.
     */
    public boolean isStartCenter() {
        return min < 0;
    }

    public int getMin() {
        return min;
    }

    public boolean hasOff() {
        return min == 0;
    }

    public int getMax() {
        return max;
    }

    public int getBase() {
        return base;
    }

    public Fx2Type getFx2Type() {
        return type;
    }

    public String getNStat() {
        return nStat;
    }

    /**
     * Every tool except SATURATION.
     */
    public boolean needToSkinApply() {
        return this != SATURATION;
    }

    private final Fx2Type type;
    private final String nStat;
    private final int iconRes;
    private final int titleRes;
    private final boolean hasDetail;
    private final int min;
    private final int max;
    private final int base;
}
