// Stand-in for an outside colour-matrix library (not served): brightness, contrast, saturation and hue
// adjustments composed into one 5x5 colour matrix and applied to bitmaps.
package com.gskinner.geom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ColorMatrix {
    // Luminance weights of red, green and blue (Rec. 709).
    private static final double LUM_R = 0.213;
    private static final double LUM_G = 0.715;
    private static final double LUM_B = 0.072;

    /** Row-major 5x5 matrix; rows and columns are R, G, B, A and the constant term. */
    private final double[] m = identity();

    /**
     * Draws src into dst with the adjustments applied. brightness, contrast and saturation run
     * from -100 to 100, hue from -180 to 180 degrees; 0 leaves a channel as it is.
     */
    public static void adjustBitmapColor(Bitmap src, Bitmap dst, int brightness, int contrast, int saturation, int hue) {
        adjustBitmapColor(src, new Canvas(dst), brightness, contrast, saturation, hue);
    }

    /** Draws src at the canvas origin with the adjustments applied. */
    public static void adjustBitmapColor(Bitmap src, Canvas canvas, int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.adjustColor(brightness, contrast, saturation, hue);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix.toAndroidMatrix()));
        canvas.drawBitmap(src, 0, 0, paint);
    }

    void adjustColor(double brightness, double contrast, double saturation, double hue) {
        adjustHue(hue);
        adjustContrast(contrast);
        adjustBrightness(brightness);
        adjustSaturation(saturation);
    }

    /** Adds up to +-100 to each of R, G and B (on the 0..255 scale). */
    void adjustBrightness(double value) {
        double v = clamp(value, 100);
        if (v == 0) {
            return;
        }
        multiply(new double[] {
                1, 0, 0, 0, v,
                0, 1, 0, 0, v,
                0, 0, 1, 0, v,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1});
    }

    /** Scales each channel about mid-grey 127.5: -100 gives flat grey, 100 four times the spread. */
    void adjustContrast(double value) {
        double v = clamp(value, 100);
        if (v == 0) {
            return;
        }
        double scale = v < 0 ? 1 + v / 100 : 1 + 3 * v / 100;
        double offset = 127.5 * (1 - scale);
        multiply(new double[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1});
    }

    /** Mixes each channel with the luminance: -100 gives grey, 100 three times the colourfulness. */
    void adjustSaturation(double value) {
        double v = clamp(value, 100);
        if (v == 0) {
            return;
        }
        double s = v < 0 ? 1 + v / 100 : 1 + 2 * v / 100;
        double r = LUM_R * (1 - s);
        double g = LUM_G * (1 - s);
        double b = LUM_B * (1 - s);
        multiply(new double[] {
                r + s, g, b, 0, 0,
                r, g + s, b, 0, 0,
                r, g, b + s, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1});
    }

    /** Rotates the hue by the given degrees while keeping the luminance. */
    void adjustHue(double degrees) {
        double d = clamp(degrees, 180);
        if (d == 0) {
            return;
        }
        double rad = Math.toRadians(d);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        multiply(new double[] {
                LUM_R + c * (1 - LUM_R) - s * LUM_R, LUM_G - c * LUM_G - s * LUM_G, LUM_B - c * LUM_B + s * (1 - LUM_B), 0, 0,
                LUM_R - c * LUM_R + s * 0.143, LUM_G + c * (1 - LUM_G) + s * 0.140, LUM_B - c * LUM_B - s * 0.283, 0, 0,
                LUM_R - c * LUM_R - s * (1 - LUM_R), LUM_G - c * LUM_G + s * LUM_G, LUM_B + c * (1 - LUM_B) + s * LUM_B, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1});
    }

    /** Applies the given matrix after the current one (this = other x this). */
    private void multiply(double[] other) {
        double[] result = new double[25];
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                double sum = 0;
                for (int k = 0; k < 5; k++) {
                    sum += other[row * 5 + k] * m[k * 5 + col];
                }
                result[row * 5 + col] = sum;
            }
        }
        System.arraycopy(result, 0, m, 0, 25);
    }

    /** The first four rows, as android.graphics.ColorMatrix takes them. */
    float[] toAndroidMatrix() {
        float[] out = new float[20];
        for (int i = 0; i < 20; i++) {
            out[i] = (float) m[i];
        }
        return out;
    }

    private static double clamp(double value, double limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    private static double[] identity() {
        double[] id = new double[25];
        for (int i = 0; i < 5; i++) {
            id[i * 6] = 1;
        }
        return id;
    }
}
