/*
 * Restyles a group of rotatable buttons by whether the menu behind them is see-through. Drawables
 * are captured once in the constructor and restored at the start of each update, after which every
 * button gets a glow flag and a matching style.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.widget.RotatableImageButton;

public class SkinSelectorForGlow {
    private RotatableImageButton[] btns;
    private Drawable[] drawables;

    public enum ViewPosition {
        TOP_MENU,
        BOTTOM_MENU
    }

    public SkinSelectorForGlow(RotatableImageButton... btns) {
        this.btns = btns;
        this.drawables = SkinHelper.getDrawables(btns);
    }

    public void update(TakeCtrl ctrl, ViewPosition position) {
        SkinHelper.setDrawables(this.btns, this.drawables);
        for (RotatableImageButton btn : this.btns) {
            updateSkin(btn, ctrl, position);
        }
    }

    /**
     * The menu layout type decides transparency from the effective aspect ratio and whether the
     * buttons sit in the top or bottom menu; transparent gives the glowing alpha style, opaque the
     * FG02_01 style without glow.
     */
    private void updateSkin(RotatableImageButton btn, TakeCtrl ctrl, ViewPosition position) {
        if (ctrl.composer.menuLayoutType.isBgTransparent(ctrl.tm.getEffAspectRatioType(), position)) {
            btn.setGlowFlag(true);
            ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEEPCOPY, btn);
            return;
        }
        btn.setGlowFlag(false);
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEEPCOPY, btn);
    }
}
