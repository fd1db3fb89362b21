/*
 * Draws an ImageView's content behind a horizontal wipe mask for 500 ms each time it becomes
 * visible, but only when animation is enabled. Drawing goes into an offscreen layer: a DST_IN
 * rectangle keeps the image only under a sliding rectangle, and a CLEAR rectangle just to its
 * right erases what lies beyond. onSizeChanged supplies the mask extent, onVisibilityChanged sets
 * the start time, and onDraw keeps invalidating itself until the interval ends.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.naver.android.commons.lang.LogObject;

public class AlphaAnimatableImageView extends ImageView {
    private static final LogObject LOG = new LogObject("Rainbow");
    private boolean animatable;
    static final int INTERVAL = 500;
    
    public AlphaAnimatableImageView(Context context) {
        super(context);
        init();
    }

    public AlphaAnimatableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlphaAnimatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        alphaPaint.setStyle(Paint.Style.FILL);
        alphaPaint.setColor(Color.BLUE);
        alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    long animationStartTime;
    boolean animationStarted;
    private Paint alphaPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint clearPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    
    static final float CHECK_MID = (float) 0.36;
    Rect rect = new Rect();
    RectF rectForDraw = new RectF();
    
    @Override
    protected void onDraw(Canvas canvas) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        long startTime = animationStartTime;
        // Outside the window from animationStartTime to animationStartTime + INTERVAL, or when
        // disabled, the image draws normally and no further frames are requested.
        if (!animatable || now < startTime || now > startTime + INTERVAL) {
            super.onDraw(canvas);
            return;
        }
        
        // The blend modes below act only on this layer's pixels, so the mask shapes the image
        // without erasing what the parent drew underneath.
        int saveLayerId = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        
        float tick = (float) (now - animationStartTime) / (float) INTERVAL;
        
        // The offset shifts the mask left by the fraction of the width not yet revealed. Example:
        // width 200 at tick 0.3 gives interpolation 0.18 and offset 164, so the kept rectangle
        // spans -164..36 and the cleared one spans 36..236.
        float offset = (1 - getInterpolation(tick)) * rect.width();
        
        rectForDraw.set(rect.left - offset, rect.top, rect.right - offset, rect.bottom);
        canvas.drawRect(rectForDraw, alphaPaint);
        rectForDraw.set(rectForDraw.left + rectForDraw.width(), rectForDraw.top, rectForDraw.right + rectForDraw.width(), rectForDraw.bottom);
        canvas.drawRect(rectForDraw, clearPaint);
        canvas.restoreToCount(saveLayerId);

        // Requests the next frame; once the interval is over, the early return ends the loop.
        invalidate();
    }

    /**
     * Maps linear progress from 0 to 1 onto a reveal fraction: nothing for the first 20%, a linear
     * rise to CHECK_MID by 40% (1.8 × 0.2 = 0.36), a hold until 70%, then a quadratic ease that
     * reaches 1 at tick 1.
     */
    private float getInterpolation(float tick) {
        if (tick < 0.2F) {
            return 0;
        } else if (tick < 0.4F) {
            return 1.8000001F * (tick - 0.2F);
        } else if (tick < 0.7F) {
            return CHECK_MID;
        } else {
           return CHECK_MID + (float) Math.pow((tick - 0.7F) / 0.3F, 2) * (1 - CHECK_MID);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // rect is the full extent of the mask; before the first size change it is empty, so the
        // offset is zero.
        rect.set(0, 0, w, h);
    }
    
    private void start() {
        animationStarted = true;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        invalidate();
    }
    
    private void clear() {
        animationStarted = false;
        invalidate();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible resets the start time, so the reveal replays each time the view is
        // shown.
        if (visibility == View.VISIBLE) {
            start();
        } else {
            clear();
        }
    }

    /**
     * This only gates onDraw; it does not reset the start time.
     */
    public void setAnimatable(boolean animatable) {
        this.animatable = animatable;
    }

    
}
