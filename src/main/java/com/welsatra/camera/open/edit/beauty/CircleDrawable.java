/*
 * Draws a brush preview: a white circle over a blurred shadow, with an optional brush icon centred
 * inside it that can be rotated to an angle. setBrushDrawable chooses a filled disc when there is
 * no brush or a stroked ring around the brush, and stores the alpha ranges. setRadiusAndStrength
 * then sets the radius and interpolates the alphas inside those ranges. draw uses that state. The
 * intrinsic size grows with the radius plus padding, so the stroke and shadow fit.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
    
    private Drawable      brushDrawable;
    private boolean       isDirectional;

    private int           minBrushAlpha;
    private int           maxBrushAlpha;
    private int           minCircleAlpha;
    private int           maxCircleAlpha;

    private float         radius;
    private float         degrees;

    private final float   padding;
    private final Paint   circleShadowPaint;
    private final Paint   circlePaint;

    public CircleDrawable(Context context) {

        float density = context.getResources().getDisplayMetrics().density;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 3.5 dp converted to pixels; for example, a density of 2 gives 7 px.
        circlePaint.setStrokeWidth(3.5f * density);
        circlePaint.setColor(Color.WHITE);

        circleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleShadowPaint.setStrokeWidth(circlePaint.getStrokeWidth());
        // OUTER blurs only outside the shape's edge, with a blur radius equal to the stroke width.
        circleShadowPaint.setMaskFilter(new BlurMaskFilter(circleShadowPaint.getStrokeWidth(), BlurMaskFilter.Blur.OUTER));
        circleShadowPaint.setColor(0x4C2B2B26);

        // Leaves room for half the stroke plus the blur. For example, at density 2: 3.5 + 7 * 2 =
        // 17.5 px on each side.
        padding = circlePaint.getStrokeWidth() / 2f + (circleShadowPaint.getStrokeWidth() * 2f);
    }
    
    /**
     * Call this before setRadiusAndStrength, which reads the alpha ranges stored here; left unset,
     * they are all 0 and the circle is drawn fully transparent.
     */
    public void setBrushDrawable(Context context, int brushDrawableId, boolean isDirectional, int minCircleAlpha, int maxCircleAlpha, int minBrushAlpha, int maxBrushAlpha) {
        if (brushDrawableId == 0) {
            brushDrawable = null;
            circleShadowPaint.setStyle(Paint.Style.FILL);
            circlePaint.setStyle(Paint.Style.FILL);
        } else {
            brushDrawable = context.getResources().getDrawable(brushDrawableId);
            circleShadowPaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStyle(Paint.Style.STROKE);
        }

        this.isDirectional = isDirectional;
        
        this.minCircleAlpha = minCircleAlpha;
        this.maxCircleAlpha = maxCircleAlpha;
        
        this.minBrushAlpha = minBrushAlpha;
        this.maxBrushAlpha = maxBrushAlpha;
    }
    
    public void setRadiusAndStrength(float radius, float strength) {

        this.radius = radius;

        // Linear interpolation truncated to an int. For example, min 50, max 250 and strength 0.5
        // give 100 + 50 = 150.
        circlePaint.setAlpha((int) ((maxCircleAlpha - minCircleAlpha) * strength) + minCircleAlpha);

        if (brushDrawable != null) {
            // Centres the brush in the circle's local coordinates, which run from 0 to 2 * radius.
            // For example, radius 40 and a 24x24 brush give bounds from 28 to 52 on both axes.
            int l = (int) (radius - (brushDrawable.getIntrinsicWidth() / 2));
            int t = (int) (radius - (brushDrawable.getIntrinsicHeight() / 2));
            int r = l + brushDrawable.getIntrinsicWidth();
            int b = t + brushDrawable.getIntrinsicHeight();

            brushDrawable.setBounds(l, t, r, b);
            
            brushDrawable.setAlpha((int) ((maxBrushAlpha - minBrushAlpha) * strength) + minBrushAlpha);
        }
    }

    public boolean isDirectional() {
        return isDirectional;
    }
    
    public void setAngle(float degrees) {
        this.degrees = degrees;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        canvas.save();
        // Shifts the origin by the padding, so the circle at (radius, radius) keeps its stroke and
        // shadow inside the bounds.
        canvas.translate(bounds.left + padding, bounds.top + padding);

        canvas.drawCircle(radius, radius, radius, circleShadowPaint);
        canvas.drawCircle(radius, radius, radius, circlePaint);
        // The brush is drawn only when its width plus the stroke is less than the diameter. For
        // example, a 24 px brush with a 7 px stroke needs a radius above 15.5.
        if (brushDrawable != null && brushDrawable.getIntrinsicWidth() + circlePaint.getStrokeWidth() < radius * 2) {
            if (isDirectional) {
                // Rotates about the circle's centre; canvas.restore() undoes the rotation along
                // with the translation.
                canvas.rotate(degrees, radius, radius);
            }
            brushDrawable.draw(canvas);
        }
        canvas.restore();
    }
    
    /**
     * Returns the circle paint's alpha, not the alpha set on the brush drawable.
     */
    public int getBrushAlpha() {
        return circlePaint.getAlpha();
    }
    
    public int getBrushColor() {
        return circlePaint.getColor();
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects only the circle, not the shadow or the brush, and the next setRadiusAndStrength
        // overwrites it.
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        circlePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The diameter plus padding on both sides, rounded up. For example, radius 40 and padding
        // 17.5 give ceil(115) = 115.
        return (int) Math.ceil((radius + padding) * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil((radius + padding) * 2);
    }
}
