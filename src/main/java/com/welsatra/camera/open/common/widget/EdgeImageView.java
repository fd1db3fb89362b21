/*
 * Builds a draw matrix from the image matrix plus a status-bar offset, a rotation and a scale
 * about the view's center; the scale is mirrored horizontally when the view is flipped. The matrix
 * is rebuilt on each draw and exposed through getDrawMatrix. The extra work runs only after
 * setImageSize has given a nonzero size and setTransform(true) has been called. The status-bar
 * offset is read once, from the canvas translation at the first such draw.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class EdgeImageView extends RecycledSafeImageView {
    private int imgWidth = 0;
    private int imgHeight = 0;

    private boolean forceStop = false;
    private boolean transform = false;
    private Paint yellowLinePaint;
    private Paint whiteLinePaint;
    private float statusBarHeight = 0;
    /**
     * Null until the first transformed draw; its creation marks that the status-bar height has
     * already been measured.
     */
    private Matrix initMatrix = null;
    private Matrix imageMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();

    private boolean fliped = false;
    private float degrees = 0f;

    public EdgeImageView(final Context context) {
        super(context);
        initPaint();
    }

    public EdgeImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public EdgeImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setImageSize(final int width, final int height) {
        imgWidth = width;
        imgHeight = height;
    }

    public void setForceStopZoomAndRotate(final boolean force) {
        forceStop = force;
    }

    public void setTransform(final boolean transform) {
        this.transform = transform;
    }

    public void setFlipAndRotate(final boolean fliped, final float degrees) {
        this.fliped = fliped;
        this.degrees = degrees;
    }

    private void initPaint() {
        if (yellowLinePaint != null && whiteLinePaint != null) {
            return;
        }

        yellowLinePaint = new Paint();
        yellowLinePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
        yellowLinePaint.setStrokeWidth(GraphicUtils.dipsToPixels(1));
        yellowLinePaint.setStyle(Paint.Style.STROKE);
        yellowLinePaint.setAntiAlias(true);

        whiteLinePaint = new Paint();
        whiteLinePaint.setColor(Color.WHITE);
        whiteLinePaint.setStrokeWidth(GraphicUtils.dipsToPixels(0.5f));
        whiteLinePaint.setStyle(Paint.Style.STROKE);
        whiteLinePaint.setAntiAlias(true);
    }

    @Override
    public void setImageMatrix(final Matrix matrix) {
        super.setImageMatrix(matrix);
        // A copy is kept because every draw rebuilds drawMatrix starting from it.
        imageMatrix.set(matrix);
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if (imgWidth == 0 || imgHeight == 0) {
            return;
        }

        if (!transform) {
            return;
        }

        // 计算状态栏高度
        if (initMatrix == null) {
            initMatrix = new Matrix();
            // The canvas Y translation at this first draw is taken as the status-bar height and is
            // never re-read.
            canvas.getMatrix(initMatrix);
            float[] values = new float[9];
            initMatrix.getValues(values);
            statusBarHeight = values[Matrix.MTRANS_Y];
        }

        int state = canvas.save();

        drawMatrix.set(this.imageMatrix);

        if (statusBarHeight != 0) {
            drawMatrix.postTranslate(0, statusBarHeight);
        }

        // The pivot is the view's center, shifted down by the status-bar height to match the
        // translation added above.
        drawMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f + statusBarHeight);

        final float scale = getDrawingScale();

        if (fliped) {
            // A negative X scale mirrors the image left to right about the same center.
            drawMatrix.postScale(-scale, scale, getWidth() / 2f, getHeight() / 2f + statusBarHeight);
        } else {
            drawMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f + statusBarHeight);
        }

        canvas.setMatrix(drawMatrix);

        canvas.restoreToCount(state);
    }

    /**
     * When the rotation is not a multiple of 180 degrees (for example 90 or -90), the image's
     * sides swap, so it is fitted by its longer side. For example, a 4000x3000 image in a view
     * 1000 px tall gives 1000/4000 = 0.25. Square images and rotations of 0 or 180 degrees get a
     * scale of 1.
     */
    private float getDrawingScale() {
        if (degrees % 180 != 0) {
            if (imgWidth > imgHeight) {
                return getHeight() / (float) imgWidth;
            } else if (imgWidth < imgHeight) {
                return getWidth() / (float) imgHeight;
            }
        }
        return 1f;
    }

    /**
     * Returns the internal instance, so its contents change on the next transformed draw.
     */
    public Matrix getDrawMatrix() {
        return drawMatrix;
    }
}
