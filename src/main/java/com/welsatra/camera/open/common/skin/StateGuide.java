/*
 * Holds one set of per-state colours and alphas (normal, pressed, selected, selected-pressed,
 * disabled) and applies them to a drawable. The nested Builder fills these fields, and its setters
 * cascade into related states, so the order of calls decides the result. build either tints the
 * drawable once with the normal colour, or gives it to a StateDrawable that later calls
 * onStateChanged, which passes the choice among the fields to the StateDrawableType strategy. Each
 * StateDrawable built here receives this same instance, so changing its public fields changes
 * every one of them.
 */
package com.welsatra.camera.open.common.skin;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

/**
 * 단계별 색의 기본
 */
public class StateGuide {
    /**
     * These alpha constants are converted once, at class load, from the scale the setters take
     * (100, 50, 30). Every alpha field below holds the converted value, not the raw argument.
     */
    static final int ALPHA_100 = SkinHelper.getAlpha255FromAlpha100(100);
    static final int ALPHA_50 = SkinHelper.getAlpha255FromAlpha100(50);
    static final int ALPHA_30 = SkinHelper.getAlpha255FromAlpha100(30);

    public static final int DISABLED_ALPHA = ALPHA_30;
    public static final int NORMAL_ALPHA = ALPHA_100;
    public static final int PRESSED_ALPHA = ALPHA_50;

    public StateDrawableType stateDrawableType = StateDrawableType.COLOR;

    public int normal;
    public int selected;
    public int selectedPressed;
    public int disabled;
    public int pressed;

    public int normalAlpha = ALPHA_100;
    public int selectedAlpha = ALPHA_100;
    public int pressedAlpha = ALPHA_50;
    public int selectedPressedAlpha = ALPHA_50;
    public int disabledAlpha = ALPHA_30;

    public static class Builder {
        StateGuide guide;

        public Builder() {
            guide = new StateGuide();
        }

        Builder setStateDrawableType(StateDrawableType type) {
            guide.stateDrawableType = type;
            return this;
        }

        /**
         * Copies the colour into all five state slots. It must therefore come before setPressed,
         * setSelected or setDisabled, or it overwrites them.
         */
        Builder setNormal(int normal) {
            guide.normal = normal;
            guide.pressed = normal;
            guide.disabled = normal;
            guide.selected = normal;
            guide.selectedPressed = normal;
            return this;
        }

        /**
         * Both pressed alphas become half the argument by integer division, so 95 gives 47 before
         * conversion. A later setPressedAlpha replaces that value.
         */
        Builder setNormalAlpha(int normalAlpha) {
            guide.normalAlpha = guide.selectedAlpha = guide.disabledAlpha = SkinHelper.getAlpha255FromAlpha100(normalAlpha);
            setPressedAlpha(normalAlpha / 2);
            return this;
        }

        /**
         * Also resets both pressed alphas to full, so a setPressedAlpha meant to dim the pressed
         * state must be called after this.
         */
        Builder setPressed(int pressed) {
            guide.pressed = pressed;
            guide.selectedPressed = pressed;
            setPressedAlpha(100);
            return this;
        }

        Builder setPressedAlpha(int pressedAlpha) {
            guide.pressedAlpha = guide.selectedPressedAlpha = SkinHelper.getAlpha255FromAlpha100(pressedAlpha);
            return this;
        }

        Builder setDisabled(int disabled) {
            guide.disabled = disabled;
            return this;
        }

        Builder setDisabledAlpha(int disabledAlpha) {
            guide.disabledAlpha = SkinHelper.getAlpha255FromAlpha100(disabledAlpha);
            return this;
        }

        Builder setSelected(int selected) {
            guide.selected = selected;
            guide.selectedPressed = selected;
            return this;
        }

        Builder setSelectedAlpha(int selectedAlpha) {
            guide.selectedAlpha = SkinHelper.getAlpha255FromAlpha100(selectedAlpha);
            setSelectedPressedAlpha(selectedAlpha / 2);
            return this;
        }

        Builder setSelectedPressed(int selectedPressed) {
            guide.selectedPressed = selectedPressed;
            return this;
        }

        Builder setSelectedPressedAlpha(int selectedPressedAlpha) {
            guide.selectedPressedAlpha = SkinHelper.getAlpha255FromAlpha100(selectedPressedAlpha);
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        StateGuide build() {
            return guide;
        }
    }

    /**
     * The checks run in this order. The stateless tint comes first. Next, an existing
     * RippleDrawable is returned as is when rippleFlag is set on API 21+. Then an existing
     * StateDrawable is re-pointed to this guide without any new ripple wrapping. Everything else
     * gets a new StateDrawable.
     */
    public Drawable build(Drawable drawable, Option option) {
        if (option.stateless) {
            return buildStateless(drawable, option);
        }

        if (option.rippleFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof RippleDrawable) {
                return drawable;
            }
        }

        if (drawable instanceof StateDrawable) {
            ((StateDrawable) drawable).setStateGuide(this);
            return drawable;
        }

        Drawable newDrawable = new StateDrawable(drawable, this, option.deepCopyFlag);
        return option.rippleFlag ? SkinHelper.getRippleDrawable(newDrawable) : newDrawable;
    }

    private Drawable buildStateless(Drawable drawable, Option option) {
        if (option.deepCopyFlag) {
            // newDrawable plus mutate gives a separate instance, so the colour filter does not
            // reach other users of the same constant state.
            drawable = drawable.getConstantState().newDrawable().mutate();
        }
        // Only normal and normalAlpha matter here. The mask ANDs normalAlpha into the colour's
        // alpha byte and keeps the RGB bytes, so colour 0xFF112233 with normalAlpha 0x80 gives
        // 0x80112233. SRC_IN paints that colour wherever the drawable is opaque.
        drawable.setColorFilter(SkinHelper.getColorFromAttr(normal) & ((normalAlpha << 24) | 0xFFFFFF), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public void onStateChanged(StateDrawable drawable, boolean enabled, boolean pressed, boolean selected) {
        stateDrawableType.onStateChanged(this, drawable, enabled, pressed, selected);
    }
}
