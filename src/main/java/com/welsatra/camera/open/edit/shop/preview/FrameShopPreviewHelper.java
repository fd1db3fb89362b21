/*
 * Keeps one downscaled preview of a filtered photo as a JPEG file in the app's internal files
 * directory. saveFilteredPhotoOnSync scales the bitmap to fit the screen width and a fixed height,
 * then writes it on the calling thread. loadFilteredImageBitmapOnFile reads the same file back,
 * and deleteFilteredPhotoOnAsync removes it in the background. All three build the same path
 * through getPreviewPhotoFilePath, so they always share a single file.
 */
package com.welsatra.camera.open.edit.shop.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.welsatra.camera.open.gallery.util.ImageUtil;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.linecorp.android.common.jpegturbo.JpegTurbo;

import java.io.File;

import jp.naver.android.commons.lang.LogObject;

public class FrameShopPreviewHelper {

    /**
     * Used as the file name under the internal files directory and also as the tag of the loaded
     * SafeBitmap.
     */
    private static final String TEMP_PREVIEW_PHOTO_FILEPATH = "tmp_filtered_preview_photo";
    private static final LogObject LOG = new LogObject("FrameShopPreview");
    /**
     * Already converted from 180 dp to pixels when the class loads, despite the DP suffix.
     */
    public static final int STATIC_PREVEIW_HEIGHT_MAX_DP = GraphicUtils.dipsToPixels(180);

    /**
     * Returns null when no preview file exists; otherwise decodes the whole file at its stored
     * size.
     */
    public SafeBitmap loadFilteredImageBitmapOnFile() {
        File image = new File(getPreviewPhotoFilePath());
        if (!image.exists()) {
            return null;
        }
        String filePath = image.getAbsolutePath();
        return new SafeBitmap(BitmapFactoryEx.decodeFile(filePath), TEMP_PREVIEW_PHOTO_FILEPATH);
    }

    public interface OnImageHandleListener {
        void onResult(boolean result);
    }

    /**
     * Blocks while scaling and compressing, and returns false if the file cannot be written.
     */
    public boolean saveFilteredPhotoOnSync(Activity activity, Bitmap filtered) {
        final HandyProfiler profiler = new HandyProfiler(LOG);
        final int originalWidth = filtered.getWidth();
        final int originalHeight = filtered.getHeight();

        final DisplayMetrics metrics = ImageUtil.DisplayMetricsKeeper.getDisplayMetrics(activity);
        // Example: a 2000x1500 bitmap, a 1080 px wide screen and a 540 px limit give a width ratio
        // of 0.54 and a height ratio of 0.36. The smaller, 0.36, wins, so the result is 720x540.
        // When both ratios exceed 1, the bitmap is enlarged.
        float scale = getResizeScale(originalWidth, originalHeight, metrics.widthPixels, STATIC_PREVEIW_HEIGHT_MAX_DP);

        final int finalWidth = (int) (originalWidth * scale);
        final int finalHeight = (int) (originalHeight * scale);
        LOG.debug("saveFilteredPhotoOnSync scale:" + scale + "/finalWidth:" + finalWidth + "/finalHeight:" + finalHeight);
        final Bitmap resized = BitmapEx.createScaledBitmap(filtered, finalWidth, finalHeight, false);

        File temp = new File(getPreviewPhotoFilePath());
        try {
            // A false return, meaning the file already exists, is ignored; the compress call below
            // writes to that path.
            temp.createNewFile();
            // Quality 100, so the size reduction comes from the scaling alone.
            if (!JpegTurbo.compressSafely(resized, 100, temp.getAbsolutePath())) {
                // Removing the failed file makes loadFilteredImageBitmapOnFile return null instead
                // of decoding a bad image.
                temp.delete();    //broken file
                return false;
            }
        } catch (Exception ex) {
            temp.delete();    //broken file
            LOG.error(ex);
            return false;
        } finally {
            // Timing is logged on success and failure alike.
            profiler.tockWithDebug("saveFilteredPhotoOnSync");
        }
        return true;
    }

    private String getPreviewPhotoFilePath() {
        return PlatformUtils.getInternalFilesDir().getAbsolutePath() + "/" + TEMP_PREVIEW_PHOTO_FILEPATH;
    }

    /**
     * Despite the parameter names, the first two are the source size and heightDpLimit is already
     * in pixels. The result is the largest factor that keeps both dimensions within the limits.
     */
    private float getResizeScale(int outWidth, int outHeight, int widthPixels, int heightDpLimit) {
        float widthScale = (float) widthPixels / (float) outWidth;
        float heightScale = (float) heightDpLimit / (float) outHeight;
        float scale = Math.min(widthScale, heightScale);
        LOG.debug("getResizeScale scale:" + scale + "/originWidth:" + outWidth + "/originHeight:" + outHeight);
        return scale;
    }

    /**
     * Deletion runs on a background thread, and the result is only logged, so callers cannot wait
     * for it.
     */
    public void deleteFilteredPhotoOnAsync() {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                File temp = new File(getPreviewPhotoFilePath());
                return temp.delete();
            }

            @Override
            public void onResult(boolean isDelete, Exception error) {
                LOG.debug("deleteFilteredPhotoOnAsync result:" + isDelete);
            }
        }).executeOnMultiThreaded();
    }

}
