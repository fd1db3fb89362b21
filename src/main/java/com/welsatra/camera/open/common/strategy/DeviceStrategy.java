/*
 * Chooses one of two capability tiers once, when the class loads, from the stored device level:
 * C_LOW maps to LOW_LEVEL and every other level maps to HIGH_LEVEL. Each tier carries a beauty
 * undo size and maximum image sizes for high and medium resolution. Instance methods combine these
 * with the saved photo-resolution setting and the stored texture limit to cap capture and edit
 * sizes. Static helpers size crop sources from the screen and video from MemoryStrategy.
 */
package com.welsatra.camera.open.common.strategy;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.linecorp.b612.android.utils.DeviceLevel;

public enum DeviceStrategy {

    LOW_LEVEL(50, 1280, 640),

    HIGH_LEVEL(100, 2560, 1280) {
        @Override
        public int getDefaultImageMemoryCacheSize(boolean fromCamera) {
            // HIGH_LEVEL ignores the flag and uses the heap ceiling in MB, so a 256 MB heap gives
            // 256 entries.
            return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024)); // max memory
        }

        @Override
        public int getBigImageMemoryCacheSize() {
            // The heap divided by 64 MB, so 256 MB gives 4. A heap under 64 MB would give 0.
            return (int) (Runtime.getRuntime().maxMemory() / (64 * 1024 * 1024)); // max memory / 64
        }
    };

    public static final int CROP_SOURCE_MAX = 1280;
    public static final int CROP_SOURCE_MIN = 640;
    public static final int VIDEO_MAX = 1280;
    public static final int VIDEO_MIN = 640;
    static final int DEFAULT_CACHE_CAPACITY = 60;
    static final int DEFAULT_CACHE_CAPACITY_WHEN_NEED_TO_MINIMIZE = 15;
    static final int BIG_IMAGE_HARD_CACHE_CAPACITY = 1;

    /**
     * Set by build() during class initialisation. build() is public and can be called again to
     * re-pick the tier after the stored level changes.
     */
    public static DeviceStrategy strategy;
    private final int beautyUndoSize;

    public int getBeautyUndoSize() {
        return beautyUndoSize;
    }

    static {
        build();
    }

    public static int getCropSourceMax(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns the longer screen side, but never less than 1280. A 1440x2560 screen gives 2560.
        return Math.max(CROP_SOURCE_MAX, Math.max(dm.heightPixels, dm.widthPixels));
    }

    public static int getVideoMax(int width) {
        // Whenever MemoryStrategy reports low video, the result is 640. Otherwise width is
        // bucketed: 1280 or more gives 1280, 960 to 1279 gives 960 (for example 1080 becomes 960),
        // and anything smaller gives 640.
        if (MemoryStrategy.isLowVideo()) {
            return VIDEO_MIN;
        } else if (width >= VIDEO_MAX) {
            return VIDEO_MAX;
        } else if (width >= VIDEO_MIN + (VIDEO_MAX - VIDEO_MIN) / 2) {
            return VIDEO_MIN + (VIDEO_MAX - VIDEO_MIN) / 2;
        }
        return VIDEO_MIN;
    }

    private final int highSize;
    private final int middleSize;

    DeviceStrategy(int beautyUndoSize, int highSize, int middleSize) {
        this.beautyUndoSize = beautyUndoSize;
        this.highSize = highSize;
        this.middleSize = middleSize;
    }

    public static void build() {

        if (AppPreferenceAsyncImpl.instance().getDeviceLevel() == DeviceLevel.C_LOW) {
            strategy = LOW_LEVEL;
        } else {
            strategy = HIGH_LEVEL;
        }
    }

    /**
     * Any value other than HIGH, including MEDIUM, falls through to middleSize.
     */
    public int getMaxSize(ResolutionType resolutionType) {
        switch (resolutionType) {
        case HIGH:
            return highSize;
        case MEDIUM:
        default:
            return middleSize;
        }
    }

    private int getMaxTakeSize(ResolutionType resolutionType) {
        // B_MID with medium returns 1280 directly, and B_MID with high gives 2160. A_HIGH gives
        // 2560 for high and 1280 for medium. Every other level gives 1280 for high and 640 for
        // medium.
        int maxSize = 1280;
        switch (AppPreferenceAsyncImpl.instance().getDeviceLevel()) {
        case B_MID:
            if (resolutionType.isMedium()) {
                return 1280;
            } else {
                maxSize = 2160;
            }
            break;
        case A_HIGH:
            maxSize = 2560;
            break;
        default:
        }
        if (resolutionType.isHigh()) {
            return maxSize;
        } else {
            return maxSize / 2;
        }
    }

    public int getMaxTakeSize() {
        ResolutionType resolutionType = SavePreferenceAsyncImpl.instance().getPhotoResolution(SavePreference.PhotoType.ORIGINAL);
        // Capped by the stored texture limit: A_HIGH at high resolution with a 2048 limit gives
        // 2048.
        return Math.min(AppPreferenceAsyncImpl.instance().getMaxTextureSize(), getMaxTakeSize(resolutionType));
    }

    public int getMaxEditSize() {
        ResolutionType resolutionType = SavePreferenceAsyncImpl.instance().getPhotoResolution(SavePreference.PhotoType.DECORATED);
        // Unlike the take size, the edit size comes from the tier's own high and middle sizes, not
        // from the device level.
        return Math.min(AppPreferenceAsyncImpl.instance().getMaxTextureSize(), getMaxSize(resolutionType));
    }

    public int getBigImageMemoryCacheSize() {
        return BIG_IMAGE_HARD_CACHE_CAPACITY;
    }

    public int getDefaultImageMemoryCacheSize(boolean needToMinimize) {
        if (needToMinimize) {
            return DEFAULT_CACHE_CAPACITY_WHEN_NEED_TO_MINIMIZE;
        } else {
            return DEFAULT_CACHE_CAPACITY;
        }
    }

}
