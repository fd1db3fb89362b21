/*
 * Draws a section guide overlay: the shapes in a SectionGuideInfo are filled according to progress
 * and then outlined. onDraw rotates the canvas by the RotatableHelper's current degree and
 * optionally shrinks the drawing to maxHeight at the model's aspect ratio. It then calls fillPath
 * and drawPath on that frame. The section at the position equal to the model's sectionIdx pulses
 * with a fill whose alpha follows a 2000 ms cycle measured from greenFillAnimationBeginTime, and
 * earlier sections get a flat fill. The view keeps invalidating itself while the model reports
 * that it needs animation.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.camera.open.shooting.model.SectionLayout;
import com.welsatra.common.android.utils.helper.ViewHelper;
import com.welsatra.common.android.utils.widget.RotatableHelper;

public class SectionLayoutView extends View {

    /**
     * Length of one pulse cycle in milliseconds; getNormalizedTime wraps the elapsed time modulo
     * this value.
     */
    private static final int ANIMATION_DURATION = 2000;
    /**
     * Shared by every instance; applied to an outline only when roundedLine is set and that path
     * has at least four points.
     */
    private static final CornerPathEffect cornerPathEffect = new CornerPathEffect(10);
    /**
     * setSectionLayout writes into this object's sectionLayout field, so whichever model is
     * current at that moment is changed in place.
     */
    SectionGuideInfo guideModel = (SectionGuideInfo) SectionGuideInfo.defaultGuide.clone();
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint endFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint progressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    int lineColor;
    int lineSelectedColor;
    /**
     * Stroke width in pixels; onDraw offsets by half of it and paths are built at the size minus
     * it, so the whole stroke stays inside the drawing area.
     */
    int strokeSize = 2;
    /**
     * When positive, onDraw draws at this height and at a width derived from the model's aspect
     * ratio instead of the full view size.
     */
    int maxHeight = 0;
    /**
     * Reference point for the pulse phase; until setGuideModel resets it, it is 0, so the phase
     * follows the raw animation clock.
     */
    long greenFillAnimationBeginTime = 0;
    RotatableHelper helper = new RotatableHelper(this);
    private boolean roundedLine;

    public SectionLayoutView(Context context) {
        super(context);

        init(context, null);
    }

    public SectionLayoutView(Context context,
            AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public SectionLayoutView(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Read on the next onDraw; no redraw is requested here.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }


    public void setLineColor(int color) {
        lineColor = color;
    }

    private void init(Context context, AttributeSet attrs) {
        ViewHelper.setLayerTypeToSoftware(this);

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomElement, 0, 0);

            try {
                // CustomElement indices: 1 is the stroke size, 0 is the max height
                strokeSize =
                        a.getDimensionPixelSize(1,
                                strokeSize);
                maxHeight = a.getDimensionPixelSize(0,
                        maxHeight);
            } finally {
                a.recycle();
            }
        }

        // These two colours are stored as ints because drawPath picks one of them for linePaint on
        // every draw, depending on the pressed state.
        lineColor = SkinHelper.getColorFromAttr(R.attr.color_fg02_01, 0xFFFFFFFF);
        lineSelectedColor = SkinHelper.getColorFromAttr(R.attr.color_cm01_06, 0xFFFFFFFF);
        // The stroke width is fixed here at the value resolved above; nothing later copies
        // strokeSize into the paint again.
        linePaint.setStrokeWidth(strokeSize);
        linePaint.setStyle(Paint.Style.STROKE);
        endFillPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_06, 0x7FFFFFFF));
        endFillPaint.setStrokeWidth(0);
        endFillPaint.setStyle(Paint.Style.FILL);
        progressFillPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01, 0xFF2EE84D));
        progressFillPaint.setStrokeWidth(0);
        progressFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        // Rotates around the view's centre by the negated degree returned from helper.
        canvas.rotate(-helper.updateCurrentDegreeAndView(), measuredWidth / 2, measuredHeight / 2);

        // The stroke is centred on the path, so without this half-stroke offset the top and left
        // edges would be half clipped.
        canvas.translate(strokeSize / 2, strokeSize / 2);
        int originWidth = measuredWidth;
        int originHeight = measuredHeight;

        // Example: maxHeight 300 and aspectRatio 0.75 give a 225 x 300 frame; in a 400 x 400 view
        // it is shifted by (87, 50), because integer division drops the half pixel.
        if (maxHeight > 0) {
            originWidth = Math.round(maxHeight * guideModel.aspectRatio);
            originHeight = maxHeight;

            canvas.translate((measuredWidth - originWidth) / 2,
                    (measuredHeight - originHeight) / 2);
        }

        fillPath(canvas, originWidth, originHeight);

        drawPath(canvas, originWidth, originHeight);

        // Requests another frame right after this one, which keeps the pulse moving for as long as
        // the model needs animation.
        if (guideModel.needToAnimate()) {
            invalidate();
        }
    }

    /**
     * Walks the ordered sections by position. The position equal to guideModel.sectionIdx gets the
     * pulsing progress fill, positions below it get endFillPaint, and later positions stay
     * unfilled. The counter sectionIdx always equals i.
     */
    private void fillPath(Canvas canvas, int originWidth, int originHeight) {

        for (int i = 0, sectionIdx = 0; i < guideModel.sectionLayout.sections.length; i++) {
            Path path = guideModel.getOrderedSection()[i]
                    .buildPath(originWidth - strokeSize, originHeight - strokeSize);

            if (guideModel.sectionIdx == sectionIdx) {
                updateGreenFillPaint();
                canvas.drawPath(path, progressFillPaint);
            }

            if (guideModel.sectionIdx > sectionIdx) {
                canvas.drawPath(path, endFillPaint);
            }

            ++sectionIdx;
        }
    }

    /**
     * Outlines each merged section on top of the fills and returns how many paths it drew. Colour
     * and path effect are set again on every iteration, so one path's settings never carry over to
     * the next.
     */
    private int drawPath(Canvas canvas, int originWidth, int originHeight) {
        int count = 0;

        for (int i = 0; i < guideModel.sectionLayout.mergedSections.length; i++) {
            Path path = guideModel.sectionLayout.mergedSections[i]
                    .buildPath(originWidth - strokeSize, originHeight - strokeSize);

            if (isPressed()) {
                linePaint.setColor(lineSelectedColor);
            } else {
                linePaint.setColor(lineColor);
            }

            if (guideModel.sectionLayout.mergedSections[i].points.length >= 4
                    && roundedLine) {
                linePaint.setPathEffect(cornerPathEffect);
            } else {
                linePaint.setPathEffect(null);
            }

            canvas.drawPath(path, linePaint);

            ++count;
        }

        return count;
    }

    private void updateGreenFillPaint() {
        // setAlpha replaces the alpha of the colour set in init; for example, normalized time 0.2
        // gives the value 0.5 and an alpha of 127.
        progressFillPaint.setAlpha((int) (getValue(getNormalizedTime()) * 255));
    }

    /**
     * Piecewise envelope over one cycle: 0 until 0.1, a linear rise to 1 by 0.3, a hold until 0.5,
     * a linear fall to 0 by 0.7, then 0. With the 2000 ms cycle that is dark for 200 ms, fading in
     * for 400 ms, full for 400 ms, fading out for 400 ms and dark for 600 ms.
     */
    private float getValue(float time) {
        if (time < 0.1f) {
            return 0f;
        } else if (time >= 0.1f && time < 0.3f) {
            return (time - 0.1f) / 0.2f;
        } else if (time >= 0.3f && time < 0.5f) {
            return 1f;
        } else if (time >= 0.5f && time < 0.7f) {
            return 1.0f - (time - 0.5f) / 0.2f;
        } else {
            return 0.0f;
        }
    }

    /**
     * Elapsed time since greenFillAnimationBeginTime, wrapped to the cycle and scaled to [0, 1);
     * for example, 2500 ms elapsed gives 500 / 2000 = 0.25.
     */
    private float getNormalizedTime() {
        return ((AnimationUtils.currentAnimationTimeMillis()
                - greenFillAnimationBeginTime) % (long) ANIMATION_DURATION)
                / (float) ANIMATION_DURATION;
    }

    public void setSectionLayout(SectionLayout newSectionLayout) {
        guideModel.sectionLayout = newSectionLayout;

        invalidate();
    }

    public void setGuideModel(SectionGuideInfo newModel) {
        // This check compares the current model with the incoming one, so it must run before
        // guideModel is replaced.
        if (guideModel.needToUpdateGreenFillAnimationBeginTime(newModel)) {
            greenFillAnimationBeginTime = AnimationUtils.currentAnimationTimeMillis();
        }

        guideModel = newModel;

        helper.setOrientation(guideModel.getDegree(), true);

        invalidate();
    }

    /**
     * Read on the next draw; no invalidate is issued here.
     */
    public void setRoundedLine(boolean roundedLine) {
        this.roundedLine = roundedLine;
    }
}
