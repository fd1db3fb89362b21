/*
 * Styles the home screen to match its background by first resolving the current background color
 * and then coloring the setting button, camera tooltip and skin image to suit it. It keeps two
 * backgrounds: themeBackground, read from preferences, and previewBackground, an editable instance
 * used while theme settings are previewed. isChanged compares the two, and save writes the preview
 * to preferences. In normal mode, setThemeSettingsPreviewMode or load must run before
 * onThemeChanged, since themeBackground stays null until then. onThemeChanged always calls
 * onBgChanged first, because the color it stores decides the dark or light styling.
 */
package com.welsatra.camera.open.common.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.helper.EditImageCacheHelper;
import com.welsatra.camera.open.edit.util.SafeBitmapChecker;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.util.BitmapUtil;

public class HomeStyleApplier {
    /**
     * Translucent overlays for the tooltip background, picked by whether the background color is
     * dark.
     */
    private static final int COLOR_BLACK_ALPHA_10 = Color.parseColor("#19000000");
    private static final int COLOR_BLACK_ALPHA_20 = Color.parseColor("#32000000");
    private static final int COLOR_WHITE_ALPHA_10 = Color.parseColor("#19FFFFFF");

    private Activity owner;
    private HomeBackground previewBackground = new HomeBackground();
    private HomeBackground themeBackground;
    private boolean isBgForPreview;
    private final View skinImage;
    private final ImageButton settingButton;
    private final View cameraTooltip;
    private final View tooltipIcon;
    private final View tooltipText;
    private int currentBackgroundColor;

    /**
     * The views are looked up in the activity's layout, so the content view must already be set,
     * and the tooltip icon and text must be children of home_tooltip_camera.
     */
    public HomeStyleApplier(Activity activity) {
        this.owner = activity;
        skinImage     = owner.findViewById(R.id.home_image_skin);
        settingButton = (ImageButton) owner.findViewById(R.id.home_button_setting);
        cameraTooltip = owner.findViewById(R.id.home_tooltip_camera);
        tooltipIcon   = cameraTooltip.findViewById(R.id.home_tooltip_icon);
        tooltipText   = cameraTooltip.findViewById(R.id.home_tooltip_text);
    }

    /**
     * @param isBgForPreview プレビュー用に使用する場合はtrue / 通常時はfalseを渡す
     */
    public void setThemeSettingsPreviewMode(boolean isBgForPreview) {
        this.isBgForPreview = isBgForPreview;
        // Reloads the saved background and loads it into the separate preview instance, so preview
        // edits go through previewBackground while themeBackground keeps the saved value.
        this.themeBackground = BasicPreferenceAsyncImpl.instance().getHomeBackground();
        previewBackground.set(themeBackground);
    }

    public boolean isChanged() {
        return ! themeBackground.equals(previewBackground);
    }

    public void setPreviewBackground(HomeBackground background) {
        previewBackground.set(background);
    }

    public HomeBackground getPreviewBackground() {
        return this.previewBackground;
    }

    public HomeBackground getThemeBackground() {
        return themeBackground;
    }

    public void save() {
        // Only preferences are written; themeBackground keeps its old value until load or
        // setThemeSettingsPreviewMode reads it again.
        BasicPreferenceAsyncImpl.instance().setHomeBackground(previewBackground);
    }

    public void load() {
        themeBackground = BasicPreferenceAsyncImpl.instance().getHomeBackground();
        onThemeChanged();
    }

    public void release() {
        // Releases the bitmap shown in the background image view.
        ImageCacheHelper.releaseBitmapInImageView((ImageView) owner.findViewById(R.id.home_image_bg));
    }

    public void onThemeChanged() {

        // 背景の色
        onBgChanged();

        // メニュー
        final MenuType type = SkinController.INSTANCE.getMenuType(isBgForPreview);
        settingButton.setImageResource(type.getSettingDrawableId());

        // 機材
        boolean isThemeColor = isBgForPreview ? getPreviewBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE
                : getThemeBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE;
        boolean isDarkColor = SkinHelper.isDarkColor(currentBackgroundColor);
        final SkinType skinType = isBgForPreview ? SkinController.INSTANCE.getPreviewSkinType() : SkinController.INSTANCE.getSkinType();
        StyleGuide fgStyleGuide = null;
        int toolTipColor = 0;
        // With the theme color and the LINECAMERA skin, the button gets the all-alpha style and
        // the foreground is white, and the tooltip gets a white 10% overlay on dark colors or a
        // black 20% overlay on light ones.
        if (isThemeColor && skinType == SkinType.LINECAMERA) {
            ResType.IMAGE.apply(settingButton, Option.DEEPCOPY, StyleGuide.SIMPLE_ALL_ALPHA);

            fgStyleGuide = StyleGuide.WHITE;
            toolTipColor = isDarkColor ? COLOR_WHITE_ALPHA_10 : COLOR_BLACK_ALPHA_20;
        } else {
            // プレビュー用の場合
            if (isBgForPreview) {
                SkinType preType = SkinController.INSTANCE.getPreviewSkinType();
                // The theme id is temporarily switched to the preview skin's so that the style is
                // resolved for the previewed skin, then it is set back to 0 afterwards.
                SkinController.INSTANCE.setThemeId(preType.themeId);
                if (getPreviewBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
                    fgStyleGuide = StyleGuide.FG02_02_80;
                } else {
                    fgStyleGuide = SkinHelper.getFgStyleGuideFromPreview(currentBackgroundColor);
                }
                ResType.IMAGE.apply(settingButton, Option.DEEPCOPY, fgStyleGuide);
                SkinController.INSTANCE.setThemeId(0);
            } else {
                if (getThemeBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
                    fgStyleGuide = StyleGuide.FG02_02_80;
                } else {
                    fgStyleGuide = SkinHelper.getFgStyleGuide(currentBackgroundColor);
                }
                ResType.IMAGE.apply(settingButton, Option.DEEPCOPY, fgStyleGuide);
            }
            // Outside the LINECAMERA case, the light-background tooltip overlay is black at 10%
            // instead of 20%.
            toolTipColor = isDarkColor ? COLOR_WHITE_ALPHA_10 : COLOR_BLACK_ALPHA_10;
        }

        // ツールチップ
        ResType.IMAGE.apply(tooltipIcon, Option.DEEPCOPY, fgStyleGuide);
        ResType.TEXT.apply(tooltipText, Option.DEEPCOPY, fgStyleGuide);
        cameraTooltip.setBackgroundColor(toolTipColor);

        // 機材イメージ
        skinImage.setVisibility(isThemeColor?  View.VISIBLE : View.GONE);
    }

    public int getCurrentBGColor() {
        return currentBackgroundColor;
    }

    private void onBgChanged() {

        // 背景の色を変更
        final ImageView bgImageView = (ImageView) owner.findViewById(R.id.home_image_bg);
        if (isBgForPreview) {
            // プレビュー用の場合
            bgImageView.invalidate();

            final Bitmap bitmap = BitmapUtil.drawableToBitmap(bgImageView.getDrawable());
            if (bitmap == null) {
                return;
            }
            currentBackgroundColor = BitmapUtil.getMostUsedColor(bitmap);
        } else {
            // 通常の場合
            if (getThemeBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
                // With the skin background, the image is cleared and a solid color is used
                // instead: the LINECAMERA background when the menu type is ICON, otherwise the
                // theme's bg01_01 attribute.
                bgImageView.setImageBitmap(null);
                boolean isLine = SkinController.INSTANCE.getMenuType(false) == MenuType.ICON;
                if (isLine) {
                    currentBackgroundColor = SkinType.LINECAMERA_BG;
                } else {
                    currentBackgroundColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
                }
                bgImageView.setBackgroundColor(currentBackgroundColor);
            } else {
                SafeBitmap safeBitmap = EditImageCacheHelper.get("bigImageMemoryCacher",
                        "genericResourceImageFileCacher",
                        "skinHomeBgSavedBitmapURI");

                // A cached background bitmap is applied at once, and its most used color becomes
                // the background color.
                if(SafeBitmapChecker.getBitmapSafely(safeBitmap) != null) {
                    ImageCacheHelper.setSafeBtimapInImageView(safeBitmap, bgImageView);
                    final Bitmap bitmap = safeBitmap.getBitmap();
                    currentBackgroundColor = BitmapUtil.getMostUsedColor(bitmap);
                } else {
                    // On a cache miss, the attribute color is used straight away so that
                    // onThemeChanged can style against it while the bitmap loads.
                    currentBackgroundColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
                    // The cache is queried again on a worker thread; on success the image is set
                    // and currentBackgroundColor is updated through getCurrentBGColor, but the
                    // styles already applied by onThemeChanged are not recomputed here.
                    new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

                        private SafeBitmap bgBitmap;

                        @Override
                        public boolean executeExceptionSafely() throws Exception {
                            bgBitmap = EditImageCacheHelper.get("bigImageMemoryCacher",
                                    "genericResourceImageFileCacher",
                                    "skinHomeBgSavedBitmapURI");
                            return true;
                        }

                        @Override
                        public void onResult(boolean isSuccess, Exception e) {
                            // onResult checks the bitmap rather than isSuccess, so a failed or
                            // empty load leaves the view and the color unchanged.
                            if(SafeBitmapChecker.getBitmapSafely(bgBitmap) != null) {
                                ImageCacheHelper.setSafeBtimapInImageView(bgBitmap, bgImageView);
                                final Bitmap bitmap = bgBitmap.getBitmap();
                                currentBackgroundColor = BitmapUtil.getMostUsedColor(bitmap);
                            }
                        }

                    }).executeOnMultiThreaded();
                }
            }
        }
    }
}
