/*
 * Holds the crop ratio being edited and turns it into two sizes. aspectRatio is the preset's
 * nominal proportion, and effectiveAspectRatio takes the image's own dimensions when they already
 * fit the preset within a small tolerance. init picks a starting ratio from a saved value or from
 * the image and display shape, and setCropRatio switches presets, sending a stats event for each.
 * getOutputSize reads whichever size suits the current ratio, and the full-mode checks read the
 * display size cached by setDisplayInfo.
 */
package com.welsatra.camera.open.crop.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.welsatra.camera.open.activity.param.CropRatioWrapper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.crop.model.CropRatio;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import jp.naver.android.commons.lang.LogObject;

public class CropRatioUtil {

    public static final LogObject LOG = new LogObject("CropRatioUtil");

    private CropRatio cropRatio = CropRatio.ONE_TO_ONE;

    /**
     * Nominal width:height of the selected preset, such as 3:4, used for output sizing of
     * fixed-ratio presets.
     */
    private Size aspectRatio;

    /**
     * Ratio actually applied: the image's own width and height when they match the preset closely,
     * otherwise equal to aspectRatio; FREE and USER_DEFINE take their output size from it.
     */
    private Size effectiveAspectRatio;

    /**
     * Filled only by setDisplayInfo, which init calls only when no saved ratio is given; FULL
     * sizing and the full-mode checks read it, so they rely on that call having happened.
     */
    private Size displaySize = new Size();


    public CropRatioUtil() {
        aspectRatio = new Size(CropRatio.ONE_TO_ONE.aspectX, CropRatio.ONE_TO_ONE.aspectY);
        effectiveAspectRatio = new Size(CropRatio.ONE_TO_ONE.aspectX, CropRatio.ONE_TO_ONE.aspectY);
    }

    /**
     * param 으로 받은 값이 있으면 그 값을 사용하고,
     * 없으면 디스플레이 정보와 이미지의 가로 세로 사이즈로 cropRatio 를 설정
     */
    public void init(Activity activity, final CropRatioWrapper savedCropRatio, int imageWidth, int imageHeight) {
        // A saved ratio is restored as is, with nominal and effective sizes both set to the saved
        // aspect values and no display lookup.
        if (savedCropRatio != null) {
            this.cropRatio = savedCropRatio.cropRatio;
            aspectRatio.set(savedCropRatio.aspectX, savedCropRatio.aspectY);
            effectiveAspectRatio.set(savedCropRatio.aspectX, savedCropRatio.aspectY);
        } else {
            // Param 값 없을때는, Activity 나, 가로 세로 사이즈 정보로 Default CropRatio 값을 설정

            setDisplayInfo(activity);
            // setDisplayInfo above must run first, because this ratio is computed from
            // displaySize.
            float displayAspectRatio = getDisplayRatio();
            // ratio is short side over long side (at most 1) and ignores orientation; customRatio
            // is width over height, so only portrait images can fall in the full-mode range.
            float ratio = (float) Math.min(imageWidth, imageHeight) / Math.max(imageWidth, imageHeight);
            float customRatio = (float) imageWidth / imageHeight;

            // On a 1080x1920 screen the display ratio is 0.5625, so a 1080x1920 image (0.5625)
            // becomes FULL. A 3000x4000 image (0.75) misses this range and falls to the 3:4
            // branch, and a 4000x3000 image gives ratio 0.75 and becomes FOUR_TO_THREE.
            if (isSupportFullModeDisplay() && customRatio >= 0.55f && customRatio < 0.74f
                    && customRatio >= (displayAspectRatio - 0.01f) && customRatio < (displayAspectRatio + 0.01f)) {
                // 풀 모드 비율에 해당 되고, 디스플레이의 비율과 일치하면, full
                cropRatio = CropRatio.FULL;
                Size fullModeDefaultRatio = getFullModeDefaultRatio(imageWidth, imageHeight);
                aspectRatio.set(fullModeDefaultRatio.width, fullModeDefaultRatio.height);
                effectiveAspectRatio.set(fullModeDefaultRatio.width, fullModeDefaultRatio.height);
            } else if (ratio >= 0.99f && ratio <= 1.01f) {
                cropRatio = CropRatio.ONE_TO_ONE;
                aspectRatio.set(cropRatio.aspectX, cropRatio.aspectY);
                // The preset stays 1:1 while the effective size keeps the image's slightly
                // off-square pixels, for example 1000x1008.
                effectiveAspectRatio.set(imageWidth, imageHeight);
            } else if (ratio >= 0.74f && ratio <= 0.76f) {
                if (imageWidth > imageHeight) {
                    cropRatio = CropRatio.FOUR_TO_THREE;
                } else {
                    cropRatio = CropRatio.THREE_TO_FOUR;
                }
                aspectRatio.set(cropRatio.aspectX, cropRatio.aspectY);
                effectiveAspectRatio.set(imageWidth, imageHeight);
            } else {
                // 위 비율과 아닐경우.
                cropRatio = CropRatio.FREE;
                // Any other shape, such as 1000x3000, becomes FREE with a default chosen by
                // getFreeModeDefaultRatio.
                Size freeModeDefaultRatio = getFreeModeDefaultRatio(imageWidth, imageHeight);
                aspectRatio.set(freeModeDefaultRatio.width, freeModeDefaultRatio.height);
                effectiveAspectRatio.set(freeModeDefaultRatio.width, freeModeDefaultRatio.height);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setDisplayInfo(Activity activity) {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();

            // Display.getSize exists from API 13; older devices use the deprecated getWidth and
            // getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point screenSize = new Point();
                display.getSize(screenSize);
                displaySize.width = screenSize.x;
                displaySize.height = screenSize.y;
            } else {
                displaySize.width = display.getWidth();
                displaySize.height = display.getHeight();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    /**
     * Puts back an earlier state without recomputing anything; both sizes are written into the
     * existing Size objects through set.
     */
    public void restoreCropRatio(CropRatio cropRatio, Size aspectRatio, Size effectiveAspectRatio) {
        this.cropRatio = cropRatio;
        this.aspectRatio.set(aspectRatio);
        this.effectiveAspectRatio.set(effectiveAspectRatio);
    }

    /**
     * Sets both sizes to the same value, so nominal and effective ratio no longer differ.
     */
    public void setAspectRatio(int width, int height) {
        aspectRatio.set(width, height);
        effectiveAspectRatio.set(width, height);
    }

    public Size getAspectRatio() {
        return new Size(aspectRatio);
    }

    public Size getEffectiveAspectRatio() {
        return new Size(effectiveAspectRatio);
    }

    public boolean isFullRatio() {
        return cropRatio == CropRatio.FULL;
    }

    public boolean isFreeRatio() {
        return cropRatio == CropRatio.FREE;
    }

    /**
     * Every ratio except FREE, including FULL and USER_DEFINE, keeps a fixed proportion while
     * cropping.
     */
    public boolean isMaintainRatioType() {
        return !isFreeRatio();
    }

    public int getCropRatioTextResourceId() {
        return cropRatio.textId;
    }

    public int getCropRatioIconId() {
        return cropRatio.iconId;
    }

    public Size getOutputSize() {

        // FREE and USER_DEFINE size the output from the effective ratio; fixed presets pass their
        // nominal ratio to CropRatio.getOutputSize.
        if ((cropRatio == CropRatio.FREE) || (cropRatio == CropRatio.USER_DEFINE)) {
            return cropRatio.getOutputSize(effectiveAspectRatio.width, effectiveAspectRatio.height);
        } else {
            return cropRatio.getOutputSize(aspectRatio.width, aspectRatio.height);
        }
    }

    /**
     * Each preset matched below sends one stats event and refreshes both sizes from the image's
     * actual dimensions; an unmatched ratio such as USER_DEFINE only replaces cropRatio and leaves
     * the sizes as they were.
     */
    public void setCropRatio(final CropRatio cropRatio, int actualWidth, int actualHeight, EditMode editMode /* nstat 삽입을 위해*/) {
        // Assigned first because the 3:4, 4:3 and line helpers read aspectX and aspectY from this
        // field, not from their parameters.
        this.cropRatio = cropRatio;

        if (CropRatio.ONE_TO_ONE.equals(cropRatio)) {
            NStatHelper.sendEvent(editMode, "cmr_crp", "ratio11button");
            setOneToOneAspectRatio(cropRatio.aspectX, cropRatio.aspectY, actualWidth, actualHeight);
        } else if (CropRatio.FOUR_TO_THREE.equals(cropRatio)) {
            NStatHelper.sendEvent(editMode, "cmr_crp", "ratio43button");
            setFourToThreeAspectRatio(cropRatio.aspectX, cropRatio.aspectY, actualWidth, actualHeight);
        } else if (CropRatio.THREE_TO_FOUR.equals(cropRatio)) {
            NStatHelper.sendEvent(editMode, "cmr_crp", "ratio34button");
            setThreeToFourAspectRatio(cropRatio.aspectX, cropRatio.aspectY, actualWidth, actualHeight);
        } else if (CropRatio.FREE.equals(cropRatio)) {
            NStatHelper.sendEvent(editMode, "cmr_crp", "ratiofreebutton");
            Size freeModeDefaultRatio = getFreeModeDefaultRatio(actualWidth, actualHeight);
            aspectRatio.set(freeModeDefaultRatio.width, freeModeDefaultRatio.height);
            effectiveAspectRatio.set(freeModeDefaultRatio.width, freeModeDefaultRatio.height);
        } else if (CropRatio.FULL.equals(cropRatio)) {
            NStatHelper.sendEvent(editMode, "cmr_crp", "ratiofullbutton");
            Size fullModeDefaultRatio = getFullModeDefaultRatio(actualWidth, actualHeight);
            aspectRatio.set(fullModeDefaultRatio.width, fullModeDefaultRatio.height);
            effectiveAspectRatio.set(fullModeDefaultRatio.width, fullModeDefaultRatio.height);
        } else if (CropRatio.LINE.equals(cropRatio)) {
            NStatHelper.sendEvent(editMode, "cmr_crp", "ratiolinebutton");
            setLineAspectRatio(cropRatio.aspectX, cropRatio.aspectY, actualWidth, actualHeight);
        }
    }

    private void setOneToOneAspectRatio(int aspectRatioX, int aspectRatioY, int actualWidth, int actualHeight) {
        // Within 1% of square the image keeps its own size, e.g. 1000x1008 gives 0.992; a 1000x800
        // image gives 0.8 and the effective ratio falls back to 1:1.
        float ratio = (float) Math.min(actualWidth, actualHeight) / Math.max(actualWidth, actualHeight);

        aspectRatio.set(aspectRatioX, aspectRatioY);

        if (ratio >= 0.99f && ratio <= 1.01f) {
            effectiveAspectRatio.set(actualWidth, actualHeight);
        } else {
            effectiveAspectRatio.set(aspectRatio);
        }
    }

    private void setThreeToFourAspectRatio(int aspectRatioX, int aspectRatioY, int actualWidth, int actualHeight) {
        float ratio = (float) Math.min(actualWidth, actualHeight) / Math.max(actualWidth, actualHeight);

        aspectRatio.set(cropRatio.aspectX, cropRatio.aspectY);

        // The image keeps its own size only when it is portrait and near 3:4, e.g. 3000x4000 gives
        // 0.75; a landscape 4000x3000 gets the nominal 3:4 instead.
        if (ratio >= 0.74f && ratio <= 0.76f && actualWidth < actualHeight) {
            effectiveAspectRatio.set(actualWidth, actualHeight);
        } else {
            effectiveAspectRatio.set(aspectRatio);
        }
    }

    private void setFourToThreeAspectRatio(int aspectRatioX, int aspectRatioY, int actualWidth, int actualHeight) {
        float ratio = (float) Math.min(actualWidth, actualHeight) / Math.max(actualWidth, actualHeight);

        aspectRatio.set(cropRatio.aspectX, cropRatio.aspectY);

        // Mirror of the 3:4 case, accepting only landscape images.
        if (ratio >= 0.74f && ratio <= 0.76f && actualWidth > actualHeight) {
            effectiveAspectRatio.set(actualWidth, actualHeight);
        } else {
            effectiveAspectRatio.set(aspectRatio);
        }
    }

    /**
     * 특정 사이즈에 대하여 Free 모드의 initial 비율 조정
     * @param width
     * @param height
     * @return 이미지 사이즈 비율 또는 기본 비율 (9:16, 16:9)
     */
    private Size getFreeModeDefaultRatio(int width, int height) {
        float ratio = (float) Math.min(width, height) / Math.max(width, height);

        // Because ratio is short over long it never exceeds 1, so any shape from 0.5525 up to
        // square keeps the image's own size. Narrower shapes get a 9:16 or 16:9 default, e.g.
        // 1000x3000 (0.333) gives 9:16.
        if (ratio >= 0.5525f && ratio <= 1.7877778f) {
            return new Size(width, height);
        }
        if (height > width) {
            return new Size(9, 16);  // 세로가 더 긴 사이즈이면 기본 initial 저장 비율 9:16
        } else {
            return new Size(16, 9);  // 가로가 더 긴 사이즈이면 기본 initial 저장 비율 16:9
        }
    }

    private Size getFullModeDefaultRatio(int width, int height) {
        // Width over height is compared with the short-over-long display ratio, so only a portrait
        // image within 0.01 of the screen shape keeps its size. Otherwise the portrait screen size
        // is used, e.g. 1080x1920.
        float ratio = (float) width / height;
        float displayRatio = getDisplayRatio();
        if (ratio >= (displayRatio - 0.01f) && ratio <= (displayRatio + 0.01f)) {
            return new Size(width, height);
        } else {
            return new Size(getDisplayWidth(), getDisplayHeight());
        }
    }


    private void setLineAspectRatio(int aspectRatioX, int aspectRatioY, int actualWidth, int actualHeight) {
        float ratio = (float) Math.min(actualWidth, actualHeight) / Math.max(actualWidth, actualHeight);

        aspectRatio.set(cropRatio.aspectX, cropRatio.aspectY);

        // Only landscape images between 0.8025 and 0.8225 keep their size, e.g. 1000x815 gives
        // about 0.815.
        if (ratio >= 0.8025f && ratio <= 0.8225f && actualWidth > actualHeight) {
            effectiveAspectRatio.set(actualWidth, actualHeight);
        } else {
            effectiveAspectRatio.set(aspectRatio);
        }
    }

    /**
     * Short side of the cached display whatever the orientation; getDisplayHeight returns the long
     * side.
     */
    int getDisplayWidth() {
        return Math.min(displaySize.width, displaySize.height);
    }

    int getDisplayHeight() {
        return Math.max(displaySize.width, displaySize.height);
    }

    private float getDisplayRatio() {
        return (float) getDisplayWidth() / getDisplayHeight();
    }

    public boolean isSupportFullModeDisplay() {
        // The range is 0.5625 inclusive to 0.75 exclusive: a 1080x1920 screen qualifies, while a
        // 1080x2340 screen (about 0.46) or a 3:4 screen does not.
        final float DISPLAY_RATIO_MIN = 9.0f / 16.0f;
        final float DISPLAY_RATIO_MAX = 3.0f / 4.0f;

        float displayRatio = getDisplayRatio();

        return (displayRatio >= DISPLAY_RATIO_MIN && displayRatio < DISPLAY_RATIO_MAX);
    }
}
