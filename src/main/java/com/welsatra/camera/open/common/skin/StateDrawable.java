/*
 * Wraps a single drawable in a LayerDrawable, tracks its selected, pressed and enabled flags from
 * the drawable state, and passes each change to a StateGuide that restyles it. The guide is called
 * once from the constructor, with all flags false, before any real state arrives. It is called
 * again on every state change and whenever a different guide is set.
 */
package com.welsatra.camera.open.common.skin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class StateDrawable extends LayerDrawable {

    private StateGuide stateGuide;

    boolean selected;
    boolean pressed;
    boolean enabled;

    /**
     * The guide runs at once with every flag false, so the drawable starts in its not-enabled look
     * until a view supplies its state.
     */
    public StateDrawable(Drawable bg, StateGuide stateGuide, boolean isDeepCopy) {
        super(buildDrawables(bg, isDeepCopy));
        this.stateGuide = stateGuide;
        stateGuide.onStateChanged(this, false, false, false);
    }

    /**
     * Setting the same guide again does nothing; a new guide is applied right away with the last
     * known flags.
     */
    public void setStateGuide(StateGuide stateGuide) {
        if (this.stateGuide == stateGuide) {
            return;
        }
        this.stateGuide = stateGuide;
        invalidate();
    }

    private static Drawable[] buildDrawables(Drawable drawable, boolean isDeepCopy) {
        if (!isDeepCopy) {
            return new Drawable[] { drawable };
        } else {
            // mutate() is applied to the copy so the tint on the new drawable is not shared
            // through the cached constant state.
            return new Drawable[] { drawable.getConstantState().newDrawable().mutate() };
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // All flags are cleared first so that a state dropped from the set turns its flag off.
        selected = false;
        pressed = false;
        enabled = false;
        for (int s : getState()) {
            switch (s) {
                case android.R.attr.state_selected:
                // A checked state counts the same as selected.
                case android.R.attr.state_checked:
                    selected = true;
                    break;
                case android.R.attr.state_pressed:
                    pressed = true;
                    break;
                case android.R.attr.state_enabled:
                    enabled = true;
                    break;
            }
        }
        invalidate();
        return super.onStateChange(state);
    }

    private void invalidate() {
        stateGuide.onStateChanged(this, selected, pressed, enabled);
    }

    /**
     * Returning true makes views push their state into this drawable.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
}
