package com.welsatra.camera.open.edit.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class WatermarkDrawHelper {
    /**
     * The watermark covers 1.76% of the image area; for a 1000x1000 area that is 17600 square
     * pixels.
     */
    public static float SCALE_AREA = 0.0176f;
    /**
     * In crop mode the watermark diagonal is at least 16% of the image width.
     */
    public static float SCALE_MIN_DIAGONAL = 0.16f;
    private static Paint watermarkPaint;

    public static void draw(Canvas canvas, Bitmap bitmap, int margin) {
        drawPreview(canvas, bitmap, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), margin, null, true);
    }

    public static void drawCropMode(Canvas canvas, Bitmap bitmap, RectF imageArea, int margin) {
        drawPreview(canvas, bitmap, imageArea, margin, null, false);
    }

    /**
     * draw watermark on canvas at the bottom right of the image area
     *
     * @param canvas   canvas
     * @param bitmap   watermark bitmap
     * @param imageArea area of the image
     * @param margin   margin
     * @param outRect  rect to save the watermark area, may be null
     * @param recycleBitmap  true to scale the bitmap into the watermark area,
     *                       false to scale it with the minimum diagonal applied and return it
     *
     * @return the drawn bitmap when recycleBitmap is false, otherwise null
     */
    public static Bitmap drawPreview(Canvas canvas, Bitmap bitmap, RectF imageArea, int margin, RectF outRect, boolean recycleBitmap) {
        // Keeps the bitmap aspect ratio: height = sqrt(area / ratio), width = area / height. A 4:1
        // bitmap on 1000x1000 gives about 66 x 265.
        float area = (imageArea.width() * imageArea.height()) * SCALE_AREA;
        float ratio = (float)bitmap.getWidth() / bitmap.getHeight();
        float bitmapHeight = (float) Math.sqrt(area / ratio);
        float bitmapWidth = area / bitmapHeight;

        if (!recycleBitmap) {
            // The diagonal is enlarged when it is too short; with the example above 273 is raised
            // to 160 only if below, so here it stays.
            int minDiagonal = (int) (imageArea.width() * SCALE_MIN_DIAGONAL);
            float currDiagonal = (float) Math.sqrt(bitmapHeight * bitmapHeight + bitmapWidth * bitmapWidth);
            if(currDiagonal < minDiagonal) {
                float scale = minDiagonal / currDiagonal;
                bitmapHeight = bitmapHeight * scale;
                bitmapWidth = bitmapWidth * scale;
            }
        }

        // Places the watermark at the bottom right corner of the image area, inset by margin.
        float watermarkLeft = imageArea.right - margin - bitmapWidth;
        float watermarkTop = imageArea.bottom - margin - bitmapHeight;

        if (outRect != null) {
            outRect.set(watermarkLeft, watermarkTop, watermarkLeft + bitmapWidth, watermarkTop + bitmapHeight);
        }
        // A single shared Paint at alpha 178 of 255, about 70% opacity.
        if(watermarkPaint == null) {
            watermarkPaint = new Paint();
            watermarkPaint.setAntiAlias(true);
            watermarkPaint.setDither(true);
            watermarkPaint.setFilterBitmap(true);
            watermarkPaint.setAlpha(178);
        }


        // Scales the bitmap by width so it fills the computed rectangle.
        if (recycleBitmap) {
            RectF area2 = new RectF(watermarkLeft, watermarkTop, watermarkLeft + bitmapWidth, watermarkTop + bitmapHeight);
            float rectScale = area2.width() / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(rectScale, rectScale);
            matrix.postTranslate(watermarkLeft, watermarkTop);
            canvas.drawBitmap(bitmap, matrix, watermarkPaint);
            return null;
        } else {
            // Drawn scaled to the computed size at the computed position.
            Matrix cropMatrix = new Matrix();
            cropMatrix.postScale(bitmapWidth / bitmap.getWidth(), bitmapHeight / bitmap.getHeight());
            cropMatrix.postTranslate(watermarkLeft, watermarkTop);
            canvas.drawBitmap(bitmap, cropMatrix, watermarkPaint);
            return bitmap;
        }
    }


}
