/*
 * Static bitmap helpers for cropping: fitting a crop result to a requested size, scaling and
 * rotating with matrices, closing streams while logging failures, and telling from a URI whether
 * an image is JPEG. None of the bitmap methods recycles a bitmap, including the intermediates made
 * while halving.
 */
package com.welsatra.camera.open.crop.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.welsatra.common.android.image.BitmapPaintHolder;
import com.welsatra.common.android.utils.util.BitmapEx;

import java.io.Closeable;

import jp.naver.android.commons.lang.LogObject;

public class Util {

    private static final String JPEG = "jpeg";
    private static final String JPG = "jpg";
    private static final LogObject LOG = new LogObject("CropUtil");

    private Util() {
    }

    public static Bitmap transform(Bitmap in, int widthHint, int heightHint,
                                   boolean isPickerModeOrImportHome) {
        int widthDiff = in.getWidth() - widthHint;
        int heightDiff = in.getHeight() - heightHint;

        // Picker or home import always scales to the hints, up or down. Otherwise only an input at
        // least as large in both dimensions is scaled, and a smaller one is centered without
        // enlargement.
        if (isPickerModeOrImportHome || widthDiff >= 0 && heightDiff >= 0) {
            return buildQualityBitmap(in, widthHint, heightHint);
        }

        return getNoScaleUpBitmap(in, widthHint, heightHint, widthDiff, heightDiff);
    }

    private static Bitmap buildQualityBitmap(Bitmap in, int widthHint, int heightHint) {
        float scaleWidthRatio = (float) widthHint / in.getWidth();
        float scaleHeightRatio = (float) heightHint / in.getHeight();
        // While both sides would shrink below half, the bitmap is halved first for smoother
        // filtering. For example, 4000x3000 to 900x675 halves to 2000x1500, then to 1000x750, then
        // scales once to 900x675.
        if (scaleWidthRatio < 0.5f && scaleHeightRatio < 0.5f) {
            in = Bitmap.createScaledBitmap(in, in.getWidth() / 2, in.getHeight() / 2, true);
            return buildQualityBitmap(in, widthHint, heightHint);
        }
        return Bitmap.createScaledBitmap(in, widthHint, heightHint, true);
    }

    private static Bitmap getNoScaleUpBitmap(Bitmap in, int widthHint, int heightHint, int widthDiff, int heightDiff) {
        Bitmap fittedOut = BitmapEx.createBitmap(widthHint, heightHint, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fittedOut);
        // A dimension larger than the hint is cropped around its center; a smaller one starts at 0
        // and is used whole.
        int startX = Math.max(0, widthDiff / 2);
        int startY = Math.max(0, heightDiff / 2);

        int endX = startX + Math.min(widthHint, in.getWidth());
        int endY = startY + Math.min(heightHint, in.getHeight());
        Rect src = new Rect(startX, startY, endX, endY);

        // if in is small, center it in the output
        int paddingLeft = (widthHint - src.width()) / 2;
        // With an 800x600 input and hints 1000x500, src is (0,50)-(800,550) and padding is left
        // 100 and top 0, so dst is (100,0)-(900,500) and the 100-pixel side strips are left
        // unpainted.
        int paddingTop = (heightHint - src.height()) / 2;
        int paddingRight = widthHint - paddingLeft;
        int paddingBottom = heightHint - paddingTop;
        Rect dst = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
        canvas.drawBitmap(in, src, dst, null);
        return fittedOut;
    }

    /**
     * Null is ignored, and any Throwable from close is logged rather than thrown.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }

        try {
            c.close();
        } catch (Throwable t) {
            LOG.warn(t);
        }
    }

    public static Bitmap getScaleImage(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The output size is truncated to whole pixels, and the canvas matrix scales the drawing
        // to match.
        Bitmap newBmp = Bitmap.createBitmap((int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, 0, 0, BitmapPaintHolder.getPaint());
        return newBmp;
    }

    public static Bitmap rotateImage(Bitmap src, float degree, float scale) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotation is applied before the scale, and the final filter flag smooths the resampling.
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap scaleImage(Bitmap src, float scale){
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return BitmapEx.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap scaleImage(Bitmap src, int targetSize) {
        int targetWidth;
        int targetHeight;
        float scale;

        // The shorter side is brought to targetSize and the other side scaled in proportion:
        // 3000x4000 with 1080 gives scale 0.36 and 1080x1440. A square image takes the else
        // branch.
        if (src.getHeight() > src.getWidth()) {
            scale = (float) targetSize / src.getWidth();
            targetWidth = targetSize;
            targetHeight = (int) (src.getHeight() * scale);
        } else {
            scale = (float) targetSize / src.getHeight();
            targetWidth = (int) (src.getWidth() * scale);
            targetHeight = targetSize;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap resized = Bitmap.createBitmap(targetWidth, targetHeight, src.getConfig());
        Canvas canvas = new Canvas(resized);
        canvas.setMatrix(matrix);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(src, 0, 0, paint);

        return resized;
    }

    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return BitmapEx.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static boolean isJpegFormat(ContentResolver contentResolver, Uri uri) {
        boolean isJpeg = false;
        String ext = "";

        if (uri == null) {
            return isJpeg;
        }

        // For file URIs containing a dot, the extension is cut from the last path segment; other
        // URIs go through the resolver's MIME type.
        if (uri.getScheme().equals("file") && uri.toString().contains(".")) {
            String path = uri.getLastPathSegment();
            ext = path.substring(path.lastIndexOf(".") + 1);
        } else {
            String mimeType = contentResolver.getType(uri);
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }

        // equalsIgnoreCase returns false for a null extension, so an unknown type counts as not
        // JPEG.
        if (JPEG.equalsIgnoreCase(ext) ||
                JPG.equalsIgnoreCase(ext)) {
            isJpeg = true;
        }

        return isJpeg;
    }
}
