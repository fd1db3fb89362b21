/*
 * An ImageView implementing Rotatable that hands orientation changes and drawing to a
 * RotatableImageViewHelper built on itself. It can also add one extra drawable state value, chosen
 * through setStateIdx.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned to the current orientation.
 */
public class RotatableImageView extends ImageView implements Rotatable {
    private final RotatableImageViewHelper helper = new RotatableImageViewHelper(this);
    private int stateIdx = 0;

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        helper.setOrientation(orientation, animation);
    }

    /**
     * Adds stateIdx as an extra drawable state (as RotatableButton does); 0 or less adds none.
     */
    public void setStateIdx(int stateIdx) {
        // Skipping an unchanged value avoids a needless drawable state refresh.
        if (this.stateIdx == stateIdx) {
            return;
        }
        this.stateIdx = stateIdx;
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot is always reserved for the extra state, even when none is merged, so
        // mergeDrawableStates has room whenever stateIdx is positive.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (stateIdx > 0) {
            mergeDrawableStates(drawableState, new int[] { stateIdx });
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called here; all image drawing goes through the helper.
        helper.onDraw(canvas);
    }
}
