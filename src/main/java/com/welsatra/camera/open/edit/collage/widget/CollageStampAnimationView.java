/*
 * Draws one stamp: a filled rounded rectangle of 24x32 dp with an outline, shifted by
 * translationValue and turned by rotationValue about its own center. The layout sets those two
 * values and reads them back as animation start points. Corner radius and outline width are taken
 * from the collage model on every draw, so a model must be set before the view draws.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class CollageStampAnimationView extends ImageView {
    /**
     * Pixel sizes are fixed when the class loads. The layout uses the same values to place the
     * stamps.
     */
    public static final int itemWidth = GraphicUtils.dipsToPixels(24f);
    public static final int itemHeight = GraphicUtils.dipsToPixels(32f);
    private PointF translationValue = new PointF(0, 0);
    private float rotationValue = 0;
    private RectF rectF = new RectF();
    private CollageModel model;
    private Paint paint;
    /**
     * Uses the same color the layout fills behind the stamps, so the stroke reads as a gap cut
     * around the fill where stamps overlap.
     */
    private Paint outlinePaint;

    public CollageStampAnimationView(Context context) {
        super(context);
        init();
    }

    public CollageStampAnimationView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageStampAnimationView(Context context,
                                     AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg02_01));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_01));
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Replaced by the model's border margin in preparePaint and again on every draw.
        outlinePaint.setStrokeWidth(3f);
    }

    public void setCollageLayoutModel(CollageModel model) {
        this.model = model;
        preparePaint();
    }

    private void preparePaint() {
        // Dereferences the model, so passing a null model throws here.
        int borderMarginPixel = model.getFreeBorderMarginPixel(true);

        outlinePaint.setStrokeWidth(borderMarginPixel);
    }

    public void setRotationValue(float rotationValue) {
        this.rotationValue = rotationValue;
    }

    public float getRotationValue() {
        return rotationValue;
    }

    public void setTranslationValue(float x, float y) {
        translationValue.set(x, y);
    }

    /**
     * Returns the field itself, not a copy, so later setTranslationValue calls change what the
     * caller holds.
     */
    public PointF getTranslationValue() {
        return translationValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius;
        canvas.save();

        canvas.translate(translationValue.xPos, translationValue.yPos);
        // The rotation pivot is the stamp's center in its translated, unrotated frame.
        canvas.rotate(rotationValue, itemWidth / 2f, itemHeight / 2f);
        rectF.set(0, 0, itemWidth, itemHeight);

        radius = model.getFreeCornerRoundPixel(true);
        int borderMarginPixel = model.getFreeBorderMarginPixel(true);
        // The stroke is centered on the rectangle edge, so half the border width covers the fill
        // and half falls outside it.
        outlinePaint.setStrokeWidth(borderMarginPixel);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.drawRoundRect(rectF, radius, radius, outlinePaint);

        canvas.restore();
    }
}
