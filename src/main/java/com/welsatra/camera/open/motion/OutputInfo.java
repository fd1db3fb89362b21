/*
 * Holds the settings for one stamped-motion export: the base bitmap, its scale and translation,
 * and the bitmap size padded up to a multiple of 16 for the video encoder. The constructor works
 * out the padded size and picks the output file from the requested type. After that every field is
 * read-only.
 */
package com.welsatra.camera.open.motion;

import android.graphics.Bitmap;

import com.welsatra.camera.open.common.util.CameraBitmapSaver;

import java.io.File;

public class OutputInfo {
    /**
     * Both padded dimensions are rounded up to a multiple of this value.
     */
    private final int STRIDE_UNIT = 16;


    private final Bitmap baseBitmap;
    private final float scale;
    private final float transX;
    private final float transY;
    private final int videoStrideWidth;
    private final int videoStrideHeight;
    private final File outputFile;
    public enum Type {VIDEO, GIF}

    public OutputInfo(Type type, Bitmap baseBitmap, float scale, float transX, float transY) {

        this.baseBitmap = baseBitmap;
        this.scale = scale;
        this.transX = transX;
        this.transY = transY;

        // This is integer ceiling to the next multiple of 16. A width of 1080 gives (1080+15)/16 =
        // 68, and 68*16 = 1088. A height of 1920 is already a multiple and stays 1920.
        videoStrideWidth = (baseBitmap.getWidth() + STRIDE_UNIT - 1) / STRIDE_UNIT * STRIDE_UNIT;
        videoStrideHeight = (baseBitmap.getHeight() + STRIDE_UNIT - 1) / STRIDE_UNIT * STRIDE_UNIT;

        // VIDEO and GIF each get a new save file from CameraBitmapSaver, named with the matching
        // .mp4 or .gif suffix.
        switch (type) {
            case VIDEO: outputFile = CameraBitmapSaver.makeSaveFile("deco.mp4"); break;
            case GIF: outputFile = CameraBitmapSaver.makeSaveFile("deco.gif"); break;
            default: outputFile = null; break;
        }
    }


    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public float getScale() {
        return scale;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    public int getVideoStrideWidth() {
        return videoStrideWidth;
    }

    public int getVideoStrideHeight() {
        return videoStrideHeight;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
