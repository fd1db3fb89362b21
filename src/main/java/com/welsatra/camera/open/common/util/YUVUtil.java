/*
 * Converts a bitmap's pixels into an NV21 byte array: a full Y plane followed by interleaved V and
 * U samples taken from every other pixel on every other row.
 */
package com.welsatra.camera.open.common.util;

import android.graphics.Bitmap;

public class YUVUtil {
	
	public static byte[] getNV21(final int inputWidth, final int inputHeight, final Bitmap scaled) {

        final int [] argb = new int[inputWidth * inputHeight];

        // Reads inputWidth x inputHeight pixels from scaled, so the bitmap must be at least that
        // large.
        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        byte[] yuv;
        if (inputWidth % 2 == 0 && inputHeight % 2 == 0) {
            // Even sizes need exactly width*height*3/2 bytes: 4x4 gives 16 Y bytes plus 8 VU
            // bytes, 24 in all.
            yuv = new byte[inputWidth * inputHeight * 3 / 2];
        } else {
            // odd sizes: round the height up to even and leave room for the extra chroma samples
            final int requiredHeight = inputHeight % 2 == 0 ? inputHeight : inputHeight + 1;
            final int lumaSize = requiredHeight * inputWidth;
            // For 3x3, requiredHeight is 4 and lumaSize is 12, giving 12 + 6 + 0 = 18 bytes. The
            // encoder writes 9 Y bytes and 3 VU pairs, ending at 15.
            yuv = new byte[lumaSize + lumaSize / 4 * 2 + (lumaSize % 4 + 1) / 2 * 2];
        }
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

        return yuv;
    }

    static void encodeYUV420SP(final byte[] yuv420sp, final int[] argb, final int width, final int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        // Chroma starts right after the unpadded Y plane, even when the buffer was sized for a
        // padded height.
        int uvIndex = frameSize;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The masks drop the alpha byte, so only RGB feeds the conversion.
                int R = (argb[index] & 0xff0000) >> 16;
                int G = (argb[index] & 0xff00) >> 8;
                int B = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                int Y = ( (  66 * R + 129 * G +  25 * B + 128) >> 8) +  16;
                int U = ( ( -38 * R -  74 * G + 112 * B + 128) >> 8) + 128;
                int V = ( ( 112 * R -  94 * G -  18 * B + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));

                if (isYuvPoint(i, j, index, width)) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                index++;
            }
        }
    }

    /**
     * Decides which pixels emit a VU pair: only even rows count. Row 0 uses the even columns;
     * later even rows use the even columns for even widths and the odd columns for odd widths. For
     * width 3, row 0 samples columns 0 and 2, and row 2 samples column 1.
     */
    private static boolean isYuvPoint(final int i, final int j, final int index, final int width) {
        if (j % 2 != 0) return false;

        if (j == 0) {
            if (i % 2 != 0) return false;
        } else {
            if (width % 2 == 0) {
                if (i % 2 != 0) return false;
            } else {
                if ((i + 1) % 2 != 0) return false;
            }
        }

        return true;
    }
}
