/*
 * Lists the blur (out-focus) modes, each with a label, a stat key, a state attribute and a
 * tooltip, and cycles through them. next walks declaration order and wraps around, skipping the
 * face mode when the camera model reports no face detection. The is* predicates classify a mode by
 * identity.
 */
package com.nhn.android.common.image.filter;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.shooting.model.CameraModel;

public enum BlurType {

    OFF(-1, 0, "focusoff", "", 0, new SimpleTooltipCtrl.BaseParam(R.drawable.take_filter_blur_off_skin_flat, R.string.tooltip_blur_off)),
    CIRCLE(0, R.string.btn_outfocus_circle, "focuscircle", "lineartocircle", R.attr.state_idx1, new SimpleTooltipCtrl.BaseParam(R.drawable.take_filter_blur_on_circle_skin_flat, R.string.tooltip_blur_circle)),
    LINEAR(1, R.string.btn_outfocus_linear, "focuslinear", "circletolinear", R.attr.state_idx2, new SimpleTooltipCtrl.BaseParam(R.drawable.take_filter_blur_on_linear_skin_flat, R.string.tooltip_blur_rectangle)),
    AUTO(2, 0, "focusface", "", R.attr.state_idx3, new SimpleTooltipCtrl.BaseParam(R.drawable.take_filter_blur_on_face_skin_flat, R.string.tooltip_blur_auto)),
    ;

    /**
     * Numeric code from -1 for OFF to 2 for AUTO, so it equals ordinal() minus one; next steps by
     * ordinal, not by this value.
     */
    public final int value;

    public final int labelRes;

    public final String nstat;

    /**
     * Raw suffix only; callers read it through nstatForEdit(), which adds the prefix.
     */
    private final String nstatForEdit;

    public final int stateIdx;

    public final SimpleTooltipCtrl.BaseParam param;

    private BlurType(int value, int labelRes, String nstat, String nstatForEdit, int stateIdx, SimpleTooltipCtrl.BaseParam param) {
        this.value = value;
        this.labelRes = labelRes;
        this.nstat = nstat;
        this.nstatForEdit = nstatForEdit;
        this.stateIdx = stateIdx;
        this.param = param;
    }

    /**
     * Prefixes "outfocus", so CIRCLE yields "outfocuslineartocircle", while OFF and AUTO, whose
     * suffixes are empty, both yield just "outfocus".
     */
    public String nstatForEdit() {
        return "outfocus" + nstatForEdit;
    }

    /**
     * Steps OFF, CIRCLE, LINEAR, AUTO and back to OFF. If the step lands on AUTO while
     * faceDetectionSupported is false, OFF is returned instead, so from LINEAR the result is OFF
     * and AUTO is never reached.
     */
    public BlurType next(CameraModel cm) {
        BlurType[] t = values();
        int nextPos = ordinal() + 1;
        if (nextPos >= t.length)
            nextPos = 0;
        BlurType r = t[nextPos];
        if (r.isAuto() && !cm.faceDetectionSupported.getValue())
            return OFF;
        return r;
    }

    public boolean isCircle() {
        return CIRCLE.equals(this);
    }

    public boolean isOff() {
        return OFF.equals(this);
    }

    /**
     * True only for CIRCLE and LINEAR; AUTO counts as on but shows no out-focus view.
     */
    public boolean isOutFocusViewVisible() {
        return isCircle() || isLinear();
    }

    public boolean isOn() {
        return !isOff();
    }

    public boolean isAuto() {
        return AUTO.equals(this);
    }

    private boolean isLinear() {
        return LINEAR.equals(this);
    }
}
