/*
 * A LinearLayout that will not turn pressed while its parent view is already pressed, so a press
 * shown on the parent is not repeated on this layout.
 */
package com.welsatra.camera.open.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DontPressWithParentLinearLayout extends LinearLayout {
    public DontPressWithParentLinearLayout(Context context) {
        super(context);
    }

    public DontPressWithParentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // If the parent is already pressed, don't set pressed state.
        if (pressed && getParent() instanceof View && ((View) (getParent())).isPressed()) {
            return;
        }

        // Unpressing (false) always gets here, so the layout cannot stay stuck in the pressed
        // state.
        super.setPressed(pressed);
    }
}
