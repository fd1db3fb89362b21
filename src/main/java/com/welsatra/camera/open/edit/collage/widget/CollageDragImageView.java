/*
 * Shows a collage image while it is dragged or animated, and tracks the rectangle the image
 * occupies once scaled to fit. prepareDragImage keeps the drawable's bitmap in dragBitmap so
 * clearDragImage can recycle it later. prepareAnimationImage shows a bitmap through a
 * caller-supplied matrix without keeping it. outlineRect is one shared instance:
 * calcScaledBitmapBounds and the private outline helper both overwrite it, and
 * getScaledBitmapBounds returns it. Callers therefore see any later change unless they copy it.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.widget.RecycledSafeImageView;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.GraphicUtils;

import jp.naver.android.commons.lang.LogObject;

public class CollageDragImageView extends RecycledSafeImageView {

    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    private Bitmap dragBitmap;

    boolean showOutline = true;
    private Rect outlineRect = new Rect();
    private Paint paint  = new Paint();
    private Path outlinePath = new Path();
    /**
     * Pixel width from a dimension resource. It is used as the paint's stroke width and to inset
     * the outline rectangle.
     */
    private int outlineWidth ;

    public CollageDragImageView(Context context) {
        super(context);
        paint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
        outlineWidth = getResources().getDimensionPixelSize(R.dimen.collage_drag_image_view_outline_width);
        paint.setStrokeWidth(outlineWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The drawable is detached before the bitmap is recycled, so the view never draws a recycled
     * bitmap. The bitmap belongs to the drawable passed to prepareDragImage, so that drawable
     * becomes unusable too.
     */
    public void clearDragImage() {
        setImageDrawable(null);
        if(dragBitmap!=null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    public Rect calcScaledBitmapBounds(Drawable drawable, int actualWidth, int actrualHeight) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();

        // Images are scaled down to fit, never up. For example, a 400x200 drawable in a 200x200
        // area gives min(0.5, 1.0) = 0.5 and bounds of 200x100.
        final float scale = (width<=actualWidth && height<=actrualHeight) ? 1.0f :
            Math.min((float) actualWidth / width, (float) actrualHeight / height);

        final int sacaledWidht = (int)( width * scale );
        final int sacaledHeight = (int)( height * scale );

        // The returned Rect is the shared field, not a copy.
        outlineRect.set(0, 0, sacaledWidht, sacaledHeight);

        return outlineRect;
    }

    public Rect getScaledBitmapBounds() {
        return outlineRect;
    }


    /**
     * 用于执行动画，用传入的矩阵显示图片。
     * */
    public void prepareAnimationImage(Drawable actualDrawable, Matrix animationMatrix) {
        if (actualDrawable == null) {
            setImageDrawable(null);
        } else {
            // The cast requires a BitmapDrawable; any other Drawable type throws
            // ClassCastException.
            final Bitmap actualBitmap = ((BitmapDrawable) actualDrawable).getBitmap();
            // A null or recycled bitmap is skipped, leaving whatever image was shown before.
            if (actualBitmap != null && !actualBitmap.isRecycled()) {
                setScaleType(ImageView.ScaleType.MATRIX);
                // The resulting matrix equals animationMatrix. The MATRIX scale type makes
                // ImageView draw with it as given instead of fitting the image to the view.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.set(animationMatrix);
                setImageMatrix(matrix);
                setImageBitmap(actualBitmap);
            }
        }
    }

    public void prepareDragImage(Drawable actualDrawable) {
        if(actualDrawable==null) {
            clearDragImage();
        } else {
            // The field is assigned even when the bitmap turns out null or recycled. In that case
            // it is simply not displayed.
            dragBitmap = ((BitmapDrawable)actualDrawable).getBitmap();
            if(dragBitmap!=null && !dragBitmap.isRecycled()) {
                // Fixing the density before setImageBitmap sets how the created BitmapDrawable
                // turns pixel size into intrinsic size.
                dragBitmap.setDensity(GraphicUtils.getDefaultDensityDpi());
                setImageBitmap(dragBitmap);
            }
        }
    }

    private Bitmap prepareInternal(Drawable actualDrawable) {
        Bitmap bitmap = ((BitmapDrawable)actualDrawable).getBitmap();

        final int width = actualDrawable.getIntrinsicWidth();
        final int height = actualDrawable.getIntrinsicHeight();

        final int actualWidth = this.getWidth();
        final int actualHeight = this.getHeight();

        final float scale = (width<=actualWidth && height<=actualHeight) ? 1.0f :
            Math.min((float) actualWidth / width, (float) actualHeight / height);

        final float sacaledWidht = width * scale;
        // The image is centered in this view, and + 0.5f rounds to the nearest pixel. For example,
        // a 300x300 drawable in a 200x100 view gives scale 1/3 and a 100x100 size, so left =
        // (int)(50 + 0.5) = 50 and top = 0.
        final int left = (int)((actualWidth - sacaledWidht) * 0.5f + 0.5f);
        final float sacaledHeight = height * scale;
        final int top = (int)((actualHeight - sacaledHeight) * 0.5f + 0.5f);

        gernateSacaledBitmap(bitmap,scale,(int)sacaledWidht,(int)sacaledHeight);
        gernateOutline(left,top,(int) sacaledWidht,(int)sacaledHeight);

        return bitmap;
    }

    private Rect gernateOutline(float left, float top, int sacaledWidht, int sacaledHeight) {

        final int l = (int)left;
        final int t = (int)top;
        final int r = l + sacaledWidht;
        final int b = t + sacaledHeight;

        outlineRect.set(l, t, r, b);
        // The stroke is centered on the path, so insetting by half its width keeps it inside the
        // image bounds. With a width of 4, each edge moves in by 2.
        outlineRect.inset(outlineWidth/2, outlineWidth/2);

        outlinePath.reset();
        outlinePath.moveTo(outlineRect.left, outlineRect.top);
        outlinePath.lineTo(outlineRect.right, outlineRect.top);
        outlinePath.lineTo(outlineRect.right, outlineRect.bottom);
        outlinePath.lineTo(outlineRect.left, outlineRect.bottom);
        outlinePath.close();

        return outlineRect;
    }

    private Bitmap gernateSacaledBitmap(Bitmap actualBitmap, float scale,int outWidth,int outHeight) {

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scaled copy is drawn from origin (0,0) into a new ARGB_8888 bitmap of the scaled
        // size.
        final Bitmap outBitmap = BitmapEx.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas= new Canvas(outBitmap);
        canvas.drawBitmap(actualBitmap, matrix, null);

        return outBitmap;
    }

    /**
     * Only stores the flag.
     */
    public void showOutline(boolean show) {
        showOutline = show;
    }


}
