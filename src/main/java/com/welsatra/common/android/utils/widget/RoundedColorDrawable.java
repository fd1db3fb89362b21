/*
 * A ColorDrawable that fills its bounds with a rounded rectangle. Its color lives in a ColorState
 * that holds a base color and an in-use color. setColor sets both, setAlpha rescales the base
 * alpha into the in-use color, and draw, getAlpha and getOpacity read the in-use one.
 * getConstantState hands out this drawable's live state, and drawables made from it copy both
 * colors.
 */
package com.welsatra.common.android.utils.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.welsatra.common.android.utils.util.GraphicUtils;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * background 를 rounded rectangle 로 표시하기위한 drawable
 */
public class RoundedColorDrawable extends ColorDrawable {
    // SUPPRESS CHECKSTYLE
    public static final LogObject LOG = new LogObject("njapp");

    /**
     * Converted from dips to pixels once, when the class loads.
     */
    static final float DEFAULT_ROUNDNESS = GraphicUtils.dipsToPixels(6.67f);

    private final Paint mPaint = new Paint();

    private float roundness = DEFAULT_ROUNDNESS;

    /**
     * roundness is not part of this state, so drawables built from it start at DEFAULT_ROUNDNESS.
     */
    static final class ColorState extends Drawable.ConstantState {
        int mBaseColor;
        int mUseColor;
        int mChangingConfigurations;

        /**
         * A null copy leaves both colors 0, fully transparent.
         */
        ColorState(ColorState copy) {
            if (copy != null) {
                mBaseColor = copy.mBaseColor;
                mUseColor = copy.mUseColor;
            }
        }

        @Override
        public Drawable newDrawable() {
            return new RoundedColorDrawable(this);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return newDrawable();
        }

        @Override
        public int getChangingConfigurations() {
            return mChangingConfigurations;
        }
    }

    private ColorState mState;

    private RoundedColorDrawable(ColorState state) {
        mState = new ColorState(state);
    }

    public RoundedColorDrawable() {
        this((ColorState) null);
    }

    public RoundedColorDrawable(int color) {
        this((ColorState) null);
        setColor(color);
    }

    public RoundedColorDrawable(int color, float roundness) {
        this((ColorState) null);
        setColor(color);
        setRoundness(roundness);
        
        if (AppConfig.isDebug()) {
            LOG.info("RoundedColorDrawable  : " + roundness);
        }        
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | mState.mChangingConfigurations;
    }

    @Override
    public void draw(Canvas canvas) {
        int color = mState.mUseColor;
        // A zero alpha byte skips drawing entirely.
        if ((color >>> 24) != 0) {
            mPaint.setColor(color);
            RectF rect = new RectF(getBounds());
            canvas.drawRoundRect(rect, roundness, roundness, mPaint);
        }
    }

    public void setRoundness(float roundness) {
        this.roundness = roundness;
    }

    @Override
    public int getColor() {
        return mState.mUseColor;
    }

    @Override
    public void setAlpha(int alpha) {
        int baseAlpha = mState.mBaseColor >>> 24;
        int useAlpha = baseAlpha;
        // alpha + (alpha >> 7) maps 0..255 onto 0..256 so the shift by 8 keeps full alpha: base
        // 255 with alpha 255 gives 255 * 256 >> 8 = 255, and alpha 128 gives 255 * 129 >> 8 = 128.
        int difAlpha = (alpha >> 7) + alpha;
        useAlpha = useAlpha * difAlpha >> 8;
        // Keeps the base color's RGB and puts the scaled alpha in the top byte.
        int useColor = (mState.mBaseColor << 8 >>> 8) | (useAlpha << 24);
        if (useColor != mState.mUseColor) {
            mState.mUseColor = useColor;
            invalidateSelf();
        }
    }

    @Override
    public void setColor(int color) {
        // Both colors are reset, so any alpha applied through setAlpha is dropped.
        if (mState.mBaseColor != color || mState.mUseColor != color) {
            invalidateSelf();
            mState.mUseColor = mState.mBaseColor = color;
        }
    }

    @Override
    public int getAlpha() {
        return mState.mUseColor >>> 24;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Returns the PixelFormat OPAQUE, TRANSPARENT and TRANSLUCENT values for alpha 255, alpha
        // 0 and any other alpha.
        switch (mState.mUseColor >>> 24) {
            case 255:
                return -1;
            case 0:
                return -2;
            default:
                return -3;
        }
    }

    @Override
    public ConstantState getConstantState() {
        // Records the current changing configurations on the shared state before returning it.
        mState.mChangingConfigurations = getChangingConfigurations();
        return mState;
    }
}
