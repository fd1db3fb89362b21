/*
 * Holds the live effect state: blur geometry in OutFocusParam and the vignetting choice in
 * VignettingParam, plus two flags. Setters post edit events on the global bus so listeners learn
 * of changes. The getters used for rendering return off values while a touch is in progress.
 * initialValueLoaded tells the controller whether stored geometry should be pushed back into the
 * overlay view.
 */
package com.welsatra.camera.open.shooting.live.controller;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.RandomUtil;
import com.welsatra.camera.open.shooting.controller.EditStatus;
import com.welsatra.common.android.utils.model.BaseModel;
import com.linecorp.b612.android.filter.oasis.VignetteParam;
import com.nhn.android.common.image.filter.BlurType;

/**
 * @see <pre>
 * effects param
 * </pre>
 */
public class LiveFx2Param extends BaseModel {
    /**
     * Transient, so Java serialization skips it and a restored copy starts with no touch in
     * progress.
     */
    private transient boolean touchInProgress = false;
    private boolean initialValueLoaded = false;

    public OutFocusParam op = new OutFocusParam();
    public VignettingParam vp = new VignettingParam();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(vp);
        return sb.toString();
    }

    public static class OutFocusParam extends BaseModel {
        private BlurType blurType = BlurType.OFF;

        public PointF centerForCircle = new PointF();
        public float radiusForCircle = 0;
        public PointF centerForLinear = new PointF();
        public float rotationForLinear;		// in degree
        public RectF linearRect = new RectF();
        public PointF topForLinear = new PointF();
        public PointF bottomForLinear = new PointF();

        public void buildLinearParam(PointF centerForLinear) {
            float halfHeight = linearRect.height() / 2f;

            // Each end lies half the band height from the center, at right angles to the rotation.
            // Example: rotation 0, height 200 and center (500, 800) give top about (500, 700) and
            // bottom about (500, 900).
            float top = (float) Math.toRadians(rotationForLinear - 90f);
            float bottom = (float) Math.toRadians(rotationForLinear + 90f);
            topForLinear.set((float) Math.cos(top) * halfHeight + centerForLinear.x
                    , (float) Math.sin(top) * halfHeight + centerForLinear.y);
            bottomForLinear.set((float) Math.cos(bottom) * halfHeight + centerForLinear.x
                    , (float) Math.sin(bottom) * halfHeight + centerForLinear.y);
        }

        public void reset() {
            setBlurType(BlurType.OFF);
        }

        public BlurType getBlurType() {
            return blurType;
        }

        public void setBlurType(BlurType blurType) {
            BlurType oldBlurType = this.blurType;
            this.blurType = blurType;
            // OutFocusEdited fires only when blur switches between on and off; OutFocusChanged
            // fires on every call, even if the type is unchanged.
            if (oldBlurType.isOn() != blurType.isOn()) {
                BusHolder.gBus.post(EditStatus.OutFocusEdited.OUT_FOCUS);
            }
            BusHolder.gBus.post(EditStatus.OutFocusChanged.OUT_FOCUS);
        }
    }

    public BlurType getOutFocusType() {
        if (touchInProgress) {
            return BlurType.OFF;
        }
        return op.getBlurType();

    }

    public VignetteParam getVignetteParam() {
        if (vp.vignettingFlag == false || touchInProgress) {
            return VignetteParam.VIGNETTE_OFF;
        }
        VignetteParam[] vignetteParams = VignetteParam.values();
        // Clamps a stored ordinal past the last VignetteParam value and writes the clamped value
        // back; e.g. 7 with five values becomes 4.
        if (vp.vignettingOrdinal >= vignetteParams.length) {
            vp.vignettingOrdinal = vignetteParams.length - 1;
        }
        return vignetteParams[vp.vignettingOrdinal];
    }

    public void reset() {
        op.reset();
        vp.reset();
    }

    public static class VignettingParam extends BaseModel {
        /**
         * Index of the last VignetteParam value, used as the upper bound when picking a new
         * ordinal.
         */
        static final int MAX_VIGNETTING_TYPE = VignetteParam.values().length - 1;

        public boolean vignettingFlag;
        public int vignettingOrdinal = 0;


        public void reset() {
            setVignettingFlag(false);
        }

        public void setVignettingFlag(boolean vignettingFlag) {
            this.vignettingFlag = vignettingFlag;
            if (vignettingFlag) {
                // A new ordinal is drawn only when vignetting turns on; turning it off keeps the
                // last ordinal, and the edit event is posted either way.
                vignettingOrdinal = RandomUtil.getNextOneBasedRandom(vignettingOrdinal, MAX_VIGNETTING_TYPE);
                LiveFx2Ctrl.LOG.info("== new vignettingOrdinal " + vignettingOrdinal);
            }
            BusHolder.gBus.post(EditStatus.VignettingEdited.VIGNETTING_STATUS);
        }
    }

    public boolean isEdited() {
        return op.getBlurType().isOn() || vp.vignettingFlag;
    }

    public boolean isInitialValueLoaded() {
        return initialValueLoaded;
    }

    public void setInitialValueLoaded(boolean initialValueLoaded) {
        this.initialValueLoaded = initialValueLoaded;
    }

    public void setTouchInProgress(boolean touchInProgress) {
        this.touchInProgress = touchInProgress;
    }

    public void resetInitialLoaded() {
        // With the flag cleared, the next onViewInited keeps the view's own geometry and copies it
        // into the params.
        setInitialValueLoaded(false);
    }

}
