/*
 * Names each reusable colour scheme for skinned drawables. Every constant except NULL builds one
 * StateGuide through a StateGuide.Builder chain when the enum class initialises, and build passes
 * a drawable and an Option to that guide. Builder setters cascade: setNormal fills every state,
 * setNormalAlpha halves the pressed alphas, and setPressed restores full pressed alpha. Because of
 * this, the order inside each chain decides the final values, as the traces below show. Each
 * constant owns a single StateGuide that every drawable styled with it shares. The static aliases
 * point at existing constants and add no guides of their own.
 */
package com.welsatra.camera.open.common.skin;

import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.R;

/**
 * Theme
 */
public enum StyleGuide {

    /**
     * The normal colour fills all five slots first. setSelected then replaces selected and
     * selected-pressed, so pressed and disabled keep the normal colour. Alphas stay at their
     * defaults.
     */
    SELECTABLE_FG(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_p1_01)),

    SELECTABLE_FG_P2(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_p2_01)),
    YELLOW_SELECTABLE_FG(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_cm01_06)),
    WHITE_WITH_YELLOW_SELECTABLE(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)
            .setSelected(R.attr.color_cm01_06)),
    SELECTABLE_FG_WHITE_P2(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)
            .setSelected(R.attr.color_p2_01)),
    /**
     * Only the selected alphas change: selected comes from 30 and selected-pressed from 15 (30 /
     * 2). Every state uses the normal colour.
     */
    SELECTABLE_DISABLED_FG(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelectedAlpha(30)),
    SIMPLE_FG(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)),
    /**
     * setPressedAlpha(100) and setDisabledAlpha(100) lift pressed, selected-pressed and disabled
     * to full alpha, so no state fades.
     */
    CM02_06_100(new StateGuide.Builder()
            .setNormal(R.attr.color_cm02_06)
            .setDisabled(R.attr.color_cm02_06)
            .setPressedAlpha(100)
            .setDisabledAlpha(100)),
    /**
     * Disabled takes a different colour but keeps the default disabled alpha, converted from 30.
     */
    CONFIRM_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)
            .setDisabled(R.attr.color_fg02_01)),
    NEXT_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)),
    CANCEL_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)),
    SELECTABLE_FG2(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_10)
            .setSelected(R.attr.color_fg02_01)),
    SELECTABLE_FG3(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_10)
            .setSelected(R.attr.color_fg02_02)),
    /**
     * setNormalAlpha(20) sets normal, selected and disabled from 20 and both pressed alphas from
     * 10. setSelectedAlpha(30) then moves selected to 30 and selected-pressed to 15, leaving
     * pressed at 10.
     */
    BRUSH_GNB_3_L0(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setNormalAlpha(20)
            .setSelected(R.attr.color_fg01_10)
            .setSelectedAlpha(30)),
    BRUSH_GNB_5_L0(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_05)
            .setSelected(R.attr.color_fg02_04)),
    SHOP_TAB_BG(new StateGuide.Builder()
            .setNormal(R.attr.color_line01_01)
            .setSelected(R.attr.color_fg05_01)),
    SHARE_TAB_TEXT(new StateGuide.Builder() /*공유 탭의 텍스트*/
            .setNormal(R.attr.color_fg05_01)
            .setSelected(R.attr.color_line01_01)),
    SHOP_DOWNLOAD_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)),
    DOWNLOAD_TEXT(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)),
    SELECTABLE_TEXT(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_bg01_01)),
    CAMERA_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)),
    /**
     * setPressed with the normal colour changes no colour, but it restores the pressed alphas to
     * 100. The following setPressedAlpha(70) then lowers them again, so the chain only tunes
     * alphas.
     */
    CAMERA_ICON(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setPressed(R.attr.color_bg01_01)
            .setPressedAlpha(70)
            .setDisabledAlpha(70)),
    FULL_SELECTABLE_FG(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)
            .setSelected(R.attr.color_p1_01)),
    /**
     * ALPHA-type entries put plain numbers rather than resource ids into the colour slots (204,
     * 128, StateGuide.DISABLED_ALPHA). They hand these to StateDrawableType.ALPHA through
     * onStateChanged. setPressed(128) also copies 128 into selected-pressed.
     */
    SIMPLE_ALL_ALPHA(new StateGuide.Builder()
            .setStateDrawableType(StateDrawableType.ALPHA)
            .setNormal(204)
            .setPressed(128)
            .setDisabled(StateGuide.DISABLED_ALPHA)),
    SIMPLE_ALPHA(new StateGuide.Builder()
            .setStateDrawableType(StateDrawableType.ALPHA)
            .setNormal(255)
            .setPressed(128)
            .setDisabled(StateGuide.DISABLED_ALPHA)),
    HOME_SHOP_BG_WITH_COLOR(new StateGuide.Builder()
            .setNormal(R.attr.color_home_shop_bg_with_color)),
    /**
     * setSelected(128) comes after setPressed(128), so selected and selected-pressed both end at
     * 128 while normal stays 255.
     */
    SIMPLE_SELECTED_ALPHA(new StateGuide.Builder()
            .setStateDrawableType(StateDrawableType.ALPHA)
            .setNormal(255)
            .setPressed(128)
            .setSelected(128)
            .setDisabled(StateGuide.DISABLED_ALPHA)),
    FRAME_CATEGORY(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_fg02_10)
            .setSelectedAlpha(50)),
    BRUSH_SELECTABLE(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_10)
            .setSelected(R.attr.color_fg02_01)),
    BEAUTY_FACE(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_05)
            .setSelected(R.attr.color_p1_01)),
    THUMB_SETTING(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setPressed(R.attr.color_p1_01)),
    /**
     * setPressedAlpha(100) keeps pressed at full alpha instead of the default, converted from 50.
     * Pressing therefore shows the same colour as normal.
     */
    SEEKBAR_BG_SETTING(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_03)
            .setPressedAlpha(100)),
    SEEKBAR_FG_SETTING(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setPressedAlpha(100)),
    SETTING_LABEL(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setPressedAlpha(100)),
    EDIT_ICON(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)),
    WEB_VIEW_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)),
    CHECKBOX(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_06)
            .setSelected(R.attr.color_p1_01)),
    RADIOBUTTON(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_03)
            .setSelected(R.attr.color_p1_01)),
    /**
     * Only selected and selected-pressed get a colour. Normal, pressed and disabled stay at the
     * int default 0.
     */
    ALBUM_CHECKBOX(new StateGuide.Builder()
            .setSelected(R.attr.color_bg01_01)),
    ALBUM_CHECKBOX_BG(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_10)
            .setSelected(R.attr.color_p1_01)),
    /**
     * This is the only entry whose normal id comes from R.color instead of R.attr. setPressed also
     * gives selected-pressed the pressed colour and sets both pressed alphas to full.
     */
    COLLAGE_TAP_BG(new StateGuide.Builder()
            .setNormal(R.color.transparent)
            .setPressed(R.attr.color_fg01_03)),
    /**
     * setSelectedAlpha(100) drops selected-pressed to 50. setPressedAlpha(100) then writes both
     * pressed alphas, so selected-pressed ends back at 100.
     */
    COLOR_TAB(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_03)
            .setSelected(R.attr.color_bg01_01)
            .setSelectedAlpha(100)
            .setPressedAlpha(100)),
    COLOR_TAB_TEXT(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_09)
            .setSelected(R.attr.color_fg02_01)),
    HOME_BUTTON_BG(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)
            .setPressedAlpha(50)),
    HOME_BUTTON_IMAGE(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setPressedAlpha(50)),
    BG01_01(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)),
    /**
     * setNormalAlpha(10) on its own sets normal, selected and disabled from 10, and pressed and
     * selected-pressed from 5.
     */
    BG01_01_10(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setNormalAlpha(10)),
    /**
     * The matching setPressedAlpha undoes the halving, so pressed is converted from 20, the same
     * as normal, instead of from 10.
     */
    BG01_10_20(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_10)
            .setNormalAlpha(20)
            .setPressedAlpha(20)),
    BG01_10_40(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_10)
            .setNormalAlpha(40)
            .setPressedAlpha(40)),
    BG01_01_70(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setNormalAlpha(70)),
    /**
     * setPressedAlpha(40) repeats the half that setNormalAlpha(80) already gives, so pressed comes
     * from 40 either way.
     */
    BG01_01_80(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setNormalAlpha(80)
            .setPressedAlpha(40)),
    BG01_01_90(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setNormalAlpha(90)
            .setPressedAlpha(90)),
    BG01_01_95(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setNormalAlpha(95)
            .setPressedAlpha(95)),
    BG01_01_100(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setPressedAlpha(100)),
    /**
     * setNormalAlpha(95) sets normal, selected and disabled from 95, and setPressedAlpha(95) sets
     * both pressed alphas. setSelected changes only colours. setSelectedAlpha(90) then sets
     * selected from 90 and selected-pressed from 45. As a result, pressing a selected view dims
     * it, while pressing an unselected one does not.
     */
    BG01_01_95_AND_P1_01_90(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setNormalAlpha(95)
            .setPressedAlpha(95)
            .setSelected(R.attr.color_p1_01)
            .setSelectedAlpha(90)),
    BG01_02(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_02)
            .setPressedAlpha(100)),
    BG01_02_90(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_02)
            .setNormalAlpha(90)
            .setPressedAlpha(90)),
    BG01_03(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_03)),
    BG01_03_90(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_03)
            .setNormalAlpha(90)
            .setPressedAlpha(90)),
    BG01_04(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_04)),
    BG01_04_80(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_04)
            .setNormalAlpha(80)),
    /**
     * Normal stays at 100 and pressed at 50, the same as BG01_04. The difference is that
     * setNormalAlpha(100) also lifts disabled from the default 30 to 100.
     */
    BG01_04_100(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_04)
            .setNormalAlpha(100)),
    BG01_05(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_05)),
    BG01_05_50(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_05)
            .setNormalAlpha(50)
            .setPressedAlpha(50)),
    BG01_05_100(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_05)
            .setPressedAlpha(100)),
    BG01_06(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_06)),
    BG01_07(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_07)),
    CM02_01(new StateGuide.Builder()
            .setNormal(R.attr.color_cm02_01)),
    CM02_07(new StateGuide.Builder()
            .setNormal(R.attr.color_cm02_07)),
    FG01_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)),
    FG01_01_AND_P1_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)
            .setSelected(R.attr.color_p1_01)),
    FG01_01_50(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)
            .setNormalAlpha(50)),
    FG01_02(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_02)),
    FG01_03(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_03)),
    FG01_04(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_04)),
    FG01_05(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_05)),
    FG01_05_AND_FG01_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_05)
            .setSelected(R.attr.color_fg01_01)),
    FG01_10(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)),
    FG01_10_8(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setNormalAlpha(8)),
    FG01_10_20(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setNormalAlpha(20)
            .setPressedAlpha(20)),
    FG01_10_50(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setNormalAlpha(50)
            .setPressedAlpha(50)),
    FG01_10_70(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setNormalAlpha(70)
            .setPressedAlpha(70)),
    /**
     * setNormalAlpha(80) sets pressed from 40, then setPressedAlpha(50) replaces it, so pressed is
     * less faded here than in BG01_01_80.
     */
    FG01_10_80(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_10)
            .setNormalAlpha(80)
            .setPressedAlpha(50)),
    FG02_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)),
    FG02_01_20(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setNormalAlpha(20)),
    /**
     * setSelected runs before setNormalAlpha(30), yet the selected colour survives because alpha
     * setters touch no colours. The selected alpha also becomes 30, since setNormalAlpha writes it
     * too.
     */
    FG02_01_30_AND_P1_01_30(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_p1_01)
            .setNormalAlpha(30)),
    FG02_01_35(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setNormalAlpha(35)),
    FG02_01_55(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setNormalAlpha(55)),
    FG02_01_60(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setNormalAlpha(60)),
    FG02_01_75(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setNormalAlpha(75)),
    FG02_01_100(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setPressedAlpha(100)),
    FG02_01_AND_FG01_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_fg01_01)),
    FG02_01_AND_P1_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setSelected(R.attr.color_p1_01)
            .setPressedAlpha(100)),
    FG02_02(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_02)),
    FG02_02_80(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_02)
            .setNormalAlpha(80)),
    FG02_03(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_03)),
    SHOP_TEXT(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_06)
            .setPressedAlpha(50)
            .setSelected(R.attr.color_fg02_01)),
    FG02_04(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_04)),
    FG02_05(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_05)),
    SEEKBAR_THUMB_WHEN_DARK(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_01)
            .setPressedAlpha(100)
            .setDisabledAlpha(100)),
    SEEKBAR_THUMB_WHEN_BRIGHT(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_01)
            .setPressedAlpha(100)
            .setDisabledAlpha(100)),
    FG02_07(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_07)),
    FG02_09(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_09)),
    FG02_10(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_10)),
    FG02_10_25(new StateGuide.Builder()
            .setNormal(R.attr.color_fg02_10)
            .setNormalAlpha(25)
            .setPressedAlpha(25)),
    P1_01(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)),
    SEND_TO_LINE(new StateGuide.Builder()
            .setNormal(R.attr.color_line_icon)),
    P1_01_20(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setNormalAlpha(20)
            .setPressedAlpha(20)),
    P1_01_30(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setNormalAlpha(30)
            .setPressedAlpha(30)),
    P1_01_100(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setPressedAlpha(100)),
    P2_01_100(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)
            .setPressedAlpha(100)),
    P1_06(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_06)),
    HIGHLIGHT_PROGRESS(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setPressedAlpha(100)
            .setDisabledAlpha(100)),
    HIGHLIGHT_BG(new StateGuide.Builder()
            .setNormal(R.attr.color_bg01_05)
            .setPressedAlpha(100)
            .setDisabledAlpha(100)),
    P2_01(new StateGuide.Builder()
            .setNormal(R.attr.color_p2_01)),
    FG04_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg04_01)),
    FG04_02(new StateGuide.Builder()
            .setNormal(R.attr.color_fg04_02)),
    FG04_09(new StateGuide.Builder()
            .setNormal(R.attr.color_fg04_09)),
    FG04_10(new StateGuide.Builder()
            .setNormal(R.attr.color_fg04_10)),
    FG05_01(new StateGuide.Builder()
            .setNormal(R.attr.color_fg05_01)),
    FG05_01_40(new StateGuide.Builder()
            .setNormal(R.attr.color_fg05_01)
            .setNormalAlpha(40)),
    FG05_04(new StateGuide.Builder()
            .setNormal(R.attr.color_fg05_04)),
    FG05_07(new StateGuide.Builder()
            .setNormal(R.attr.color_fg05_07)),
    LINE01_01(new StateGuide.Builder()
            .setNormal(R.attr.color_line01_01)
            .setPressedAlpha(100)),
    SHOP_SUB_MORE(new StateGuide.Builder()
            .setNormal(R.attr.color_fg05_01)
            .setPressedAlpha(50)),
    /**
     * With no setNormal, normal, selected and disabled stay at the int default 0. setPressed fills
     * pressed and selected-pressed and sets both pressed alphas to full.
     */
    GNB_STAMP(new StateGuide.Builder().setPressed(R.attr.color_p1_01)),
    /**
     * setSelected after setPressed overwrites selected-pressed, so it ends with the selected
     * colour, not the pressed one. Normal and disabled stay 0.
     */
    COLOR_SELECTED(new StateGuide.Builder().setPressed(R.attr.color_bg01_01).setSelected(R.attr.color_fg02_01)),
    /**
     * Disabled uses another colour at full alpha, so a disabled view changes colour without
     * fading.
     */
    COLLAGE_TRASH(new StateGuide.Builder()
            .setNormal(R.attr.color_fg04_01)
            .setDisabled(R.attr.color_fg02_01)
            .setDisabledAlpha(100)),
    /**
     * setNormalAlpha(20) sets the pressed alphas from 10, but setPressed then resets them to 100.
     * setSelected replaces the selected and selected-pressed colours. In the end, selected-pressed
     * has the selected colour at full alpha, and disabled keeps alpha from 20.
     */
    STAMP_BG_BTN(new StateGuide.Builder()
            .setNormal(R.attr.color_fg01_01)
            .setNormalAlpha(20)
            .setPressed(R.attr.color_bg01_01)
            .setSelected(R.attr.color_p1_01)),
    STICKER_STATUS(new StateGuide.Builder()
            .setNormal(R.attr.color_p1_01)
            .setSelected(R.attr.color_fg02_01)),
    // No state guide: build() returns the drawable unchanged.
    NULL((StateGuide) null);

    /**
     * Each alias holds an existing constant and so shares its StateGuide. The aliases are
     * non-final, so assigning one changes what every later read of that field returns.
     */
    public static StyleGuide SIMPLE_SELECTED_FG = P1_01;
    public static StyleGuide WHITE = FG01_01;
    public static StyleGuide RED = FG04_01;
    public static StyleGuide OK_BTN = P1_01;
    public static StyleGuide NEXT_TEXT = P1_01;

    /**
     * Option is not consulted when there is no guide, so the stateless, ripple and deep-copy flags
     * have no effect for NULL.
     */
    public Drawable build(Drawable drawable, Option option) {
        return stateGuide == null ? drawable : stateGuide.build(drawable, option);
    }

    final StateGuide stateGuide;

    /**
     * Builder.build returns the builder's own guide, so the guide created inside the inline
     * builder becomes the stored instance.
     */
    StyleGuide(StateGuide.Builder builder) {
        stateGuide = builder.build();
    }

    /**
     * Used by NULL. The cast there selects this constructor, since a bare null would match both
     * constructors.
     */
    StyleGuide(StateGuide stateGuide) {
        this.stateGuide = stateGuide;
    }
}
