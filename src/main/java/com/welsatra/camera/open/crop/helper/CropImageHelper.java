/*
 * Static helpers for the crop screen: a starting zoom for a bitmap sized against the display, the
 * display's short side, and file URIs for crop output. Both URI methods open a private app file,
 * which creates or empties it, and return a file URI. When opening throws, they fall back to an
 * empty file under PlatformUtils.getExternalFilesDir(), and the opened stream is closed in
 * finally.
 */
package com.welsatra.camera.open.crop.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Display;

import com.welsatra.camera.open.activity.param.FlowType;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.PlatformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageHelper {

    /**
     * 초기 스케일 조정을 위한 scale 값 생성
     *
     * @param bitmap image bitmap
     * @param activity parent activity
     * @return calculated scale value
     */
    public static float getPBSInitialSccale(Bitmap bitmap, Activity activity) {
        if (bitmap == null) {
            return 1.0F;
        }

        // 화면 크기의 1/2 까지만 축소
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Short and long sides are taken so the result does not depend on screen orientation.
        int shortLength = Math.min(display.getWidth(), display.getHeight());
        int longLength = Math.max(display.getWidth(), display.getHeight());
        // Each side is capped at half the matching screen side and the factor never exceeds 1.0;
        // the smaller factor wins. On a 1080x1920 screen a 2000x3000 bitmap gives heightPer
        // 960/3000 = 0.32 and widthPer 540/2000 = 0.27, so 0.27 is returned.
        float heightPer = Math.min((longLength / 2.0F), bitmap.getHeight()) / bitmap.getHeight();
        float widthPer = Math.min((shortLength / 2.0F), bitmap.getWidth()) / bitmap.getWidth();
        return Math.min(widthPer, heightPer);
    }

    public static int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return Math.min(display.getWidth(), display.getHeight());
    }

    public static Uri prepareOutputUri(Context context) {
        Uri uri;
        String path;

        FileOutputStream fos = null;
        try {
            // The cast assumes the context is an Activity; a ClassCastException here lands in the
            // catch and takes the external-storage path.
            Activity activity = (Activity) context;
            String action = activity.getIntent().getAction();
            if (FlowType.getFlowTypeFromAction(action) == FlowType.DEFAULT) {
                path = "tmp_combined_photo";
            } else {
                path = "tmp_combined_photo_external";
            }

            // Opening with MODE_PRIVATE creates the file in the app's private files directory, or
            // truncates it if present, so the target starts empty.
            fos = context.openFileOutput(path, Context.MODE_PRIVATE);
            uri = Uri.fromFile(context.getFileStreamPath("tmp_combined_photo"));
            // Returning from inside try still runs the finally block that closes fos.
            return uri;
        } catch (Exception e) {
            // Reached when the private file can't be opened. An existing external file is reused
            // as is, and a failed createNewFile is only logged, so a URI is returned anyway.
            File outFile = new File(PlatformUtils.getExternalFilesDir(), "tmp_combined_photo");
            if (!outFile.exists()) {
                try {
                    outFile.createNewFile();
                } catch (IOException iE) {
                    ImageLogger.warn(iE);
                }
            }
            uri = Uri.fromFile(outFile);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ImageLogger.warn(e);
                }
            }
        }

        return uri;
    }

    public static Uri prepareOutputUriForThemeBg(Context context) {
        Uri uri;
        String path = "homeBgCropPhotoURI";

        FileOutputStream fos = null;
        try {
            // Same pattern as prepareOutputUri, but with one fixed file name regardless of the
            // intent action.
            fos = context.openFileOutput(path, Context.MODE_PRIVATE);
            uri = Uri.fromFile(context.getFileStreamPath("homeBgCropPhotoURI"));
            return uri;
        } catch (Exception e) {
            File outFile = new File(PlatformUtils.getExternalFilesDir(), "homeBgCropPhotoURI");
            if (!outFile.exists()) {
                try {
                    outFile.createNewFile();
                } catch (IOException iE) {
                    ImageLogger.warn(iE);
                }
            }
            uri = Uri.fromFile(outFile);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ImageLogger.warn(e);
                }
            }
        }

        return uri;
    }

}
