/*
 * An ImageButton whose image is drawn rotated by a RotatableImageViewHelper, and which can add two
 * extra drawable states: a state attribute given as stateIdx and R.attr.state_glow. Each setter
 * refreshes the drawable state only when its value changes, and onCreateDrawableState merges the
 * active ones.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.welsatra.camera.open.R;

public class RotatableImageButton extends ImageButton implements Rotatable {
    RotatableImageViewHelper rotatableHelper = new RotatableImageViewHelper(this);
    private int stateIdx = 0;
    private boolean glowFlag;
    
    public RotatableImageButton(Context context) {
        super(context);
    }

    public RotatableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOrientation(int orientation, boolean animation) {
        rotatableHelper.setOrientation(orientation, animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the helper's rotated drawing takes the place of
        // ImageView's own image drawing.
        rotatableHelper.onDraw(canvas);
    }

    public void setStateIdx(int idx) {
        // SUPPRESS CHECKSTYLE
        if (stateIdx == idx) {
        // SUPPRESS CHECKSTYLE
            return;
        }
        stateIdx = idx;
        refreshDrawableState();
    }

    public void setGlowFlag(boolean glowFlag) {
        // SUPPRESS CHECKSTYLE
        if (this.glowFlag == glowFlag) {
        // SUPPRESS CHECKSTYLE
            return;
        }
        this.glowFlag = glowFlag;
        refreshDrawableState();
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved, one for each state this class may merge.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        
        // stateIdx itself is merged as a state attribute id; zero or below adds nothing.
        if (stateIdx > 0) {
            int[] stateAdd = {stateIdx};
            mergeDrawableStates(drawableState, stateAdd);
        }
        if (glowFlag) {
            int[] stateAdd = {R.attr.state_glow};
            mergeDrawableStates(drawableState, stateAdd);
        }
        
        return drawableState;
    }
}
