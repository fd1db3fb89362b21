/*
 * Shows a bitmap through one image matrix made of two parts: a base transform that rotates the
 * image, fits it inside the padded view and centers it without enlarging it, and a supplementary
 * matrix that holds zoom and pan. If a bitmap is set before the view has a width, the work is
 * deferred to a runnable that the next onLayout runs, and each layout recomputes the base matrix
 * for the new size. transform scales the supplementary matrix about one point and moves it toward
 * another, clamps the result, then pushes base times supplementary to the view. A bitmap that is
 * replaced is passed to the optional Recycler.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welsatra.camera.open.crop.model.RotatableBitmap;

abstract class ImageViewTouchBase extends ImageView {

    @SuppressWarnings("unused")
    private static final String TAG = "ImageViewTouchBase";
    static final float SCALE_RATE = 1.25F;

    // This is the base transformation which is used to show the image
    // initially. The current computation for this shows the image in
    // it's entirety, letterboxing as needed.
    protected Matrix baseMatrix = new Matrix();

    // This is the supplementary transformation which reflects what
    // the user has done in terms of zooming and panning.
    protected Matrix suppMatrix = new Matrix();
    /**
     * Last supplementary matrix that transform accepted; it is restored when a transform would
     * push the scale above MAX_SCALE.
     */
    private Matrix prevSuppMatrix = new Matrix();

    // This is the final matrix which is computed as the concatentation
    // of the base matrix and the supplementary matrix.
    private final Matrix displayMatrix = new Matrix();

    // Temporary buffer used for getting the values out of a matrix.
    private final float[] matrixValues = new float[9];

    // The current bitmap being displayed.
    protected final RotatableBitmap displayedBitmap = new RotatableBitmap(null);

    /**
     * View size from the most recent onLayout; it stays -1 until the first layout, and maxZoom
     * divides by it.
     */
    int thisWidth = -1;
    int thisHeight = -1;

    int originalBitmapWidth = 0;
    int originalBitmapHeight = 0;

    /**
     * Cached by setImageRotateBitmapResetBase and used in transform as the cap on a requested
     * scale.
     */
    float maxZoom;

    /**
     * MAX_SCALE bounds the supplementary scale in transform and is also the multiplier in maxZoom;
     * MIN_SCALE is the lowest supplementary scale transform allows.
     */
    private static final float MAX_SCALE = 4.0f;
    private static final float MIN_SCALE = 1.0f;

    private Recycler recycler;

    public static interface Recycler {

        public void recycle(Bitmap b);
    }

    public void setRecycler(final Recycler recycler) {
        this.recycler = recycler;
    }

    protected int lastXTouchPos;
    protected int lastYTouchPos;

    public ImageViewTouchBase(final Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        thisWidth = right - left;
        thisHeight = bottom - top;
        // The field is cleared before the runnable runs, so the deferred call can queue itself
        // again if the width is still not positive, and it is never run twice.
        final Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        // Only the base matrix is rebuilt for the new size, so the zoom and pan held in suppMatrix
        // carry over.
        if (displayedBitmap.getBitmap() != null) {
            getProperBaseMatrix(displayedBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        setImageBitmap(bitmap, 0);
    }

    /**
     * The rotation is stored in the shared displayedBitmap, so later base recomputations in
     * onLayout and setBaseImagePadding rotate the image the same way.
     */
    private void setImageBitmap(final Bitmap bitmap, final int rotation) {
        super.setImageBitmap(bitmap);
        final Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }

        final Bitmap old = displayedBitmap.getBitmap();
        displayedBitmap.setBitmap(bitmap);
        displayedBitmap.setRotation(rotation);

        // The old bitmap is recycled only when it is a different object, so setting the bitmap
        // already on screen again does not recycle it.
        if (old != null && old != bitmap && recycler != null) {
            recycler.recycle(old);
        }
    }

    public void setImageBitmapResetBase(final Bitmap bitmap,
            final boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotatableBitmap(bitmap), resetSupp);
        if (bitmap != null) {
            originalBitmapWidth = bitmap.getWidth();
            originalBitmapHeight = bitmap.getHeight();
        }
    }

    public void setImageRotateBitmapResetBase(final RotatableBitmap bitmap,
            final boolean resetSupp) {
        final int viewWidth = getWidth();

        // Before layout getWidth() is 0, and the fit computation would divide by a non-positive
        // size, so the call is stored and replayed from onLayout.
        if (viewWidth <= 0) {
            onLayoutRunnable = new Runnable() {

                public void run() {
                    setImageRotateBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }

        if (bitmap.getBitmap() != null) {
            getProperBaseMatrix(bitmap, baseMatrix);
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            // A null bitmap resets the base matrix to identity and clears the view.
            baseMatrix.reset();
            setImageBitmap(null);
        }

        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // This runs after the bitmap is stored, because maxZoom reads displayedBitmap.
        maxZoom = maxZoom();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected float getValue(final Matrix matrix, final int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * Only the x scale is read, so the result is the zoom factor only while the matrix holds
     * uniform scale and translation.
     */
    protected float getScale(final Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        return getScale(suppMatrix);
    }

    // Runnable to run once the layout has been done.
    private Runnable onLayoutRunnable = null;
    private int padding = 0;

    protected Handler handler = new Handler();

    public void setBaseImagePadding(final int padding) {
        this.padding = padding;
        if (displayedBitmap.getBitmap() != null) {
            getProperBaseMatrix(displayedBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void getProperBaseMatrix(final RotatableBitmap bitmap,
            final Matrix matrix) {
    	getProperBaseMatrix(bitmap, matrix, padding);
    }

    // Get the image matrix which is used to display the image initially. The
    // image will be shown letterboxed as necessary, centered in the view,
    // never enlarged and not distorted.
    protected void getProperBaseMatrix(final RotatableBitmap bitmap,
            final Matrix matrix, int padding) {
        // Padding is subtracted once from each dimension for the fit and added back in the
        // translation, so the image is centered in the full view. Example: a 1000x800 view with
        // padding 20 and a 2000x1000 image gives 980x780, scale min(0.49, 0.78, 1) = 0.49, and a
        // translation of ((1000 - 980) / 2, (800 - 490) / 2) = (10, 155).
        final float viewWidth = (float) getWidth() - padding;
        final float viewHeight = (float) getHeight() - padding;

        final float w = bitmap.getScaledWidth();
        final float h = bitmap.getScaledHeight();
        matrix.reset();

        // Never scale the image up
        final float scale = Math.min(
                Math.min(viewWidth / w, 1F), Math.min(viewHeight / h, 1F));
        
        // Rotation goes first, so the scale and centering act on the rotated image.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth + padding - scale * w) / 2F,
                (viewHeight + padding - scale * h) / 2F);
    }

    // Combine the base matrix and the supp matrix to make the final matrix.
    protected Matrix getImageViewMatrix() {
        // The same displayMatrix instance is returned on every call and is overwritten by the next
        // call.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float maxZoom() {
        if (displayedBitmap.getBitmap() == null) {
            return 1F;
        }

        // Example: a 2000x1000 image in a 1000x800 view gives fw = 2 and fh = 1.25, so maxZoom is
        // 2 * 4 = 8.
        float fw = displayedBitmap.getScaledWidth() / (float) thisWidth;
        float fh = displayedBitmap.getScaledHeight() / (float) thisHeight;
        return Math.max(fw, fh) * MAX_SCALE;
    }
    
    protected void transform(final float scale, final Point src, final Point dst) {
    	// scale is a target absolute supplementary scale. It is capped at maxZoom and turned into
    	// a factor relative to the current scale: from a current 2, a request of 3 gives
    	// postScale(1.5) about src, then a shift by dst - src.
    	float fs = (scale > maxZoom) ? maxZoom : scale;
        float scaleBy = fs / getScale();
        suppMatrix.postScale(scaleBy, scaleBy, src.x, src.y);
        suppMatrix.postTranslate(dst.x - src.x, dst.y - src.y);
        
        float[] baseMatrixValues = new float[9];
        baseMatrix.getValues(baseMatrixValues);
        final float[] values = new float[9];
        suppMatrix.getValues(values);
        final float[] prevValues = new float[9];
        prevSuppMatrix.getValues(prevValues);
        // These clamps keep the translation at or below 0 and raise a scale below MIN_SCALE to
        // exactly MIN_SCALE on both axes.
        if (values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0;
        }
        if (values[Matrix.MTRANS_Y] > 0) {
            values[Matrix.MTRANS_Y] = 0;
        }
        if (values[Matrix.MSCALE_X] < MIN_SCALE) {
            values[Matrix.MSCALE_X] = MIN_SCALE;
            values[Matrix.MSCALE_Y] = MIN_SCALE;
        }

        // Above MAX_SCALE, the scale and the translation both revert to the last accepted state
        // rather than being capped.
        if (values[Matrix.MSCALE_X] > MAX_SCALE) {
            values[Matrix.MSCALE_X] = prevValues[Matrix.MSCALE_X];
            values[Matrix.MSCALE_Y] = prevValues[Matrix.MSCALE_Y];
            values[Matrix.MTRANS_X] = prevValues[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = prevValues[Matrix.MTRANS_Y];
        }

        // w - scale * w is the lowest translation that still keeps the scaled image's right or
        // bottom edge at the view's edge. Example: w = 1000 and scale 2 give -1000, so a
        // translation of -1200 is raised to -1000. Together with the earlier clamp, the
        // translation stays in [w(1 - scale), 0], and at scale 1 it is forced to 0.
        final int w = getWidth();
        final float widthDiff = w - values[Matrix.MSCALE_X] * w;
        final float heightDiff = getHeight() - values[Matrix.MSCALE_Y] * getHeight();

        float referenceTRANS_Y = heightDiff - values[Matrix.MTRANS_Y];
        float referenceTRANS_X = widthDiff - values[Matrix.MTRANS_X];
        if (referenceTRANS_Y > 0) {
            values[Matrix.MTRANS_Y] += referenceTRANS_Y;
        }

        if (referenceTRANS_X > 0) {
            values[Matrix.MTRANS_X] += referenceTRANS_X;
        }

        suppMatrix.setValues(values);
        // The clamped matrix becomes the fallback for the next transform that goes over MAX_SCALE.
        prevSuppMatrix.set(suppMatrix);
        setImageMatrix(getImageViewMatrix());
    }
}
