/*
 * Describes one face distortion effect tied to a StickerItem: a bulge or shift placed at a face
 * anchor, with offsets, radii, scale, angle and a min-to-max range. Getters flip the sign of
 * offsetY and angle for callers, and a Builder creates instances with chosen values.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import java.util.Collections;
import java.util.List;

public class FaceDistortion {

    static {
        new FaceDistortion();
    }

    public StickerItem owner;
    /**
     * These defaults apply to the public constructor; the Builder starts its numeric fields at
     * zero instead.
     */
    public float scale = 8.901345f;
    public float offsetX = 0.0f;
    public float offsetY = -0.2298851f;
    public FaceAnchorType faceAnchor = FaceAnchorType.LEFT_EYE;
    public float radiusX = 1.473214f;
    public float radiusY = 1.473214f;
    public int angle;
    public EffectType type = EffectType.bulge;
    public float min = 0.0f;
    public float max = 1.0f;

    /**
     * Returns the y offset negated; for example, the stored -0.2298851 is returned as 0.2298851.
     */
    public float getOffsetY() {
        return -offsetY;
    }

    public float getAngle() {
        return -angle;
    }

    public enum EffectType{

        /**
         * glValue is the integer carried for each type: 1 for bulge and 2 for shift.
         */
        bulge(1), shift(2);

        public final int glValue;

        EffectType(int glValue) {
            this.glValue = glValue;
        }

        public boolean isBulge(){
            return this == bulge;
        }
    }

    public static class FaceDistortionCollection {
        /**
         * Starts as the shared immutable empty list.
         */
        List<FaceDistortion> distortions = Collections.emptyList();
    }

    public FaceDistortion() {
    }

    /**
     * Copies the builder's values; min and max keep their field defaults of 0 and 1, and owner
     * stays null.
     */
    private FaceDistortion(Builder builder) {
        scale = builder.scale;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        faceAnchor = builder.faceAnchor;
        radiusX = builder.radiusX;
        radiusY = builder.radiusY;
        angle = builder.angle;
        type = builder.type;
    }

    public static final class Builder {
        private float scale;
        private float offsetX;
        private float offsetY;
        private FaceAnchorType faceAnchor = FaceAnchorType.LEFT_EYE;
        private float radiusX;
        private float radiusY;
        private int angle;
        private EffectType type = EffectType.bulge;

        public Builder() {
        }

        public Builder scale(float val) {
            scale = val;
            return this;
        }

        /**
         * Setting radiusX also sets radiusY to the same value, so call radiusY afterwards for an
         * elliptical radius.
         */
        public Builder radiusX(float val) {
            radiusX = val;
            radiusY(val);
            return this;
        }

        public Builder radiusY(float val) {
            radiusY = val;
            return this;
        }

        public Builder angle(int val) {
            angle = val;
            return this;
        }

        public Builder type(EffectType val) {
            type = val;
            return this;
        }

        public FaceDistortion build() {
            return new FaceDistortion(this);
        }
    }
}
