/*
 * Turns a ShapeItem's outline into two bitmaps on the padded canvas supplied by its
 * BitmapPopulatable. One is a mask that is opaque outside the shape and clear inside; the other is
 * a stroked border kept only outside a slightly shrunk copy of that mask. setBitmap must come
 * first, because the source bitmap sets the size the outline is scaled to. populate builds the
 * outline and then the mask, populateBorderBitmap follows it, and release frees both bitmaps once
 * the caller has drawn them.
 */
package com.welsatra.camera.open.crop.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.PathItem.PathType;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.common.android.utils.helper.BitmapHelper;
import com.welsatra.common.android.utils.util.BitmapEx;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

public class BorderPopulator {
    static final LogObject LOG = new LogObject("njapp");
    /**
     * Inset in pixels used when the mask is shrunk to clip the border.
     */
    static final int BORDER_ALPHA_OFFSET = 2;

    public BorderPopulator(BitmapPopulatable bitmapPopulatable, Context context) {
        super();
        this.bitmapPopulatable = bitmapPopulatable;
        this.context = context;
    }

    public void release() {
        BitmapHelper.releaseBitmapSafely(alphaBitmap);
        BitmapHelper.releaseBitmapSafely(borderBitmap);
    }
    
    public Bitmap getAlphaBitmap() {
        return BitmapHelper.getBitmapWithRecycledCheck(alphaBitmap);
    }

    public Bitmap getBorderBitmap() {
        return BitmapHelper.getBitmapWithRecycledCheck(borderBitmap);
    }

    public void populate(ShapeItem item) {
        populatePath(item);
        populateAlphaBitmap();
    }
    
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    private Context context;
    BitmapPopulatable bitmapPopulatable;
    /**
     * Combined outline in source-bitmap coordinates; it is copied before translation, so the
     * stored path itself is never shifted.
     */
    Path totalPath;
    List<Path> seperatedPathList = new ArrayList<Path>();
    Bitmap bitmap;
    Bitmap alphaBitmap;
    Bitmap borderBitmap;

    /**
     * Every command goes into the combined path, while M starts a fresh sub-path and Z files the
     * current one. Commands before the first M land in the initial sub-path, and a sub-path with
     * no Z before the next M is left out of the list.
     */
    void populatePath(ShapeItem item) {
        AssertException.assertNotNull(item);
        Path path = new Path();
        seperatedPathList.clear();
        Path subPath = new Path();
        for (PathItem pathItem : item.pathList) {
            if (pathItem.pathType.equals(PathType.M)) {
                subPath = new Path();
            }
            pathItem.pathType.buildPath(path, pathItem.pointList);
            pathItem.pathType.buildPath(subPath, pathItem.pointList);
            if (pathItem.pathType.equals(PathType.Z)) {
                seperatedPathList.add(subPath);
            }
        }
        
        Matrix flipMatrix = new Matrix();
        if (item.flipFlag) {
            // Mirrors horizontally about x = 0; the centering below brings the mirrored shape back
            // into view, because it works from the path's own bounds.
            flipMatrix.setScale(-1, 1);
            path.transform(flipMatrix);
            for (Path localSubPath : seperatedPathList) {
                localSubPath.transform(flipMatrix);
            }
        }
        
        Matrix mat = new Matrix();

        // Each axis is scaled independently to the bitmap, so the shape's aspect ratio may change.
        float sx = (float) bitmap.getWidth() / item.width;
        float sy = (float) bitmap.getHeight() / item.height;
        LOG.debug(String.format("(sx, sy) = (%.2f, %.2f) bitmap = (%d, %d)", sx, sy, bitmap
                .getWidth(), bitmap.getHeight()));

        RectF floatBounds = new RectF();
        path.computeBounds(floatBounds, false);
        LOG.debug(String.format("bounds (%.2f, %.2f, %.2f, %.2f)", floatBounds.left, floatBounds
                .top, floatBounds.right, floatBounds.bottom));
        
        Region region = new Region();
        region.setPath(path, new Region(Math.round(floatBounds.left), Math.round(floatBounds.top), Math.round(floatBounds.right),
                Math.round(floatBounds.bottom)));
        Rect bounds = region.getBounds();
        LOG.debug(String.format("bounds (%d, %d, %d, %d)", bounds.left, bounds.top, bounds.right,
                bounds.bottom));

        // Scales about the center of the outline's pixel bounds, then moves that center to the
        // bitmap center. For example, a 400x300 bitmap and a 200x150 shape whose bounds center is
        // (100, 75) give a scale of 2 and a shift of (100, 75), ending at (200, 150).
        mat.postScale(sx, sy, bounds.centerX(), bounds.centerY());
        mat.postTranslate(bitmap.getWidth() / 2 - bounds.centerX(), bitmap.getHeight() / 2
                - bounds.centerY());
        path.transform(mat);
        for (Path localSubPath : seperatedPathList) {
            localSubPath.transform(mat);
        }

        totalPath = path;
    }

    void populateAlphaBitmap() {
        BitmapHelper.releaseBitmapSafely(alphaBitmap);
        alphaBitmap = bitmapPopulatable.getNewBitmap();
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int bgColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_03);
        rectPaint.setColor(bgColor);
        rectPaint.setStyle(Style.FILL);
        rectPaint.setStrokeWidth(Integer.MAX_VALUE);
        Canvas cv = new Canvas(alphaBitmap);
        for (Path localSubPath : seperatedPathList) {
            // translatePath changes the stored sub-paths in place, so this relies on populatePath
            // having rebuilt them just before, which populate ensures.
            bitmapPopulatable.translatePath(localSubPath);
            // Each sub-path is filled on its own, so the mask covers the union of their areas.
            cv.drawPath(localSubPath, rectPaint);
        }

        Bitmap inverted = bitmapPopulatable.getNewBitmap();
        Canvas cv2 = new Canvas(inverted);
        cv2.drawColor(bgColor);

        Paint paint = new Paint();
        // The background fill, masked with the inverted alpha, keeps colour only where no sub-path
        // was drawn, giving a mask that is opaque outside the shape and clear inside.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, -1, 255   // Alpha inversion
        });
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cv2.drawBitmap(alphaBitmap, 0, 0, paint);

        BitmapHelper.releaseBitmapSafely(alphaBitmap);
        alphaBitmap = inverted;
    }

    public void populateBorderBitmap(Paint p, int borderWidth) {
        BitmapHelper.releaseBitmapSafely(borderBitmap);
 
        // With no paint, no outline or no mask, the border is left null and composing skips it.
        if (p == null || totalPath == null || getAlphaBitmap() == null) {
            borderBitmap = null;
            return;
        }
        
        Path newPath = new Path(totalPath);
        bitmapPopulatable.translatePath(newPath);
        
        borderBitmap = bitmapPopulatable.getNewBitmap();
        p.setStyle(Style.STROKE);
        p.setStrokeCap(Cap.BUTT);
        p.setStrokeJoin(Join.MITER);
        p.setStrokeMiter(6);
        // The stroke is centered on the outline, so doubling the width puts borderWidth pixels on
        // each side before the inner half is mostly masked away.
        p.setStrokeWidth(borderWidth * 2);
        Canvas cv = new Canvas(borderBitmap);
        cv.drawPath(newPath, p);

        Paint paint = new Paint();
        // With DST_IN, the stroke is kept only where the mask is opaque, which is outside the
        // shape.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 1, 0      // alpha kept as is
        });
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The mask is shrunk by 4 pixels in each dimension and drawn 2 pixels in, so a
        // 1000-pixel-wide mask spans x = 2 to 998. Its clear interior shrinks toward the center,
        // which lets the kept stroke reach slightly inside the original outline.
        Bitmap scaledBitmap = BitmapEx.createScaledBitmap(alphaBitmap,
                alphaBitmap.getWidth() - BORDER_ALPHA_OFFSET * 2,
                alphaBitmap.getHeight() - BORDER_ALPHA_OFFSET * 2, true);

        cv.drawBitmap(scaledBitmap, BORDER_ALPHA_OFFSET, BORDER_ALPHA_OFFSET, paint);
        scaledBitmap.recycle();
    }
}
