/*
 * Declares the home-background controller contract: preparing the bitmap from stored properties,
 * redrawing on selection, seekbar or crop changes, moving properties in and out, and saving and
 * releasing. The blur and brightness defaults here decide whether HomeBgBitmapMaker runs its
 * filter pass.
 */
package com.welsatra.camera.open.common.home.background;

import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.common.android.image.SafeBitmap;

public interface HomeBgController {

    /**
     * HomeBgBitmapMaker.needFilter compares progress with both defaults, so a value of 0 on each
     * seekbar skips filtering.
     */
    public static final int BLUR_DEFAULT_PROGRESS = 0;

    public static final int BRIGHTNESS_DEFAULT_PROGRESS = 0;
    public static final int BRIGHTNESS_OFFSET = -100;


    // ****************** //
    // ** Initialization ** //
    // ****************** //

    public boolean prepareBgBitmap(HomeBackground bgProperties);

    public boolean isPhotoBgChanged();

    // **************** //
    // ** Changing Bg ** //
    // **************** //

    public void drawSkinBackground(int bottomBarHeight);

    /**
     * The listener is the callback that HomeBgBitmapMaker invokes through onBgDrawn once the view
     * shows the new background.
     */
    public void onBgSelected(HomeBgGridItem bgGridItem, HomeBgControllerImpl.OnBgDrawnListener listener);

    public void onSeekbarChanged(HomeBgControllerImpl.OnBgDrawnListener listener);

    public void updateSeekbar(int blurValue, int brightnessValue);

    public void resetSeekbar();

    public void onPhotoCropped(SafeBitmap bitmap, HomeBgControllerImpl.OnBgDrawnListener listener);

    // ************************** //
    // ** Update to Front ** //
    // ************************** //

    public HomeBackground getBackgroundProperties();


    public void setBackgroundProperties(HomeBackground properties);


    // **********************//
    // ** Save / Release ** //
    // **********************//

    public void save();

    /**
     * HomeBgBitmapMaker.release marks itself released so in-flight worker draws are dropped
     * instead of reaching the view.
     */
    public void releaseBgBitmap();
}
