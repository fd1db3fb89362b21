/*
 * Draws the focus indicator as a square outline with the middle of each edge cut away, so that
 * only corner brackets remain, plus a small cross at the centre of any draggable focus area.
 * setFocusPoint sets FOCUSING and starts a 200 ms shrink from the size's max to its min.
 * setFocusResult switches to SUCCESS or FAIL, which changes the colour and, once the shrink is
 * over, schedules a fade-out one second later. When that fade ends, clearFocusPoint resets the
 * view to IDLE. setTC and setFocusCtrl must be called before the first draw, because onDraw and
 * getFocusPoint read both.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.shooting.controller.FocusCtrl;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.common.android.utils.util.MetricUtils;

import jp.naver.android.commons.lang.LogObject;

public class FocusView extends View {
    private static final LogObject LOG = new LogObject("FocusController");

    /**
     * Strokes the outline and the cross; drawFocusRect sets its colour and alpha again on every
     * frame.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * DST_OUT with an opaque colour fully clears the destination pixels under each filled rect,
     * which cuts the gaps into the outline.
     */
    private Paint paintForErase = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    Path path = new Path();

    // 레이어에서 밖의 영역을 지울 두개 사각형
    private RectF outRect1;
    private RectF outRect2;
    // 포커스 액션이 일어나는 사각 영역
    private RectF focusRect;
    private PointF focusPoint;  //터치 포커스에 따른 수동 포커스

    /**
     * Read again from focusCtrl on every draw; isDraggable is true exactly when this is non-null.
     */
    private RectF draggableRect;
    private boolean isDraggable;

    private FocusCtrl focusCtrl; // for draggablePoint

    /**
     * getFocusPoint returns this shared instance and overwrites it on each call, so callers must
     * not hold on to it.
     */
    PointF tempPoint = new PointF();

    private TakeCtrl tc;

    private float cornerLength;
    private float focusHalfLength;
    private float strokeWidth;

    /**
     * The dp constants are fixed, but maxLength and minLength are pixel values written by init, so
     * they are shared enum state that the latest FocusView overwrites.
     */
    public enum FocusSize {
        BIG(84f, 60f),
        SMALL(60f, 18f);

        public float maxLength;
        public float minLength;
        public final float maxLengthInDp;
        public final float minLengthInDp;

        private FocusSize(float maxLength, float minLength) {
            maxLengthInDp = maxLength;
            minLengthInDp = minLength;
        }
    }

    /**
     * color holds Java's default of 0 until buildColor resolves colorAttr through SkinHelper.
     */
    public enum FocusStatus {
        IDLE(R.attr.color_fg01_01),
        FOCUSING(R.attr.color_fg01_01),
        SUCCESS(R.attr.color_cm01_06),
        FAIL(R.attr.color_fg04_01);

        public int color;
        final int colorAttr;

        private FocusStatus(int colorAttr) {
            this.colorAttr = colorAttr;
        }

        public static void buildColor() {
            FocusStatus[] statucses = FocusStatus.values();
            for (FocusStatus status : statucses) {
                status.buildColorValue();
            }
        }

        private void buildColorValue() {
            this.color = SkinHelper.getColorFromAttr(colorAttr);
        }
    }

    FocusStatus focusStatus = FocusStatus.IDLE;

    FocusSize focusSize = FocusSize.BIG;

    static final int SCALE_ANIMATION_DURATION = 200;
    static final int SUCCESS_FADE_OUT_DUR = 150;
    static final int FAIL_FADE_OUT_DUR = 200;

    /**
     * Times on the AnimationUtils clock; 0 means not scheduled, and clearFocusPoint resets all
     * four to 0.
     */
    private long scaleDownAnimationBeginTime;
    private long scaleDownAnimationEndTime;
    private long fadeOutAnimationStartTime;
    private long fadeOutAnimationEndTime;

    public FocusView(Context context) {
        super(context);
        init(context);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        cornerLength = MetricUtils.dpToPx(context, 15f);
        focusHalfLength = MetricUtils.dpToPx(context, 4f);
        strokeWidth = MetricUtils.dpToPx(context, 1f);

        for (FocusSize size : FocusSize.values()) {
            size.maxLength = MetricUtils.dpToPx(context, size.maxLengthInDp);
            size.minLength = MetricUtils.dpToPx(context, size.minLengthInDp);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(android.graphics.Color.WHITE);

        paintForErase.setStyle(Paint.Style.FILL);
        paintForErase.setColor(android.graphics.Color.WHITE);
        paintForErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        FocusStatus.buildColor();
    }

    public void setTC(TakeCtrl controller) {
        tc = controller;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer confines the DST_OUT erase to pixels drawn here, so the view's
        // background is not punched through.
        final int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        // Must run first, because getFocusPoint, getFocusSize and drawFocusRect all read
        // draggableRect and isDraggable.
        buildDraggableRect();

        drawFocusRect(canvas);
        drawDraggableFocusRect(canvas);

        canvas.restoreToCount(saved);
    }

    private void buildDraggableRect() {
        draggableRect = focusCtrl.getDraggableGlobalFocusRect();

        isDraggable = draggableRect != null;
    }

    private void drawDraggableFocusRect(Canvas canvas) {
        if (draggableRect == null) {
            return;
        }

        float cx = draggableRect.centerX();
        float cy = draggableRect.centerY();

        path.reset();

        path.moveTo(cx - focusHalfLength, cy);
        path.lineTo(cx + focusHalfLength, cy);

        path.moveTo(cx, cy - focusHalfLength);
        path.lineTo(cx, cy + focusHalfLength);

        canvas.drawPath(path, paint);
    }

    private int getFocusColor() {
        // A draggable area that is IDLE shows the success colour; otherwise the status's own
        // colour is used.
        return isDraggable && focusStatus.equals(FocusStatus.IDLE) ? FocusStatus.SUCCESS.color : focusStatus.color;
    }

    //에니메이션 작동 되는 것과 현재 설정된 사각형을 그리는 것을 중심으로...
    private void drawFocusRect(Canvas canvas) {
        PointF point = getFocusPoint();
        if (point == null) {
            return;
        }

        FocusSize size = getFocusSize();

        long now = AnimationUtils.currentAnimationTimeMillis();

        float alpha = 1F;
        boolean animating = true;

        // With no focus started, the begin time is 0, so the normalized time is 1 and the min size
        // is drawn at once.
        float side = getSide(getNormalizedTime(now, scaleDownAnimationBeginTime, SCALE_ANIMATION_DURATION), size.maxLength, size.minLength);

        paint.setColor(getFocusColor());

        // Results are only acted on after the shrink finishes, so a fast SUCCESS still shows the
        // full shrink first.
        if (now >= scaleDownAnimationEndTime) {
            switch (focusStatus) {
                case SUCCESS:
                case FAIL:
                    // Scheduled once: the indicator holds for 1000 ms, then fades over 200 ms on
                    // FAIL or 150 ms on SUCCESS.
                    if (fadeOutAnimationStartTime == 0) {
                        switch (focusStatus) {
                            case FAIL:
                                fadeOutAnimationStartTime = now + 1000;
                                fadeOutAnimationEndTime = fadeOutAnimationStartTime + FAIL_FADE_OUT_DUR;
                                break;

                            case SUCCESS:
                                fadeOutAnimationStartTime = now + 1000;
                                fadeOutAnimationEndTime = fadeOutAnimationStartTime + SUCCESS_FADE_OUT_DUR;
                                break;
                        }
                    }

                    // On FAIL the bracket grows back from min to max while it fades.
                    if (focusStatus == FocusStatus.FAIL) {
                        side = getSide(getNormalizedTime(now, fadeOutAnimationStartTime, FAIL_FADE_OUT_DUR), size.minLength, size.maxLength);
                    }

                    // fallthrough

                default:
                    if (focusStatus.equals(FocusStatus.FOCUSING)) {
                        alpha = getFocusingNormalizedValue(now);
                    }
            }
        }

        // A non-draggable indicator keeps redrawing until its point is cleared; a draggable one
        // stops when it is IDLE.
        if (isDraggable) {
            animating = focusStatus != FocusStatus.IDLE;
        }
        updateRect(side, point);
        paint.setAlpha((int) (255 * alpha));

        if (!isDraggable && fadeOutAnimationStartTime != 0 && now >= fadeOutAnimationStartTime) {
            float fadeOutNormalizedTime = getNormalizedTime(now, fadeOutAnimationStartTime, fadeOutAnimationEndTime - fadeOutAnimationStartTime);
            // The fade is complete: the point is cleared and nothing is drawn or reposted, which
            // ends the redraw loop.
            if (fadeOutNormalizedTime == 1f) {
                clearFocusPoint();
                return;
            }

            paint.setAlpha((int) (255 * (1f - fadeOutNormalizedTime)));
        }

        drawFocus(canvas);

        if (animating) {
            postInvalidateDelayed(DELAY_FOR_INVALIDATE);
        }
    }

    static final int DELAY_FOR_INVALIDATE = 30;

    /**
     * The outline must be drawn before the erase rects, since DST_OUT only removes what is already
     * in the layer.
     */
    private void drawFocus(Canvas canvas) {
        canvas.drawRect(focusRect, paint);
        canvas.drawRect(outRect1, paintForErase);
        canvas.drawRect(outRect2, paintForErase);
    }

    // focusing 애니메이션 시 사용됨
    private float getFocusingNormalizedValue(long now) {
        if (now <= scaleDownAnimationEndTime) {
            return 1f;
        }
        else {
            final long LOOP_DUR = 400;
            final long FADE_IN_DUR = 200;

            final float FADE_OUT_FROM = 1F;
            final float FADE_OUT_TO = 0.5F;

            final float FADE_IN_GAP = 0.4F;
            final float FADE_OUT_GAP = FADE_OUT_FROM - FADE_OUT_TO;


            // 페이드-아웃: 100% -> 60%, 페이드-인: 50% -> 100%
            long elapsedTime = (now - scaleDownAnimationEndTime) % LOOP_DUR;

            // Example: 100 ms into the 400 ms loop gives 1 − 100·0.4/200 = 0.8; 300 ms gives 0.5 +
            // 100·0.5/200 = 0.75.
            if (elapsedTime <= FADE_IN_DUR) {
                float fadeOutNormalizedValue = elapsedTime * FADE_IN_GAP / FADE_IN_DUR;

                return FADE_OUT_FROM - fadeOutNormalizedValue;
            }
            else {
                return ((elapsedTime - FADE_IN_DUR) * FADE_OUT_GAP / FADE_IN_DUR) + FADE_OUT_TO;
            }
        }
    }

    PointF getFocusPoint() {
        // In sticker popups no indicator is shown; a draggable area takes priority over a touched
        // point.
        if (tc.vm.getPopupType().isSticker()) {
            return null;
        }

        if (draggableRect != null) {
            tempPoint.set(draggableRect.centerX(), draggableRect.centerY());
            return tempPoint;
        }

        return focusPoint;
    }

    public void setFocusPoint(PointF point) {
        // 애니메이션 진행 중에는 null 포커스 포인트 설정을 무시한다.
        long now = AnimationUtils.currentAnimationTimeMillis();
        // A null request that arrives while a shrink or fade is still running would otherwise
        // restart the indicator at the default centre.
        if (point == null && (scaleDownAnimationEndTime > now || fadeOutAnimationEndTime > now)) {
            LOG.warn("ignore setFocusPoint");
            return;
        }

        clearFocusPoint();

        setFocusStatus(FocusStatus.FOCUSING);

        if (point == null) {
            point = defaultCenter;
        }

        // Copied, so later changes to the caller's PointF do not move the indicator.
        focusPoint = new PointF(point.x, point.y);

        scaleDownAnimationBeginTime = AnimationUtils.currentAnimationTimeMillis();
        scaleDownAnimationEndTime = scaleDownAnimationBeginTime + SCALE_ANIMATION_DURATION;

        invalidate();
    }

    public void setFocusSize(FocusSize size) {
        focusSize = size;
    }

    public boolean isTouching() {
        if (draggableRect == null) {
            return false;
        }

        // Touch state only counts while a draggable area exists.
        return tc.cm.isTouching();
    }

    public FocusSize getFocusSize() {
        if (tc.vm.getPopupType().isSticker()) {
            return focusSize;
        }

        // A touched draggable area is drawn BIG; a draggable area or an active touch-shot type
        // otherwise forces SMALL.
        if (isTouching()) {
            return FocusSize.BIG;
        }

        // 터치포커스 + 꾹촬영/버스트 시에는 항상 Small 포커스로 통일
        return isDraggable || tc.tm.getEffectiveTouchShotType().isOn() == true ? FocusSize.SMALL : focusSize;
    }

    public void setFocusCtrl(FocusCtrl focusCtrl) {
        this.focusCtrl = focusCtrl;

        invalidate();
    }

    public void setFocusResult(boolean success) {
        // A result without a prior touch first starts an indicator at the default centre, so it
        // still has a point to show.
        if (focusPoint == null) {
            setFocusPoint(null);
        }

        setFocusStatus(success ? FocusStatus.SUCCESS : FocusStatus.FAIL);
    }

    private void setFocusStatus(FocusStatus status) {
        focusStatus = status;

        invalidate();
    }

    private PointF defaultCenter = new PointF();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Replaces the object on every layout, which discards any value given earlier through
        // setDefaultCenter; the integer division rounds down, so width 1081 gives x 540.
        defaultCenter = new PointF(getWidth() / 2, getHeight() / 2);

        super.onLayout(changed, left, top, right, bottom);
    }

    //  포커스 사각 영역 설정 (레이어)
    private void updateRect(float side, PointF point) {

        // Example: side 30, cornerLength 15 gives an outer half-width of 45; erasing ±30 on each
        // axis leaves corner arms 15 long, and the strokeWidth overshoot also clears the stroke
        // edges.
        float outerSide = side + cornerLength;

        focusRect = new RectF(point.x - outerSide, point.y - outerSide, point.x + outerSide, point.y + outerSide);
        outRect1 = new RectF(point.x - side, point.y - outerSide - strokeWidth, point.x + side, point.y + outerSide + strokeWidth);
        outRect2 = new RectF(point.x - outerSide - strokeWidth, point.y - side, point.x + outerSide + strokeWidth, point.y + side);
    }

    public void clearFocusPoint() {
        focusPoint = null;
        scaleDownAnimationEndTime = 0;
        scaleDownAnimationBeginTime = 0;
        fadeOutAnimationEndTime = 0;
        fadeOutAnimationStartTime = 0;

        setFocusStatus(FocusStatus.IDLE);
    }

    public void setDefaultCenter(PointF point) {
        defaultCenter.set(point.x, point.y);
    }

    private float getNormalizedTime(long now, long startTime, long duration) {
        long endTime = startTime + duration;

        // Clamped to 0..1; for example, start 1000, duration 200 and now 1050 give 0.25.
        if (now <= startTime) {
            return 0f;
        }

        if (now >= endTime) {
            return 1f;
        }

        return (float) (now - startTime) / (float) duration;
    }

    // 정규화된 시간에 따라 fromSide/2 와 toSide/2 사이를 선형 보간한다.
    private float getSide(float normalizedTime, float fromSide, float toSide) {
        // Returns a half side; BIG at t = 0.25 gives 42·0.75 + 30·0.25 = 39 dp.
        return fromSide / 2f * (1 - normalizedTime) + toSide / 2f * normalizedTime;
    }

}
