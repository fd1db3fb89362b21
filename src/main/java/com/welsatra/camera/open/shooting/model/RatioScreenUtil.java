/*
 * Chooses camera picture and preview sizes by aspect ratio: 16:9 in full mode and 4:3 otherwise,
 * where a size matches when its width/height lies within THRESHOLD of the target. Picture sizes
 * are searched from the end of the list for a match whose longer side reaches a requested length,
 * and otherwise the first match in list order is taken. getPictureSizeWithSample adds a
 * downsampling factor to that choice, and preview sizes are picked by a separate forward scan.
 * Every method is static and keeps no state.
 */
package com.welsatra.camera.open.shooting.model;

import android.hardware.Camera.Size;

import com.welsatra.camera.open.common.util.ELog;

import java.util.List;

import jp.naver.android.commons.AppConfig;

public class RatioScreenUtil {
    /**
     * Largest allowed difference between a size's width/height ratio and the target. 16:9 is about
     * 1.778, so 1.75 counts as a match and 1.70 does not.
     */
    public static final float THRESHOLD = 0.05f;

    public static PictureSizeWithSample getPictureSizeWithSample(List<Size> pictureSizeList, boolean isFullMode, int prevRequestThreshold) {
        Size size = getLargePictureSizeFromList(pictureSizeList, isFullMode, prevRequestThreshold);
        if (size == null) {
            // A threshold of 0 skips the length check entirely, so this retry returns the first
            // size of the right ratio in list order, whatever its length.
            size = getLargePictureSizeFromList(pictureSizeList, isFullMode, 0);
        }
        int sampleSize = 1;
        if (size != null) {
            final int max = Math.max(size.width, size.height);
            // This is integer division. A 4000x3000 pick with threshold 1440 gives 4000/1440 = 2.
            // A pick shorter than the threshold gives 0, and the sample size then stays 1.
            int maxRatio = max / prevRequestThreshold;
            if (maxRatio != 0) {
                sampleSize = maxRatio;
            }
        }

        // Reached only when no size of the requested ratio exists even with threshold 0; there is
        // no size to offer, so null is returned.
        if (size == null) {
            return null;
        } else {
            return new PictureSizeWithSample(new PictureSize(size), sampleSize);
        }
    }

    public static Size getLargePictureSizeFromList(List<Size> pictureSizeList, boolean isFullMode, int prevRequestThreshold) {
        // first look from the end of the list for a 4:3 or 16:9 size reaching the threshold
        if (prevRequestThreshold != 0) {
            final int size = pictureSizeList.size();
            // The scan runs backwards, so the qualifying match nearest the end of the list wins,
            // which is not necessarily the longest one.
            for (int i = size - 1; i >= 0; --i) {
                Size pictureSize = pictureSizeList.get(i);

                if (Math.max(pictureSize.width, pictureSize.height) >= prevRequestThreshold) {
                    final float ratio = (float) pictureSize.width / pictureSize.height;
                    if (isFullMode) {
                        if (Math.abs(ratio - (16f / 9f)) < THRESHOLD) {
                            return pictureSize;
                        }
                    } else {
                        if (Math.abs(ratio - (4f / 3f)) < THRESHOLD) {
                            return pictureSize;
                        }
                    }
                }
            }
        }

        // This fallback ignores length and returns the first ratio match from the front. An empty
        // list or no match yields null.
        for (Size pictureSize : pictureSizeList) {
            final float ratio = (float) pictureSize.width / pictureSize.height;
            if (isFullMode) {
                if (Math.abs(ratio - (16f / 9f)) < THRESHOLD) {
                    return pictureSize;
                }
            } else {
                if (Math.abs(ratio - (4f / 3f)) < THRESHOLD) {
                    return pictureSize;
                }
            }
        }
        return null;
    }


    /**
     * Walks the list in order and keeps the latest size of the wanted ratio. Once a size is kept,
     * the first later match whose longer side exceeds the threshold stops the walk, and the kept
     * size is returned. The first match is always kept, even if it exceeds the threshold. For 4:3
     * sizes 640x480, 1280x960 and 1920x1440 with threshold 1440, the result is 1280x960.
     */
    public static Size getLargePreviewSizeFromList(List<Size> previewSizeList, boolean isFullMode, int prevRequestThreshold) {
        Size largestPreviewSize = null;
        for (Size previewSize : previewSizeList) {

            if (AppConfig.isDebug()) {
                ELog.d(String.format("previewSize = (%d, %d)", previewSize.width, previewSize.height));
            }

            if (isFullMode) {
                if (isFull(previewSize)) {
                    if (null != largestPreviewSize && Math.max(previewSize.width, previewSize.height) > prevRequestThreshold) {
                        break;
                    }
                    largestPreviewSize = previewSize;
                }
            } else {
                if (isThreeFour(previewSize)) {
                    if (null != largestPreviewSize && Math.max(previewSize.width, previewSize.height) > prevRequestThreshold) {
                        break;
                    }
                    largestPreviewSize = previewSize;
                }
            }
        }
        if (largestPreviewSize == null && prevRequestThreshold == 1440) {
            // The retry uses Integer.MAX_VALUE, so no match can exceed it and the walk never
            // breaks early.
            return getLargePreviewSizeFromList(previewSizeList, isFullMode, Integer.MAX_VALUE);
        }
        return largestPreviewSize;
    }

    private static boolean isFull(Size previewSize) {
        return Math.abs((float) previewSize.width / previewSize.height - (float) 16 / 9) < RatioScreenUtil.THRESHOLD;
    }

    private static boolean isThreeFour(Size previewSize) {
        return Math.abs((float) previewSize.width / previewSize.height - (float) 4 / 3) < RatioScreenUtil.THRESHOLD;
    }

    /**
     * Returns true as soon as any listed size is within THRESHOLD of 16:9. An empty list gives
     * false.
     */
    public static boolean hasFullModeResolution(List<Size> supportPictureRatios) {
        for (Size pictureSize : supportPictureRatios) {
            final float ratio = (float) pictureSize.width / pictureSize.height;
            if (Math.abs(ratio - (16f / 9f)) < THRESHOLD) {
                return true;
            }
        }
        return false;
    }
}
