/*
 * Holds two ways of restyling a StateDrawable from its selected, pressed and enabled flags. COLOR
 * picks a theme color attribute and alpha from the StateGuide and tints the drawable. ALPHA reads
 * the same StateGuide fields as plain alpha values.
 */
package com.welsatra.camera.open.common.skin;

import android.graphics.PorterDuff;

public enum StateDrawableType {
    COLOR {
        @Override
        public void onStateChanged(StateGuide build, StateDrawable drawable, boolean selected,
                boolean pressed, boolean enabled) {
            // Being disabled overrides everything; otherwise the order of precedence is
            // selected-and-pressed, then selected, then pressed, then normal. For example, enabled
            // and selected but not pressed uses the selected attribute with selectedAlpha.
            int attrID = build.normal;
            int alpha = build.normalAlpha;
            if (!enabled) {
                alpha = build.disabledAlpha;
                attrID = build.disabled;
            } else {
                if (selected && pressed) {
                    attrID = build.selectedPressed;
                    alpha = build.selectedPressedAlpha;
                } else if (selected) {
                    attrID = build.selected;
                    alpha = build.selectedAlpha;
                } else if (pressed) {
                    attrID = build.pressed;
                    alpha = build.pressedAlpha;
                }
            }
            // SRC_IN replaces the drawable's color with the resolved color while keeping its
            // shape.
            drawable.setColorFilter(SkinHelper.getColorFromAttrAndAlpha(attrID, alpha),
                    PorterDuff.Mode.SRC_IN);
        }
    },
    ALPHA {
        @Override
        public void onStateChanged(StateGuide build, StateDrawable drawable, boolean selected,
                boolean pressed, boolean enabled) {
            // This branch reads the normal, disabled, selected and pressed fields as alpha levels,
            // not as attribute ids; the alpha fields are unused here.
            int alpha = build.normal;
            if (!enabled) {
                alpha = build.disabled;
            } else {
                if (selected && pressed) {
                    alpha = build.selectedPressed;
                } else if (selected) {
                    alpha = build.selected;
                } else if (pressed) {
                    alpha = build.pressed;
                }
            }
            // Drawable.setAlpha takes 0 to 255, so the guide's values for this type must fall in
            // that range.
            drawable.setAlpha(alpha);
        }
    };

    public abstract void onStateChanged(StateGuide build, StateDrawable drawable, boolean selected,
            boolean pressed, boolean enabled);
}
