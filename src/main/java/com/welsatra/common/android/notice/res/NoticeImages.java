/*
 * Loads image files from the notice resource root set in LineNoticeConfig and turns them into
 * Drawables, using the path constants below as names relative to that root. getResourceAsStream
 * builds the full path and opens the stream, and getDrawable decodes it with density scaling.
 * getDrawable then returns a nine-patch drawable when the bitmap carries a chunk, or else a bitmap
 * drawable that may be rescaled once more. Each failure is logged and turns into a null result
 * rather than an exception.
 */
package com.welsatra.common.android.notice.res;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.LogObject;

import java.io.InputStream;

public final class NoticeImages {

    public final static LogObject LOG = new LogObject("PopupNotice");

    //for notice
    public static final String IMAGE_ERROR_RETRY_ICON_SMALL = "images/retry_icon_s.png";
    public static final String IMAGE_ERROR_RETRY_ICON = "images/retry_icon.png";

    /**
     * These .9.png names reach the nine-patch branch of getDrawable only if the decoded bitmap
     * holds a valid chunk; otherwise they are treated as plain images.
     */
    public static final String IMAGE_ERROR_RETRY_BTN_NORMAL = "images/btn_retry_normal.9.png";
    public static final String IMAGE_ERROR_RETRY_BTN_PRESSED = "images/btn_retry_pressed.9.png";

    public static final String IMAGE_BOARD_HEADER_BACKGROUND = "images/img_topbar_bg.9.png";

    //for popup notice
    public static final String IMAGE_POPUP_NEW_CLOSE_PRESSED_BTN = "images/btn_close_pressed.png";
    public static final String IMAGE_POPUP_NEW_CLOSE_BTN = "images/btn_close_normal.png";

    public static final String IMAGE_POPUP_NEW_CLOSE_PRESSED_BTN_SMALL = "images/btn_close_pressed_s.png";
    public static final String IMAGE_POPUP_NEW_CLOSE_BTN_SMALL = "images/btn_close_normal_s.png";

    public static final String IMAGE_POPUP_SHADOW_BACKGROUND = "images/popup_shadow.9.png";
    public static final String IMAGE_POPUP_ICON = "images/popup_notice_icon.png";

    /**
     * Any exception from the config lookup is logged and yields null, so callers must null-check;
     * the open stream belongs to the caller, and getDrawable closes it after decoding.
     */
    public static InputStream getResourceAsStream(String resPath) {
        String resCompletePath = LineNoticeConfig.getResPath() + resPath;
        InputStream is = null;
        try {
            is = LineNoticeConfig.getResourceAsStream(resCompletePath);
        }catch (Exception e) {
            LOG.error("getResourceAsStream " + resCompletePath, e);
        }
        return is;
    }

    /**
     * Suppresses the warning for the BitmapDrawable(Bitmap) constructor used at the end; returns
     * null when the stream is missing, decoding throws, or no bitmap results.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(final Context context, final String imageFileName) {
        InputStream resourceStream = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Source images are treated as high-density art; with inScaled the decoder multiplies size
        // by target/source density, so a 100px-wide image becomes 200px on a 480dpi screen and
        // about 67px on a 160dpi screen.
        options.inDensity = DisplayMetrics.DENSITY_HIGH;

        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        options.inScreenDensity = context.getResources().getDisplayMetrics().densityDpi;

        options.inDither = true;
        options.inScaled = true;

        Bitmap bitmap = null;
        int targetSdkVersion = 0;

        resourceStream = getResourceAsStream(imageFileName);

        if (resourceStream == null) {
            return null;
        }

        try {
            bitmap = BitmapFactory.decodeStream(resourceStream, null, options);
            resourceStream.close();
        } catch (Exception e) {
            LOG.error("decodeStream ", e);
            return null;
        }

        if (bitmap == null) {
            return null;
        }

        // A valid chunk makes the bitmap a nine-patch with empty padding, returned without the
        // scaledDensity step below.
        final byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        }

        // If the package lookup fails, targetSdkVersion stays 0 and the extra rescale is skipped.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            targetSdkVersion = ai.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("NameNotFoundException ", e);
        }

        // Scales again by scaledDensity, which includes the user's font scale, on top of the
        // decode scaling; adding 0.5 rounds to nearest, so a 33px width at 1.5 becomes 49.5 + 0.5
        // = 50.
        if (targetSdkVersion >= Build.VERSION_CODES.DONUT) {
            float density = context.getResources().getDisplayMetrics().scaledDensity;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((bitmap.getWidth() * density) + 0.5f),
                    (int) ((bitmap.getHeight() * density) + 0.5f), true);
        }

        return new BitmapDrawable(bitmap);
    }
}
