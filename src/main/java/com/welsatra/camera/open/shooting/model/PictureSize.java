/*
 * Camera picture size ranked by a distance score: a width term plus a heavily weighted gap between
 * its two-decimal aspect ratio and 1.33. compareTo favors the widest near-4:3 sizes, while
 * ComparatorImpl favors widths closest to a target.
 */
package com.welsatra.camera.open.shooting.model;

import android.hardware.Camera;

import java.util.Comparator;

public class PictureSize implements Comparable<PictureSize> {
    static final int MAX_IMAGE_WIDTH = 100000;
    static final float TARGET_ASPECT_RATIO = 1.33f; // not 4:3
    static final float WEIGHT_ASPECT_RATIO_DISTANCE = 10000000f;

    public int width;
    public int height;

    public PictureSize(Camera.Size size) {
        this(size.width, size.height);
    }

    public PictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getAspectRatio() {
        // Truncates the ratio to two decimals: 1600/1200 gives 1.33, and 1920/1080 gives 1.77.
        return ((int)((float) width / height * 100f))  * 0.01f;
    }

    @Override
    public String toString() {
        return width + " * " + height;
    }

    /**
     * Wider sizes score lower; for example 1600x1200 scores about 98,400, while 1920x1080 adds
     * roughly 1e7 * 0.44, so 4:3 ranks first.
     */
    public int getDistance() {
        int result = (int) (
            (MAX_IMAGE_WIDTH - width) +
            WEIGHT_ASPECT_RATIO_DISTANCE * Math.abs(getAspectRatio() - TARGET_ASPECT_RATIO)
        );

        return result;
    }

    @Override
    public int compareTo(PictureSize another) {
        return getDistance() - another.getDistance();
    }

    public static class ComparatorImpl implements Comparator<PictureSize> {
        int targetSize;

        public ComparatorImpl(int targetSize) {
            this.targetSize = targetSize;
        }

        /**
         * Any width gap counts linearly, and a ratio gap dominates it because of the 1e7 weight.
         */
        public int getDistance(PictureSize ps) {
            return (int)(
                Math.abs(targetSize - ps.width)
                + WEIGHT_ASPECT_RATIO_DISTANCE * Math.abs(ps.getAspectRatio() - TARGET_ASPECT_RATIO)
            );
        }

        @Override
        public int compare(PictureSize lhs, PictureSize rhs) {
            return getDistance(lhs) - getDistance(rhs);
        }
    }

    public String getDebugRatio() {
        float fAspectRatio = getAspectRatio();
        // The bands cover the truncated ratios near 4:3 (1.33) and 16:9 (1.77).
        if(fAspectRatio > 1.31f && fAspectRatio < 1.35f) return "4:3";
        if(fAspectRatio > 1.76f && fAspectRatio < 1.78f) return "16:9";
        return "unknown (" + getAspectRatio() + ")";
    }
}
