package com.welsatra.camera.open.shooting.record.utils;

public class BitrateUtil {

    public static int getBitrateForMediaCodec(int width, int height, int fps) {
        return getBitrate(width, height, fps) / 2;
    }

    // Scales with the pixel count and with the frame rate relative to 15fps.
    public static int getBitrate(int width, int height, int fps) {
        // Long math avoids int overflow. Example: 1280x720 at 30fps gives 921600 * 10 * 2 =
        // 18,432,000.
        return (int) (width * height * 1000L / 100L * fps / 15L);
    }
}
