/*
 * Static helpers that read skin colors from the theme cached by SkinController.sync, plus view
 * utilities built on them. These cover alpha masking, ripple wrapping, progress bar styling, and
 * picking a contrasting foreground for a background. Lookups fall back to their default, usually
 * white, or to null until a theme is cached. Alpha arguments use two scales: 0 to 100 for the
 * Alpha100 methods and 0 to 255 for getColorFromAttrAndAlpha.
 */
package com.welsatra.camera.open.common.skin;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.util.BitmapUtil;
import com.welsatra.common.android.utils.util.ColorUtils;

public class SkinHelper {
    public static final int DEFAULT_IMAGE_BG_ATTR = R.attr.color_bg01_05;

    public static int getDefaultImageBgColor() {
        return getColorFromAttr(DEFAULT_IMAGE_BG_ATTR, Color.WHITE);
    }

    public static Drawable[] getDrawables(ImageView[] imageViews) {
        Drawable[] drawables = new Drawable[imageViews.length];
        for (int i = 0; i < imageViews.length; i++) {
            drawables[i] = imageViews[i].getDrawable();
        }
        return drawables;
    }

    /**
     * Restores what getDrawables saved. The arrays match by index, so the drawable array must be
     * at least as long as the view array.
     */
    public static void setDrawables(ImageView[] imageViews, Drawable[] drawables) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setImageDrawable(drawables[i]);
        }
    }

    // == Get value from attribute ==
    public static int getColorFromAttr(int attr) {
        // A theme id set on SkinController takes priority and is read as a style resource;
        // otherwise the attribute is resolved against the cached theme. Either path yields white
        // when nothing is found.
        final int themeId = SkinController.INSTANCE.getThemeId();
        if (themeId != SkinController.INVALID_THEME_ID) {
            return getColorFromAttr(attr, Color.WHITE, themeId);
        }
        return getColorFromAttr(attr, Color.WHITE);
    }

    public static int getColorFromPreviewSkinAttr(int attr) {
        // Same choice but with the preview skin's theme id, so colors of a skin not yet applied
        // can be shown.
        final int themeId = SkinController.INSTANCE.getPreviewSkinType().themeId;
        if (themeId != SkinController.INVALID_THEME_ID) {
            return getColorFromAttr(attr, Color.WHITE, themeId);
        }
        return getColorFromAttr(attr, Color.WHITE);
    }

    public static int getColorFromAttrWithAlpha100(int attr, int alpha100) {
        // ANDs in an alpha given on the 0 to 100 scale: 50 becomes 128, so 0xFF336699 turns into
        // 0x80336699. An already translucent color can only become more transparent.
        return SkinHelper.getColorFromAttr(attr) & (getAlpha255FromAlpha100(alpha100) << 24 | 0x00FFFFFF);
    }

    public static int getColorFromAttr(int attr, int defaultValue) {
        TypedValue typedValue = getTypedValueFromAttr(attr);
        if (typedValue == null) {
            return defaultValue;
        }
        return typedValue.data;
    }

    public static int getColorFromAttr(int attr, int defaultValue, int themeId) {
        final Resources.Theme theme = SkinController.INSTANCE.getTheme();
        if (theme == null) {
            return defaultValue;
        }
        // Reads the attribute from the style resource themeId rather than from the cached theme's
        // own values; a missing attribute yields defaultValue through getColor.
        final TypedArray typedArray = theme.obtainStyledAttributes(themeId, new int[]{attr});
        if (typedArray == null) {
            return defaultValue;
        }
        return typedArray.getColor(0, defaultValue);
    }

    // == Get value ==

    public static TypedValue getTypedValueFromAttr(int attr) {
        final Resources.Theme theme = SkinController.INSTANCE.getTheme();
        if (theme == null) {
            return null;
        }

        TypedValue typedValue = new TypedValue();
        // Passing true follows references to the final value; an attribute the theme does not
        // define gives null.
        if (!theme.resolveAttribute(attr, typedValue, 
                true)) {
            return null;
        }

        return typedValue;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }

    public static void setFullScreenOff(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }

    public static Drawable getRippleDrawable(Drawable drawable) {
        // Below API 21, or when the input is already a RippleDrawable, the drawable is returned
        // unchanged. Otherwise it is wrapped in a single-state ripple using the theme's
        // colorControlHighlight and no mask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!(drawable instanceof RippleDrawable)) {
                final ColorStateList rippleColor = new ColorStateList(
                        new int[][]{new int[]{}},
                        new int[]{getColorFromAttr(android.R.attr.colorControlHighlight)}
                );

                return new RippleDrawable(rippleColor, drawable, null);
            }
        }

        return drawable;
    }

    /**
     *
     * @param alpha100 0 ~ 100
     * @return alpha255 0 ~ 255
     */
    public static int getAlpha255FromAlpha100(int alpha100) {
        // Rounds to nearest: 50 gives 127.5, which rounds to 128, and 100 gives 255. Inputs
        // outside 0 to 100 are not clamped.
        return Math.round(255.0f * alpha100 / 100.0f);
    }

    public static int getAlphaMask(int alphaPercent) {
        return SkinHelper.getAlpha255FromAlpha100(alphaPercent) << 24 | 0x00FFFFFF;
    }

    public static void updateProgressBar(ProgressBar progressBar) {
        updateProgressBar(StyleGuide.FG02_01, progressBar);
    }

    public static void updateProgressBar(StyleGuide styleGuide, ProgressBar progressBar) {
        // Builds the indeterminate drawable with STATELESS_NO_COPY; the returned drawable is not
        // set back on the bar.
        final Drawable drawable = progressBar.getIndeterminateDrawable();
        styleGuide.build(drawable, Option.STATELESS_NO_COPY);
    }

    /**
     * Whether the skin background is dark.
     */
    public static boolean isBgDark() {
        return BitmapUtil.isDarkColor(getColorFromAttr(R.attr.color_bg01_01));
    }

    /**
     * Returns whichever theme color lies farther from bgColor; on equal distance the bg01_01 color
     * wins, because the comparison is strict.
     */
    public static int getFgColor(int bgColor) {
        final int fg02_01 = SkinHelper.getColorFromAttr(R.attr.color_fg02_01);
        final int bg01_01 = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
        // choose one having greater color distance
        return ColorUtils.getColorDistance(bgColor, fg02_01) > ColorUtils.getColorDistance(bgColor, bg01_01) ? fg02_01 : bg01_01;
    }

    public static boolean isDarkColor(int color) {
        return BitmapUtil.isDarkColor(color);
    }

    public static StyleGuide getFgStyleGuide(int bgColor) {
        final int fg02_02 = SkinHelper.getColorFromAttr(R.attr.color_fg02_02);
        final int bg01_01 = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
        // choose one having greater color distance
        return ColorUtils.getColorDistance(bgColor, fg02_02) > ColorUtils.getColorDistance(bgColor, bg01_01) ? StyleGuide.FG02_02_80 : StyleGuide.BG01_01_80;
    }

    public static StyleGuide getFgStyleGuideFromPreview(int bgColor) {
        final SkinType skinType = SkinController.INSTANCE.getPreviewSkinType();
        // Reads both colors from the preview skin's style id instead of the applied theme, so a
        // staged skin can be judged before apply.
        final int fg02_02 = SkinHelper.getColorFromAttr(R.attr.color_fg02_02, Color.WHITE, skinType.themeId);
        final int bg01_01 = SkinHelper.getColorFromAttr(R.attr.color_bg01_01, Color.WHITE, skinType.themeId);
        // choose one having greater color distance
        return ColorUtils.getColorDistance(bgColor, fg02_02) > ColorUtils.getColorDistance(bgColor, bg01_01) ? StyleGuide.FG02_02_80 : StyleGuide.BG01_01_80;
    }

    public static void applyImageView(View view, int color) {
        // Tints with setColorFilter only when the view is an ImageView; other views are ignored.
        if ((view instanceof ImageView) == false) {
            return;
        }
        ((ImageView) view).setColorFilter(color);
    }

    public static int getColorFromAttrAndAlpha(int colorId, int alpha) {
        // alpha is on the 0 to 255 scale and shifted straight into the top byte. The AND keeps the
        // attribute color's alpha when it is already lower: 0xFF336699 with 0x80 gives 0x80336699.
        return getColorFromAttr(colorId) & (alpha << 24 | 0x00FFFFFF);
    }
}
