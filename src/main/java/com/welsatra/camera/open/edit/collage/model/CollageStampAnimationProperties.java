/*
 * Carries a layout size plus a position and rotation for each target of a stamp animation.
 */
package com.welsatra.camera.open.edit.collage.model;

public class CollageStampAnimationProperties {
    public int layoutWidth;
    public int layoutHeight;
    /**
     * The size-3 array is replaced by whatever the only constructor receives, so its length and
     * nullness come from the caller.
     */
    public TargetProperties[] targetProperties = new TargetProperties[3];

    public CollageStampAnimationProperties(int layoutWidth, int layoutHeight, TargetProperties[] targetProperties) {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.targetProperties = targetProperties;
    }

    public static class TargetProperties {
        public float targetX = 0.0f;
        public float targetY = 0.0f;
        public float targetRotation = 0.0f;

        /**
         * Leaves x, y and rotation at 0.
         */
        public TargetProperties() {
        }

        public TargetProperties(float targetX, float targetY, float targetRotation) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.targetRotation = targetRotation;
        }
    }


}
