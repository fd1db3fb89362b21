/*
 * Pairs a camera PictureSize with a decode sample size of 1, 2, 4 and so on, so that a candidate's
 * effective width is the original width divided by the sample. ComparatorImpl ranks candidates by
 * how close the effective width lands to a target width. Widths below the target get an extra
 * penalty, and any aspect-ratio gap from 4:3 adds a large cost. getEffectivePictureSize gives the
 * decoded dimensions for the chosen pair.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Comparator;

public class PictureSizeWithSample extends BaseModel {
    static final float TARGET_ASPECT_RATIO = 1.33f;
    /**
     * Added to the gap when the sampled width falls short of the target, so a smaller result loses
     * to a larger one at the same distance.
     */
    static final int PENALTY_IN_MINUS = 512;

    /** 원본 이미지 사이즈 */
    public PictureSize size;

    /** 이미지 decode 시 사용되는 sampling 사이즈값. [ex:2 이라면 [가로/2, 세로/2]이 최종적인 사이즈로 생성된다] */
    int sampleSize;

    public PictureSizeWithSample(PictureSize size, int sampleSize) {
        this.size = size;
        this.sampleSize = sampleSize;
    }

    public PictureSizeWithSample(PictureSizeWithSample origin) {
        size = origin.size;
        sampleSize = origin.sampleSize;
    }

    public PictureSize getPictureSize() {
        return size;
    }

    @Override
    public String toString() {
        return size + " (" + sampleSize + ")";
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public float getAspectRatio() {
        float fAspectRatio = (float) size.width / size.height;
        // Ratios from 1.31 to 1.35 snap to exactly TARGET_ASPECT_RATIO, so they add no ratio cost
        // and getDebugRatio sees them as equal.
        if(fAspectRatio >= 1.31f && fAspectRatio <= 1.35f) {
            fAspectRatio = TARGET_ASPECT_RATIO;
        }
        return fAspectRatio;
    }

    public boolean isFull() {
        // True when the ratio is within 0.05 of 16:9, for example 1920x1080.
        return Math.abs(size.width / (float) size.height - 16/9f) < 0.05;
    }

    private int getDistance(int targetWidth) {
        // For example, 3264x2448 with sample 2 gives 1632; against a target of 1440 that scores
        // 192, while sample 4 gives 816 and scores 624 + 512 = 1136.
        int resultWidth = size.width / sampleSize;
        int result = resultWidth - targetWidth;
        if(result < 0) {
            // negative
            result = -result + PENALTY_IN_MINUS;
        }

        // The ratio cost is truncated into the int; a 16:9 size adds about 44,700, far beyond any
        // typical width gap.
        result += Math.abs(getAspectRatio() - TARGET_ASPECT_RATIO) * 100000;
        return result;
    }

    public static class ComparatorImpl implements Comparator<PictureSizeWithSample> {
        int targetWidth;

        public ComparatorImpl(int targetWidth) {
            this.targetWidth = targetWidth;
        }

        @Override
        public int compare(PictureSizeWithSample lhs, PictureSizeWithSample rhs) {
            return lhs.getDistance(targetWidth) - rhs.getDistance(targetWidth);
        }
    }

    public PictureSize getEffectivePictureSize() {
        // Integer division, so 3264x2448 with sample 4 becomes 816x612.
        return new PictureSize(size.width / sampleSize, size.height / sampleSize);
    }

    public String getDebugRatio() {
        if(getAspectRatio() == TARGET_ASPECT_RATIO) return "4:3";
        if(isFull()) return "16:9";
        return "unknown (" + getAspectRatio() + ")";
    }
}
