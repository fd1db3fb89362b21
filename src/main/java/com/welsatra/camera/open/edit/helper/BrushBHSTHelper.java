/*
 * Adjusts one colour by brightness, hue and saturation amounts and replaces its alpha. Brightness
 * first scales the RGB channels. If hue or saturation is nonzero, the result is turned into HSL
 * form, the hue is rotated, the saturation is scaled, and RGB is rebuilt. Each output channel is
 * clamped to 0..255.
 */
package com.welsatra.camera.open.edit.helper;

import android.graphics.Color;

public class BrushBHSTHelper {
    /**
     * Brightness is clamped to -100..100; hueInt wraps every 200 units; sat is divided by 100;
     * alpha replaces the colour's own alpha unchanged.
     */
    public static int getBHSTColor(int color, int brightness, int hueInt, int sat, int alpha) {
        float brightnessIndex = clamp(brightness, -100, 100);
        // Java's % keeps the sign, so -50 gives -0.25 while 250 gives 0.25; negative shifts are
        // wrapped further down.
        float hue = hueInt % 200 / 200f;
        float saturation = sat / 100f;

        // scale to 0 ~ 2
        float brightnessMaxRange = 150;
        // Darkening divides by 150 and brightening by 100: -100 gives a factor of 1/3, 0 gives 1,
        // 50 gives 1.5 and 100 gives 2.
        if (brightnessIndex > 0) {
            brightnessMaxRange = 100;
        }
        float brightnessScaledValue = Math.max(-100, brightnessIndex);
        brightnessScaledValue = Math.min(100, brightnessScaledValue);
        brightnessScaledValue = 1 + brightnessScaledValue / brightnessMaxRange;

        float saturationScaledValue = 0f;
        // Negative saturation scales down to 0 at -100 (grey); positive scales up to 3 at +100.
        if (saturation < 0) {
            saturationScaledValue = 1 + saturation;
        } else {
            saturationScaledValue = 1 + saturation * 2;
        }

        hue = hue * 6;

        int colorValues[] = new int[4];
        colorValues[0] = alpha;
        colorValues[1] = Color.red(color);
        colorValues[2] = Color.green(color);
        colorValues[3] = Color.blue(color);

        float v[] = new float[3];

        // Brightness
        float b = brightnessScaledValue;

        // Each brightness-scaled channel is clamped so the HSL step works on valid 0..255 levels.
        v[0] = clamp(colorValues[1] * b, 0, 255);
        v[1] = clamp(colorValues[2] * b, 0, 255);
        v[2] = clamp(colorValues[3] * b, 0, 255);

        // When both are zero, only the brightness change is applied.
        if (hue != 0 || saturation != 0) {
            float max = v[0];
            if (v[1] > max) {
                max = v[1];
            }
            if (v[2] > max) {
                max = v[2];
            }

            float min = v[0];
            if (v[1] < min) {
                min = v[1];
            }
            if (v[2] < min) {
                min = v[2];
            }

            float range = max - min;
            float sum = max + min;
            // Lightness in 0..1. Example: r 200, g 100, b 50 gives max 200, min 50, range 150, sum
            // 250, and l about 0.49.
            float l = sum / 510;
            // Greys (range 0) and black have no hue to rotate, so they keep their
            // brightness-scaled values.
            if (range > 0 && l > 0) {
                float ds = saturationScaledValue;
                float s;
                float q;

                // HSL saturation scaled by ds and capped at 1, then q as the upper level. With the
                // example and ds 1: s = 150/250 = 0.6 and q = 1.6 × 0.49 ≈ 0.784.
                if (l <= 0.5) {
                    s = range / sum * ds;
                    if (s > 1) {
                        s = 1;
                    }
                    q = (s + 1) * l;
                } else {
                    // For lighter colours the denominator is the distance of max + min from 510.
                    s = range / (510 - max - min) * ds;
                    if (s > 1) {
                        s = 1;
                    }
                    q = l + s - l * s;
                }

                // Hue in sixths (0..6), chosen by which channels hold max and min. In the example
                // red is max and blue is min, so h = 1 − (200 − 100)/150 ≈ 0.333.
                float h;
                if (v[0] == max) {
                    if (v[1] == min) {
                        h = (max - v[2]) / range + 5;
                    } else {
                        h = 1 - (max - v[1]) / range;
                    }
                } else if (v[1] == max) {
                    if (v[2] == min) {
                        h = (max - v[0]) / range + 1;
                    } else {
                        h = 3 - (max - v[2]) / range;
                    }
                } else {
                    if (v[0] == min) {
                        h = (max - v[1]) / range + 3;
                    } else {
                        h = 5 - (max - v[0]) / range;
                    }
                }
                // The shift is hue × 6, which lies strictly between -6 and 6, so one wrap in each
                // direction brings h back into [0, 6).
                h += hue;
                if (h < 0) {
                    h += 6;
                }
                if (h >= 6) {
                    h -= 6;
                }

                // HSL back to RGB: p is the low and q the high channel level
                float p = l + l - q;
                // The sector is 0..5 because h < 6. In the example, sector 0 with frac 0.333
                // rebuilds green as (0.588 × 0.333 + 0.196) × 255 ≈ 100.
                int sector = (int) h;
                float frac = h - sector;

                switch (sector) {
                    case 0:
                        v[0] = q * 255;
                        v[1] = ((q - p) * frac + p) * 255;
                        v[2] = p * 255;
                        break;
                    case 1:
                        v[0] = (q - (q - p) * frac) * 255;
                        v[1] = q * 255;
                        v[2] = p * 255;
                        break;
                    case 2:
                        v[0] = p * 255;
                        v[1] = q * 255;
                        v[2] = (p + (q - p) * frac) * 255;
                        break;
                    case 3:
                        v[0] = p * 255;
                        v[1] = (q - (q - p) * frac) * 255;
                        v[2] = q * 255;
                        break;
                    case 4:
                        v[0] = ((q - p) * frac + p) * 255;
                        v[1] = p * 255;
                        v[2] = q * 255;
                        break;
                    case 5:
                        v[0] = q * 255;
                        v[1] = p * 255;
                        v[2] = (q - (q - p) * frac) * 255;
                        break;
                }
            }
        }

        // The rebuilt channels are clamped again and truncated to ints when the colour is packed.
        return Color.argb(colorValues[0], (int) clamp(v[0], 0, 255),
                (int) clamp(v[1], 0, 255),
                (int) clamp(v[2], 0, 255));
    }

    /**
     * Returns max above the range, min below it, and the value otherwise.
     */
    private static float clamp(float value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }
}
