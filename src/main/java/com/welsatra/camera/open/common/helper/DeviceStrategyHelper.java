/*
 * Decides whether stamp images are downsampled: never under the HIGH_LEVEL device strategy or for
 * AUTO downloads, otherwise only when width times height reaches the low-memory area threshold.
 */
package com.welsatra.camera.open.common.helper;

import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.resource.model.DownloadType;

public class DeviceStrategyHelper {

    // for stamp sample size
    public static final int SAMPLE_VALUE = 2;
    public static final float SCALE_FACTOR_WHEN_SAMPLING = 2.0f;

    final static int AREA_THRESHOLD_AT_LOW_MEMORY = 307200;

    public static boolean needToSampleStamp() {
        return !DeviceStrategy.strategy.equals(DeviceStrategy.HIGH_LEVEL);
    }

    public static boolean needToSampleStamp(int w, int h) {
        if (!needToSampleStamp()) {
            return false;
        }
        // Example: 640 by 480 gives 307200, which meets the threshold and is sampled; 639 by 480
        // gives 306720 and is not.
        if (w * h >= AREA_THRESHOLD_AT_LOW_MEMORY) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean needToSampleStamp(DownloadType downloadType, int w, int h) {
        if (DownloadType.AUTO.equals(downloadType)) {
            return false;
        }
        return needToSampleStamp(w, h);
    }

}
