/*
 * Fixed corner tables and helpers that turn a rotation, flip flags or an image size into an
 * eight-float coordinate array for the quad. getRotation and getCenterCroppedTextureCoordinate
 * always return fresh copies, so callers may modify them. The crop depends on the process-wide
 * output size that filters publish through setOutputSize, so it must be computed after the size is
 * known.
 */
package com.linecorp.b612.android.filter.gpuimage.util;

import com.linecorp.b612.android.filter.gpuimage.Rotation;

/**
 * Texture coordinates (s, t pairs) for the four corners of OpenGlUtils.CUBE8, in its order:
 * bottom-left, bottom-right, top-left, top-right. Bitmaps are uploaded top row first, so the
 * unrotated table maps the bottom of the quad to t = 1.
 */
public class TextureRotationUtil {

    public static final float TEXTURE_NO_ROTATION[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * Each rotated table holds the same four corners as the unrotated one, reassigned to different
     * quad vertices.
     */
    public static final float TEXTURE_ROTATED_90[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float TEXTURE_ROTATED_180[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float TEXTURE_ROTATED_270[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * Size of the frame the layers are drawn into; set by GPUImageFilter.onOutputSizeChanged.
     */
    static int outputWidth = 0;
    /**
     * Both stay zero until the first size arrives, which makes the center crop return the full
     * image. They are static and written without locking.
     */
    static int outputHeight = 0;

    public static void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * The *_FLIP rotations add a horizontal flip on top of the flags given.
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical) {
        float[] rotatedTex;
        // Kept in a local because the *_FLIP cases may invert it.
        boolean flipH = flipHorizontal;
        switch (rotation) {
            case ROTATION_90:
            case ROTATION_90_FLIP:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
            case ROTATION_180_FLIP:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
            case ROTATION_270_FLIP:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            default:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        switch (rotation) {
            case NORMAL_FLIP:
            case ROTATION_90_FLIP:
            case ROTATION_180_FLIP:
            case ROTATION_270_FLIP:
                flipH = !flipH;
                break;
            default:
                break;
        }
        // Cloned so the shared static tables are never modified.
        float[] result = rotatedTex.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipH) {
                // With ROTATION_90_FLIP and flipHorizontal true, the two flips cancel, and the
                // result is the plain 90° table plus any vertical flip asked for.
                result[i] = flip(result[i]);
            }
            if (flipVertical) {
                result[i + 1] = flip(result[i + 1]);
            }
        }
        return result;
    }

    private static float flip(final float i) {
        // The tables hold only 0 and 1, so the flip just swaps them.
        return i == 0.0f ? 1.0f : 0.0f;
    }

    /**
     * Coordinates that show the centre of an image of the given size at the aspect ratio of the
     * output frame, cutting equal parts from both sides of the longer direction. Without an output
     * size, or when the aspect ratios match, the whole image is used.
     */
    public static float[] getCenterCroppedTextureCoordinate(int imageWidth, int imageHeight) {
        float[] result = TEXTURE_NO_ROTATION.clone();
        if (outputWidth <= 0 || outputHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return result;
        }
        float imageRatio = (float) imageWidth / imageHeight;
        float outputRatio = (float) outputWidth / outputHeight;
        float cropX = 0;
        float cropY = 0;
        if (imageRatio > outputRatio) {
            // Image 1920x1080 (ratio about 1.778) into a 1080x1080 output (ratio 1): cropX = (1 -
            // 0.5625) / 2 = 0.21875, so s runs from 0.21875 to 0.78125.
            cropX = (1 - outputRatio / imageRatio) / 2;
        } else {
            // Equal ratios land here with cropY = 0, so nothing is cut.
            cropY = (1 - imageRatio / outputRatio) / 2;
        }
        for (int i = 0; i < result.length; i += 2) {
            // Each edge value is replaced by the cropped one; this relies on the table holding
            // exact 0s and 1s.
            result[i] = result[i] == 0 ? cropX : 1 - cropX;
            result[i + 1] = result[i + 1] == 0 ? cropY : 1 - cropY;
        }
        return result;
    }
}
