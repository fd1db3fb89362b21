/*
 * Restyles a fixed set of rotatable buttons on the shooting screen. The constructor captures the
 * buttons' current drawables through SkinHelper, and update restores them before restyling each
 * button, so every pass starts from the same originals. The static helpers choose a glow flag and
 * a StyleGuide style and can also be applied to single buttons.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.widget.RotatableImageButton;

public class SkinForRotatable {
    private RotatableImageButton[] btns;
    private Drawable[] drawables;

    public SkinForRotatable(RotatableImageButton... btns) {
        this.btns = btns;
        this.drawables = SkinHelper.getDrawables(btns);
    }

    /**
     * A selected button, or any button while the section guide reports a shutter shade, loses its
     * glow and gets a selectable style, the shade style taking precedence; otherwise it glows with
     * the plain alpha style.
     */
    public static void updateSkin(RotatableImageButton btn, TakeCtrl ctrl) {
        boolean isShutterShade = ctrl.sectionGuide.ctrl.hasShutterShade();
        if (btn.isSelected() || isShutterShade) {
            btn.setGlowFlag(false);
            ResType.IMAGE.apply(isShutterShade ? StyleGuide.SELECTABLE_FG_P2 : StyleGuide.YELLOW_SELECTABLE_FG, Option.DEEPCOPY, btn);
            return;
        }
        btn.setGlowFlag(true);
        ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEEPCOPY, btn);
    }

    /**
     * flag true gives the glowing alpha style, false the non-glowing FG02_01 style.
     */
    public static void updateSkinForNonSelectable(RotatableImageButton btn, boolean flag) {
        if (flag) {
            btn.setGlowFlag(true);
            ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEEPCOPY, btn);
            return;
        }
        btn.setGlowFlag(false);
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEEPCOPY, btn);
    }

    public void update(TakeCtrl ctrl) {
        SkinHelper.setDrawables(this.btns, this.drawables);
        for (RotatableImageButton btn : this.btns) {
            updateSkin(btn, ctrl);
        }
    }
}
