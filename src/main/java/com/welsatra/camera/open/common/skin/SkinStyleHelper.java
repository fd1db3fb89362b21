/*
 * Builds skin-styled drawables and applies them to seek bars, buttons, tabs, status icons and
 * preview menus. Most methods pass a StyleGuide and an Option to ResType or StyleGuide.build, and
 * leave the real tinting to those types. Several methods set SkinController's theme id for a
 * moment so that attribute lookups resolve against one skin. getThemeColor puts the previous id
 * back afterwards. The two preview methods set it to 0 at the end instead.
 */
package com.welsatra.camera.open.common.skin;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.drawable.BottomRectDrawable;
import com.welsatra.camera.open.common.home.HomeStyleApplier;
import com.welsatra.camera.open.common.home.background.HomeBgController;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.common.widget.SeekBarCompat;
import com.welsatra.camera.open.shooting.widget.ShutterButton;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class SkinStyleHelper {

    /**
     * These hold attribute ids, not colors, and must be resolved through a theme before they can
     * be drawn.
     */
    public static final int WHITE = R.attr.color_fg01_01;
    public static final int RED = R.attr.color_fg04_01;
    /**
     * This alpha goes on a seek bar's parent view while the bar is disabled; updateSeekBarEnbled
     * uses it.
     */
    static final float DISABLED_ALPHA = 0.3f;

    /**
     * Returns only the HIGHLIGHT_BG-styled empty track, with no separate progress layer, so this
     * bar shows no fill.
     */
    public static Drawable buildNoHighlightedProgressDrawable(Resources res) {
        Drawable noProgress =
                res.getDrawable(R.drawable.slider_bg_empty_skin_flat);
        return StyleGuide.HIGHLIGHT_BG.build(noProgress, Option.DEEPCOPY);
    }

    public static Drawable buildProgressHighlightedProgressDrawable(Resources res) {
        Drawable progress = res.getDrawable(R.drawable.slider_bg_fill_skin_flat);
        Drawable yellowProgress = StyleGuide.HIGHLIGHT_PROGRESS.build(progress, Option.DEEPCOPY);
        Drawable grayBg = StyleGuide.HIGHLIGHT_BG.build(progress, Option.DEEPCOPY);
        // The fill sits in a ClipDrawable anchored at the start, so ProgressBar's level (0 to
        // 10000) sets how much of it shows. For example, progress 30 of max 100 gives level 3000,
        // which reveals the first 30% of the highlighted fill over the gray track. Both layers
        // come from the same fill resource with different guides.
        Drawable[] layers = {
                grayBg,
                new ClipDrawable(yellowProgress, Gravity.START, ClipDrawable.HORIZONTAL),
        };
        LayerDrawable progressLayer = new LayerDrawable(layers);
        // ProgressBar looks up these two ids to find the track and the layer whose level it
        // drives; without them the fill would not follow the progress.
        progressLayer.setId(0, android.R.id.background);
        progressLayer.setId(1, android.R.id.progress);
        return progressLayer;
    }

    /**
     * Uses the same track-plus-clipped-fill layout as the highlighted bar, built from one scrubber
     * resource styled with the setting foreground and background guides.
     */
    public static Drawable buildSettingSeekbarProgressDrawable(Resources res) {
        Drawable progress = res.getDrawable(R.drawable.scrubber_progress_horizontal_holo_light);
        Drawable progressDrawable = StyleGuide.SEEKBAR_FG_SETTING.build(progress, Option.DEEPCOPY);
        Drawable backgroundDrawable = StyleGuide.SEEKBAR_BG_SETTING.build(progress, Option.DEEPCOPY);

        Drawable[] layers = {
                backgroundDrawable,
                new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL),
        };
        LayerDrawable progressLayer = new LayerDrawable(layers);
        progressLayer.setId(0, android.R.id.background);
        progressLayer.setId(1, android.R.id.progress);
        return progressLayer;
    }

    /**
     * The text takes the same guide as the left icon so the two match, while the background uses
     * RIPPLE_DEEPCOPY with its own guide.
     */
    public static void updateLeftDrawableBtn(Button button, StyleGuide leftDrawableStyle,
            StyleGuide bgStyle) {
        ResType.LEFT_DRAWABLE.apply(button, Option.DEFAULT, leftDrawableStyle);
        ResType.TEXT.apply(button, Option.DEFAULT, leftDrawableStyle);
        ResType.BG.apply(button, Option.RIPPLE_DEEPCOPY, bgStyle);
    }

    /**
     * Stacks the released and pressed images as two layers of one LayerDrawable, each built with
     * STATELESS; the pressed layer is drawn over the released one.
     */
    public static Drawable buildScaleButtonDrawable(Resources resource, int upResId, int downResId,
            StyleGuide upStyle, StyleGuide downStyle) {
        Drawable up = resource.getDrawable(upResId);
        Drawable down = resource.getDrawable(downResId);
        Drawable[] layers = new Drawable[] {
                upStyle.build(up, Option.STATELESS),
                downStyle.build(down, Option.STATELESS),
        };
        return new LayerDrawable(layers);
    }

    /**
     * When isColored is false the normal image is used as loaded, with no guide; the pressed image
     * always gets CM02_07.
     */
    public static Drawable buildScaleButtonDrawable(Resources resource, int normalResId,
            int pressedResId, boolean isColored) {
        Drawable up = resource.getDrawable(normalResId);
        Drawable down = resource.getDrawable(pressedResId);
        Drawable[] layers = new Drawable[] {
                isColored ? StyleGuide.FG04_09.build(up, Option.STATELESS) : up,
                StyleGuide.CM02_07.build(down, Option.STATELESS),
        };
        return new LayerDrawable(layers);
    }

    /**
     * Leaves the normal image unstyled and tints only the second layer with P1_01.
     */
    public static Drawable buildScaleButtonDrawable(Resources resource, int normalResId,
            int dispatchTouchResId) {
        Drawable up = resource.getDrawable(normalResId);
        Drawable down = resource.getDrawable(dispatchTouchResId);
        Drawable[] layers = new Drawable[] {
                up,
                StyleGuide.P1_01.build(down, Option.STATELESS),
        };
        return new LayerDrawable(layers);
    }

    /**
     * Single-layer variant holding only the normal image, styled with FG04_09 when isColored is
     * true.
     */
    public static Drawable buildScaleButtonDrawable(Resources resource, int normalResId,
            boolean isColored) {
        Drawable up = resource.getDrawable(normalResId);
        Drawable[] layers = new Drawable[] {
                isColored ? StyleGuide.FG04_09.build(up, Option.STATELESS) : up,
        };
        return new LayerDrawable(layers);
    }

    // VIEW STYLE
    public static void updateSettingSeekBar(PopupSeekBar seekbar) {
        Resources res = seekbar.getResources();
        // A new two-layer drawable is built on every call rather than the bar's current drawable
        // being restyled.
        final Drawable progress = buildSettingSeekbarProgressDrawable(res);
        seekbar.setProgressDrawable(progress);
        ResType.SEEKBAR_THUMB.apply(seekbar, Option.DEEPCOPY, StyleGuide.THUMB_SETTING);
    }

    /**
     * Restyles the bar's current progress drawable with BG01_05_100 and P1_01_100 instead of
     * loading a resource, then refreshes the thumb for the current background brightness.
     */
    public static void updateTouchStrengthSeekBar(final PopupSeekBar seekbar) {
        final Drawable progress = ResType.updateDrawableIfLayerDrawable(Option.DEFAULT,
                seekbar.getProgressDrawable(), StyleGuide.BG01_05_100, StyleGuide.P1_01_100);
        seekbar.setProgressDrawable(progress);
        updateSeekBarThumb(seekbar);
    }

    /**
     * Same steps as updateTouchStrengthSeekBar except that the second guide is P1_01_20.
     */
    public static void updateBalanceSeekBar(final PopupSeekBar seekbar) {
        final Drawable progress = ResType.updateDrawableIfLayerDrawable(Option.DEFAULT,
                seekbar.getProgressDrawable(), StyleGuide.BG01_05_100, StyleGuide.P1_01_20);
        seekbar.setProgressDrawable(progress);
        updateSeekBarThumb(seekbar);
    }

    /**
     * The choice rests on SkinHelper.isBgDark() at call time, so the thumb follows a brightness
     * change only when the style is applied again.
     */
    public static StyleGuide getSeekBarThumbStyle() {
        return SkinHelper.isBgDark() ? StyleGuide.SEEKBAR_THUMB_WHEN_DARK
                : StyleGuide.SEEKBAR_THUMB_WHEN_BRIGHT;
    }

    public static void updateTooltipBG(View tooltip) {
        ResType.BG.apply(tooltip, Option.DEFAULT, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
    }

    /**
     * PopupSeekBar callers pass their bars here, which the compiler allows only because
     * PopupSeekBar is a SeekBarCompat.
     */
    public static void updateSeekBarThumb(SeekBarCompat seekbar) {
        ResType.SEEKBAR_THUMB.apply(seekbar, Option.DEEPCOPY, getSeekBarThumbStyle(),
                StyleGuide.BG01_10_40);

    }

    public static void updateLevelSeekBar(SeekBar seekbar, Resources res) {
        // Restyles the bar's existing progress drawable in place of a loaded one.
        seekbar.setProgressDrawable(StyleGuide.BG01_05_100.build(seekbar.getProgressDrawable(),
                Option.DEEPCOPY));
        Drawable seekbarThumb = res.getDrawable(R.drawable.beauty_touch_radius_thumb_level);
        seekbarThumb = StyleGuide.P1_01_100.build(seekbarThumb, Option.DEEPCOPY);
        seekbar.setThumb(seekbarThumb);
        // setThumb recomputes the thumb offset from the new thumb's width, so the reset to 0 has
        // to come after it; swapping the two lines would lose the zero offset.
        seekbar.setThumbOffset(0);
    }

    public static void updateTab(ImageButton tab) {
        ResType.IMAGE.apply(tab, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG3);
        // Only the selected state has a drawable, so nothing is drawn behind an unselected tab,
        // because a StateListDrawable draws nothing when no state set matches.
        final StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_selected
        },
                new BottomRectDrawable(SkinHelper.getColorFromAttr(R.attr.color_fg02_02),
                        GraphicUtils.dipsToPixels(4)));
        tab.setBackgroundDrawable(bg);
    }

    /**
     * Gives the same selected-only background as updateTab but leaves the tab's image unstyled.
     */
    public static void updateBrushTab(ImageButton tab) {
        final StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_selected
        },
                new BottomRectDrawable(SkinHelper.getColorFromAttr(R.attr.color_fg02_02),
                        GraphicUtils.dipsToPixels(4)));
        tab.setBackgroundDrawable(bg);
    }

    public static void updateSettings(View beautyMenuLayout) {
        // The cast requires the root to be a ViewGroup; the method recurses into every nested
        // group.
        ViewGroup root = (ViewGroup) beautyMenuLayout;
        for (int i = 0; i < root.getChildCount(); i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                updateSettings(child);
            } else if (child instanceof ImageButton) {
                // ImageButton is tested before the ImageView branch because it is itself an
                // ImageView; reordering would send buttons to the SIMPLE_ALPHA branch.
                ResType.IMAGE.apply(child, Option.DEEPCOPY, StyleGuide.P1_01);
                ResType.BG.apply(child, Option.DEEPCOPY, StyleGuide.FG01_03);
            } else if (child instanceof TextView) {
                // Buttons also land here, since Button extends TextView.
                ResType.TEXT.apply(child, Option.DEFAULT, StyleGuide.SIMPLE_ALPHA);
            } else if (child instanceof ImageView
                    && ((ImageView) child).getDrawable() != null) {
                // ImageViews that have no drawable are skipped.
                ResType.IMAGE.apply(child, Option.DEFAULT, StyleGuide.SIMPLE_ALPHA);
            }
        }
    }

    /**
     * Like updateSettings, but one guide covers all text and images, and ImageButtons take the
     * plain ImageView branch with the DEFAULT option.
     */
    public static void updateSettingsWithTraversal(View beautyMenuLayout, StyleGuide style) {
        ViewGroup root = (ViewGroup) beautyMenuLayout;
        for (int i = 0; i < root.getChildCount(); i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                updateSettingsWithTraversal(child, style);
            } else if (child instanceof TextView) {
                ResType.TEXT.apply(child, Option.DEFAULT, style);
            } else if (child instanceof ImageView) {
                ResType.IMAGE.apply(child, Option.DEFAULT, style);
            }
        }
    }

    public static int updateSkinHomePreview(HomeStyleApplier homeStyleApplier, HomeBgController gc,
            int themeId) {
        // The theme is switched first so that the attribute lookups below resolve against themeId.
        SkinController.INSTANCE.setThemeId(themeId);
        // Starts with a foreground derived from the current background color; this stays the
        // result unless the preview background follows the skin.
        int totalFG = SkinHelper.getFgColor(homeStyleApplier.getCurrentBGColor());
        // -1: the home background follows the skin
        if (homeStyleApplier.getPreviewBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
            int bgColor;
            boolean isLINECamera = themeId == SkinType.LINECAMERA.themeId;
            // LINECAMERA uses the fixed SkinType colors instead of theme attributes.
            if (isLINECamera) {
                bgColor = SkinType.LINECAMERA_BG;
                totalFG = SkinType.LINECAMERA_FG;
            } else {
                bgColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
                totalFG = SkinHelper.getColorFromAttr(R.attr.color_fg02_01);
            }
            // The background is drawn only in the skin-following case; other selections leave gc
            // untouched.
            gc.drawSkinBackground(bgColor);
        }
        SkinController.INSTANCE.setThemeId(0);
        return totalFG;
    }

    public static int getThemeColor(int attrId) {
        return getThemeColor(SkinController.INSTANCE.getSkinType(), attrId);
    }

    /**
     * Saves and restores the previous theme id around the lookup, so the caller's current theme is
     * unchanged afterwards.
     */
    public static int getThemeColor(SkinType skinType, int attrId) {
        final int lastThemeId = SkinController.INSTANCE.getThemeId();
        SkinController.INSTANCE.setThemeId(skinType.themeId);
        int color = SkinHelper.getColorFromAttr(attrId);
        SkinController.INSTANCE.setThemeId(lastThemeId);
        return color;
    }

    public static void updateSkinCameraPreview(SkinType skinType, View mMainMenu) {
        // Expects mMainMenu to hold the top menu, bottom menu, shutter and switch views under
        // these ids with these types.
        SkinController.INSTANCE.setThemeId(skinType.themeId);
        final LinearLayout topMenu = (LinearLayout) mMainMenu.findViewById(R.id.preview_top_main_menu);
        ResType.BG_COLOR.apply(topMenu, StyleGuide.BG01_01);
        updateSkinAtTakePreviewBottom(topMenu, StyleGuide.SIMPLE_FG);
        final RelativeLayout bottomMenu = (RelativeLayout) mMainMenu.findViewById(R.id.preview_bottom_main_menu);
        ResType.BG_COLOR.apply(bottomMenu, StyleGuide.BG01_01);
        updateSkinAtTakePreviewBottom(bottomMenu, StyleGuide.SIMPLE_FG);
        final ShutterButton shutterView = ((ShutterButton) mMainMenu.findViewById(R.id.shutter_btn));
        shutterView.updateColor(skinType);
        final View switchBtn = mMainMenu.findViewById(R.id.bottom_switch_btn);
        ResType.IMAGE.apply(switchBtn, Option.STATELESS, StyleGuide.FG02_01);

        SkinController.INSTANCE.setThemeId(0);
    }

    /**
     * Visits only direct children, not nested groups; the cast to ImageView holds because
     * ImageButton extends it.
     */
    private static void updateSkinAtTakePreviewBottom(final ViewGroup parent,
            final StyleGuide imageStyle) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof ImageButton
                    && ((ImageView) child).getDrawable() != null) {
                ResType.IMAGE.apply(child, Option.STATELESS, imageStyle);
            }
        }
    }

    /**
     * Expects at least four ImageView children, and child 0 must carry LinearLayout.LayoutParams.
     * Colors are resolved for type's theme directly instead of through SkinController.
     */
    public static void updateSkinStatus(ViewGroup statusIconBg, SkinType type) {
        updateSkinStatus(type, statusIconBg.getChildAt(0), R.attr.color_bg01_03);
        updateSkinStatus(type, statusIconBg.getChildAt(1), R.attr.color_fg02_02);
        updateSkinStatus(type, statusIconBg.getChildAt(2), R.attr.color_p1_01);

        // The fourth layer is shown only when color_p2_01 differs from color_p1_01
        int lastAttrColorId = R.attr.color_p1_01;
        int currentAttrColorId = R.attr.color_p2_01;

        boolean isThreeLayer = SkinHelper.getColorFromAttr(lastAttrColorId, Color.WHITE,
                type.themeId) != SkinHelper.getColorFromAttr(currentAttrColorId, Color.WHITE,
                type.themeId);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusIconBg.getChildAt(0).getLayoutParams();
        // Sets child 0's width to 79dp on its existing params object on each call.
        params.width = GraphicUtils.dipsToPixels(79);

        // For example, when a theme's p1_01 and p2_01 resolve to the same color, child 3 is hidden
        // with GONE.
        if (isThreeLayer) {
            updateSkinStatus(type, statusIconBg.getChildAt(3), currentAttrColorId);
            statusIconBg.getChildAt(3).setVisibility(View.VISIBLE);
        } else {
            statusIconBg.getChildAt(3).setVisibility(View.GONE);
        }
    }

    /**
     * The cast requires the view to be an ImageView; SRC_IN recolors its opaque pixels with the
     * theme color.
     */
    public static void updateSkinStatus(SkinType type, View viewById, int resId) {
        int color = SkinHelper.getColorFromAttr(resId, Color.WHITE, type.themeId);
        ((ImageView) viewById).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Takes Resources explicitly; the overload below reads them from the seek bar instead.
     */
    public static void updateProgressHighligtedSeekBar(Resources res, final SeekBarCompat seekbar) {
        final Drawable bg = buildProgressHighlightedProgressDrawable(res);
        seekbar.setProgressDrawable(bg);
        updateSeekBarThumb(seekbar);
    }

    public static void updateProgressNoHighligtedSeekBar(final SeekBarCompat seekbar) {
        Drawable noProgress = buildNoHighlightedProgressDrawable(seekbar.getResources());
        seekbar.setProgressDrawable(noProgress);
        updateSeekBarThumb(seekbar);
    }

    public static void updateProgressHighligtedSeekBar(final SeekBarCompat seekbar) {
        final Drawable bg = buildProgressHighlightedProgressDrawable(seekbar.getResources());
        seekbar.setProgressDrawable(bg);
        updateSeekBarThumb(seekbar);
    }

    /**
     * setEnabled always runs; when the parent is not a View, including a null parent, no alpha
     * changes.
     */
    public static void updateSeekBarEnbled(SeekBar seekbar, boolean isEnabled) {
        seekbar.setEnabled(isEnabled);
        ViewParent vp = seekbar.getParent();
        if (!(vp instanceof View)) {
            return;
        }
        if (isEnabled) {
            ((View) vp).setAlpha(1.0f);
        } else {
            ((View) vp).setAlpha(DISABLED_ALPHA);
        }
    }

}
