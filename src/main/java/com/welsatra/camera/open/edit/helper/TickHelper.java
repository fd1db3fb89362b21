/*
 * Static math for snapping rotation to 90-degree ticks and zoom to a target within a tolerance,
 * wrapping angles into the range 0 to 360, and treating small or sign-flipping gesture deltas as
 * noise. The public constants are default tolerances and thresholds for callers.
 */
package com.welsatra.camera.open.edit.helper;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class TickHelper {

    private static final LogObject LOG = new LogObject("TickHelper");

    public static final float ROTATION_STOP_TOLERANCE = 3f;

    public static final float ZOOM_STOP_TOLERANCE = 0.02f;

    public static final float SCALE_DELTA_MIN_THRESHOLD = 0.5f;

    public static final float SCALE_DELTA_MAX_THRESHOLD = 2f;

    public static final float ROTATION_DELTA_MIN_THRESHOLD = 0.05f;

    public static final float ROTATION_DELTA_MAX_THRESHOLD = 0.5f;

    public static final float DISTANCE_THRESHOLD = 30f;

    /**
     * True within the tolerance of a multiple of 90. For example, with a tolerance of 3, both 88
     * and 92 pass. Java's % keeps the sign, so -1 leaves -1 and fails, which is why this expects a
     * non-negative angle.
     */
    public static boolean checkRotationTick(float abs, float tolerence) {
        float bigger = abs % 90;
        return (bigger >= 90 - tolerence && bigger < 90) || (bigger >= 0 && bigger <= tolerence);
    }

    public static boolean checkZoomTick(float zoom, float tolerence) {
        return checkZoomTick(1, zoom, tolerence);
    }

    /**
     * Adds the change in rotation and wraps the result into the range 0 to 360.
     */
    public static float getEstimatedAbsRotatedAngle(float absRotatedAngle, float matrixRotation, float mapMatrixRotation) {
        absRotatedAngle += matrixRotation - mapMatrixRotation;
        return getNormalizedAngle(absRotatedAngle);
    }

    public static boolean checkZoomTick(float toCheck, float zoom, float tolerence) {
        return zoom >= toCheck - tolerence && zoom <= toCheck + tolerence;
    }

    /**
     * Example: -30 becomes 330 and 370 becomes 10.
     */
    public static float getNormalizedAngle(float rotationDegree) {
        float add = rotationDegree % 360;
        return add < 0 ? add + 360 : add;
    }

    public static float getDeltaAngle(float absRotatedAngle, float tolerence) {
        float delta = 0;

        float bigger = absRotatedAngle % 90;
        if (bigger < 0) {
            bigger += 90;
        }
        // Returns the correction toward the nearest multiple of 90. With tolerance 3 and an angle
        // of 88, delta is 2; with -88, bigger is 2 and delta is -2.
        if (bigger >= 90 - tolerence && bigger < 90) {
            delta = 90 - bigger;
        } else if (bigger > 0 && bigger <= tolerence) {
            delta = -bigger;
        }
        return delta;
    }

    /**
     * Values below the minimum are always noise and values above the maximum never are. In
     * between, a sign change from the previous value counts as noise, and a zero previous value
     * counts as a change. Example: with min 0.5 and max 2, a current of 1 after -0.3 is noise.
     */
    public static boolean isNoise(float currentValue, float previousValue, float thresholdMin, float thresholdMax) {
        if (Math.abs(currentValue) < thresholdMin) {
            return true;
        }
        if (Math.abs(currentValue) > thresholdMax) {
            return false;
        }
        if (!isSameSign(currentValue, previousValue)) {
            if (AppConfig.isDebug()) {
                LOG.debug("=== is not same sign ==> noise");
            }
            return true;
        }

        return false;
    }

    public static boolean isSameSign(float value, float value2) {
        return ((value > 0) && (value2 > 0)) || ((value < 0) && (value2 < 0));
    }

    /**
     * Distance to the nearest multiple of 90, in the range 0 to 45. Example: 100 gives 10; 170
     * leaves 80, and since 80+45 exceeds 90 the result is 10.
     */
    public static float measureDistanceFrom90Tick(float absAngle) {
        float angle = getNormalizedAngle(absAngle);
        float value = angle % 90;
        return value + 45 > 90 ? 90 - value : value;
    }
}
