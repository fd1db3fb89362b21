/*
 * Builds the Paint used to fill with a chosen style; each style also carries a thumbnail resource
 * id and a string given at construction. Every getPaint implementation calls replace on the
 * BitmapReplacable exactly once: with the scaled tile for PatternImageStyle and with null for the
 * others. NoPatternStyle and CropImageStyle return null instead of a Paint. ColorStyle returns a
 * solid anti-aliased color, and PatternImageStyle returns a paint whose shader repeats a resource
 * image.
 */
package com.welsatra.camera.open.common.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welsatra.camera.open.common.attribute.BitmapReplacable;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

public abstract class PatternStyle {
    public final int thumbResId;
    public final String nClickStr;
    /**
     * Callers must accept a null result, which two of the four subclasses return.
     */
    public abstract Paint getPaint(float origWidth, BitmapReplacable replacable);

    public PatternStyle(int thumbResId, String nClickStr) {
        this.thumbResId = thumbResId;
        this.nClickStr = nClickStr;
    }

    public static class NoPatternStyle extends PatternStyle {
        public NoPatternStyle(int thumbResId) {
            super(thumbResId, "");
        }

        public Paint getPaint(float origWidth, BitmapReplacable replacable) {
            replacable.replace(null);
            return null;
        }
    }

    public static class ColorStyle extends PatternStyle {
        public int color;

        public ColorStyle(int thumbResId, int color, String nClickStr) {
            super(thumbResId, nClickStr);
            this.color = color;
        }

        public Paint getPaint(float origWidth, BitmapReplacable replacable) {
            replacable.replace(null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            return paint;
        }
    }

    public static class PatternImageStyle extends PatternStyle {
        public int patternResId;

        public PatternImageStyle(int thumbResId, int patternResId, String nClickStr) {
            super(thumbResId, nClickStr);
            this.patternResId = patternResId;
        }

        public Paint getPaint(float origWidth, BitmapReplacable replacable) {
            Bitmap bitmap = BitmapFactoryEx.decodeResource(replacable.getContext().getResources(), patternResId);
            // origWidth goes to the scaling helper along with true, and the scaled result replaces
            // the decoded bitmap. The scaled bitmap is the one that both the replacable and the
            // shader receive.
            bitmap = BitmapEx.scaleGracefully(bitmap, origWidth, true);
            replacable.replace(bitmap);
            // REPEAT on both axes tiles the bitmap over any area the paint fills, so the scaled
            // image size sets the tile size.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(bitmapShader);
            paint.setStyle(Paint.Style.FILL);
            return paint;
        }
    }

    public static class CropImageStyle extends PatternStyle {
        public int patternResId;
        public float centerRatio;
        public CropImageStyle(int thumbResId, int patternResId, float centerRatio, String nClickStr) {
            super(thumbResId, nClickStr);
            this.patternResId = patternResId;
            this.centerRatio = centerRatio;
        }

        public Paint getPaint(float origWidth, final BitmapReplacable replacable) {
            // patternResId and centerRatio are kept on the object but are not read here, and this
            // style yields no Paint, like NoPatternStyle.
            replacable.replace(null);
            return null;
        }
    }
}
