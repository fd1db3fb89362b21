/*
 * A drag-to-pick control for a collage shadow offset. The user drags a ring handle around a fixed
 * center square, and the view draws a colored square shadow displaced in the same direction, a
 * dashed line from center to handle, and the handle itself. Touch down and move clamp the handle
 * to a circle around the center and report the offset, divided by a resource-defined distance, to
 * the listener; touch up reports the end of the drag. setShadowInfo maps such a normalized offset
 * back to handle and shadow positions. The shadow square is rendered into a cached bitmap by
 * setShadowColor or setShadowBlur and is drawn only while the shadow effect flag is on.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.tooltip.SmartTooltipType;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import jp.naver.android.commons.lang.LogObject;

public class ShadowPickerView extends View {

    protected static final LogObject LOG = CollageCtrlImpl.LOG;
    private static final float PI = 3.1415927f;

    private Paint handlerPaint, shadowPaint;
    private int handlerRadius, handlerRadiusInnerRadius;

    /**
     * Current handle center in view pixels; it is also the end point of the dashed line.
     */
    private PointF lastTouchPoint = new PointF();
    private OnShadowInfoChangedListener listener;

    /**
     * Maximum pixel distance of the handle from the center, half the board width.
     */
    private int radiusLimit;

    /**
     * shadowBitmap is the fixed-size square; blurredShadowBitmap is what onDraw actually draws,
     * either that same bitmap or a blurred alpha mask of it.
     */
    private Bitmap shadowBitmap, blurredShadowBitmap;
    private int shadowSquareSize;
    /**
     * Pixels of handle distance per unit of reported offset; if it were 100, a handle 60 px right
     * of center would report 0.6.
     */
    private float shadowDistanceDivideValue;
    /**
     * Center of the drawn shadow; it moves by the offset times half the square size, so an offset
     * of 1 shifts it half a square.
     */
    private PointF shadowCenterPoint;
    private int shadowColor;
    private int shadowAlpha;
    private float shadowBlur;

    boolean showShadowEffect;

    private DashPathEffect pathEffect;

    private Paint dashPaint;
    private Path dashPath = new Path();
    private Bitmap centerSquareBitmap;
    private PointF centerPoint;

    private TooltipCtrl tooltipCtrl;

    /**
     * Offsets arrive in units of shadowDistanceDivideValue, the same units setShadowInfo accepts.
     */
    public interface OnShadowInfoChangedListener {
        void onShadowInfoChanged(float x, float y);

        void onStopPickerViewMoving();
    }

    public void setOnShadowInfoChangedListener(OnShadowInfoChangedListener listener) {
        this.listener = listener;
    }

    public ShadowPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ShadowPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowPickerView(Context context) {
        super(context);
        init();
    }


    private void init() {
        centerPoint = new PointF();
        // The center comes from dimension resources rather than the measured view size, so it
        // stays fixed whatever size the view is laid out at.
        centerPoint.xPos = getResources().getDimensionPixelSize(R.dimen.collage_shadow_view_width) / 2;
        centerPoint.yPos = getResources().getDimensionPixelSize(R.dimen.collage_shadow_view_height) / 2;

        shadowDistanceDivideValue = getResources().getDimensionPixelSize(R.dimen.collage_shadow_distance_divide_value);

        shadowCenterPoint = new PointF(centerPoint.xPos, centerPoint.yPos);
        this.radiusLimit = getResources().getDimensionPixelSize(R.dimen.collage_shadow_board_width) / 2;

        // Create Paint.
        int dashLengthValue = getResources().getDimensionPixelSize(R.dimen.collage_shadow_handler_dash_length);
        int dashIntervalValue = getResources().getDimensionPixelSize(R.dimen.collage_shadow_handler_dash_interval);
        int strokeWidthValue = getResources().getDimensionPixelSize(R.dimen.collage_shadow_handler_dash_stroke);
        pathEffect = new DashPathEffect(new float[]{dashLengthValue, dashIntervalValue}, 0);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(Color.GREEN);
        dashPaint.setPathEffect(pathEffect);
        dashPaint.setStrokeWidth(strokeWidthValue);
        dashPaint.setStyle(Paint.Style.STROKE);

        // get center Square image bitmap.
        centerSquareBitmap = BitmapFactoryEx.decodeResource(getResources(), R.drawable.shadow_center_square_skin_flat);

        ///---shadow circle handler
        handlerRadius = getResources().getDimensionPixelOffset(R.dimen.collage_shadow_handler_circle_radius);
        handlerRadiusInnerRadius = getResources().getDimensionPixelOffset(R.dimen.collage_shadow_handler_circle_inner_radius);
        handlerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlerPaint.setStyle(Paint.Style.STROKE);
        handlerPaint.setStrokeWidth(2f);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowSquareSize = getResources().getDimensionPixelSize(R.dimen.collage_shadow_square_width);
        shadowBitmap = BitmapEx.createBitmap(shadowSquareSize, shadowSquareSize, Bitmap.Config.ARGB_8888);

        // Places the handle on the center and the shadow directly under the center square.
        setShadowInfo(0, 0);
    }

    /**
     * Inverse of onTouchMove: the handle goes delta times the divide value from center, and the
     * shadow goes delta times half the square size; delta (1, 0) with a 40 px square puts the
     * shadow 20 px right. Unlike touch input, the handle here is not clamped to radiusLimit.
     */
    public void setShadowInfo(float xDelta, float yDelta) {
        lastTouchPoint.set(
                centerPoint.xPos + xDelta * shadowDistanceDivideValue,
                centerPoint.yPos + yDelta * shadowDistanceDivideValue);

        setDashPath();

        int halfSize = shadowSquareSize / 2;
        shadowCenterPoint.set(
                centerPoint.xPos + xDelta * halfSize,
                centerPoint.yPos + yDelta * halfSize
        );

        invalidate();
    }

    /**
     * Keeps RGB and alpha apart so callers can read them back separately, then turns the effect on
     * and rebuilds the shadow bitmap.
     */
    public void setShadowColor(int color) {
        int a = Color.alpha(color);
        int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
        setShowShadowEffect(true);

        this.shadowColor = rgb;
        this.shadowAlpha = a;

        // The paint carries the color and alpha; the alpha takes effect when the cached bitmap is
        // drawn with this paint.
        shadowPaint.setColor(color);
        shadowPaint.setAlpha(a);
        drawShadowBitmap();

        invalidate();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowBlur(float blur) {
        // Skips the bitmap rebuild when the radius is unchanged; since shadowBlur starts at 0,
        // setShadowBlur(0) before any color does nothing.
        if (shadowBlur == blur) {
            return;
        }

        this.shadowBlur = blur;
        drawShadowBitmap();
        invalidate();
    }

    public float getShadowBlur() {
        return this.shadowBlur;
    }

    public void setShowShadowEffect(boolean showEffect) {
        this.showShadowEffect = showEffect;
        invalidate();
    }

    private void drawShadowBitmap() {
        // Drops any earlier blur so the unblurred path, and the extractAlpha call below, start
        // from a paint without a stale filter.
        shadowPaint.setMaskFilter(null);
        Canvas canvas = new Canvas(shadowBitmap);
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // clearup
        // Forcing full opacity keeps the square's alpha channel full, so transparency is applied
        // only once, by shadowPaint's alpha at draw time.
        canvas.drawColor(shadowPaint.getColor() | 0xFF000000);

        // Radii below one pixel count as no blur, and the opaque square itself is drawn.
        if (shadowBlur < 1f) {
            blurredShadowBitmap = shadowBitmap;
        } else {
            BlurMaskFilter filter = new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL);
            shadowPaint.setMaskFilter(filter);
            // extractAlpha with the blur filter yields an alpha-only mask that can be larger than
            // the square; drawn with shadowPaint, it takes the paint's color.
            blurredShadowBitmap = shadowBitmap.extractAlpha(shadowPaint, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showShadowEffect) {
            // Centering by the drawn bitmap's own size keeps a larger blurred mask on the same
            // center; width serves for top too because the square stays square after blurring.
            float left = shadowCenterPoint.xPos - blurredShadowBitmap.getWidth() / 2;
            float top = shadowCenterPoint.yPos - blurredShadowBitmap.getWidth() / 2;
            canvas.drawBitmap(blurredShadowBitmap, left, top, shadowPaint);
        }

        // Draw order sets the layering: shadow beneath, then center square, dashed line, and
        // handle on top.
        drawCenterSquare(canvas);
        canvas.drawPath(dashPath, dashPaint);
        drawHandlerCircle(canvas, lastTouchPoint.xPos, lastTouchPoint.yPos);

    }

    private void drawCenterSquare(Canvas canvas) {
        float left = centerPoint.xPos - centerSquareBitmap.getWidth() / 2;
        float top = centerPoint.yPos - centerSquareBitmap.getHeight() / 2;
        canvas.drawBitmap(centerSquareBitmap, left, top, null);
    }

    private void drawHandlerCircle(Canvas canvas, float x, float y) {
        handlerPaint.setColor(Color.BLACK);
        // Two stroked 2 px rings at the handle position: a black outer one, then a white inner
        // one.
        canvas.drawOval(new RectF(x - handlerRadius, y - handlerRadius, x + handlerRadius, y + handlerRadius),
                handlerPaint);

        handlerPaint.setColor(Color.WHITE);
        canvas.drawOval(
                new RectF(x - handlerRadiusInnerRadius, y - handlerRadiusInnerRadius, x + handlerRadiusInnerRadius,
                        y + handlerRadiusInnerRadius), handlerPaint);
    }

    public void setTooltipContrller(TooltipCtrl tooltipCtrl) {
        this.tooltipCtrl = tooltipCtrl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits so actions from secondary pointers do not fall
        // outside these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            // On release, the shadow tooltip flag is cleared and the listener learns the drag has
            // ended.
            case MotionEvent.ACTION_UP:
                if (tooltipCtrl != null) {
                    tooltipCtrl.clearNeedToShowSmartTooltipFlag(SmartTooltipType.SMART_TOOLTIP_COLLAGE_SHADOW);
                }
                if (listener != null) {
                    listener.onStopPickerViewMoving();
                }
                break;
        }

        invalidate();
        // Returning true for every event keeps the gesture's later move and up events coming to
        // this view.
        return true;
    }

    /**
     * Turns a touch point into a clamped handle position, moves the shadow to match, and reports
     * the normalized offset.
     */
    private void onTouchMove(MotionEvent event) {
        float touchPointX = event.getX();
        float touchPointY = event.getY();

        float deltaXFloat = touchPointX - centerPoint.xPos;
        float deltaYFloat = touchPointY - centerPoint.yPos;
        float distanceFloat = (float) Math.sqrt((double) (deltaXFloat * deltaXFloat + deltaYFloat * deltaYFloat));

        // Only the distance is clamped and the direction is kept, so a touch far outside lands on
        // the rim along the same ray; with a 100 px limit, a touch 300 px right lands 100 px
        // right.
        if (distanceFloat > radiusLimit) {
            distanceFloat = radiusLimit;
        }

        float angleFloat = (float) Math.atan2(deltaYFloat, deltaXFloat);
        float angleSpinFloat = angleFloat / (2 * PI);

        int spinY;
        if (angleSpinFloat < 0f) {
            spinY = -1;
        } else if (angleSpinFloat == 0f) {
            spinY = 0;
        } else {
            spinY = 1;
        }

        // Rebuilding from angle and clamped distance gives the offset in whole pixels; for touches
        // inside the limit it equals the raw offset within rounding.
        int deltaX = round(distanceFloat * Math.cos((double) angleFloat));
        int deltaY = round(distanceFloat * Math.sin((double) angleFloat));

        lastTouchPoint.set(
                centerPoint.xPos + deltaX,
                centerPoint.yPos + deltaY);
        setDashPath();

        int halfSize = shadowSquareSize / 2;
        // Same scaling as setShadowInfo applied to the pixel offset: with a 40 px square and a
        // divide value of 100, a 60 px handle offset moves the shadow 12 px.
        shadowCenterPoint.set(
                centerPoint.xPos + deltaX * halfSize / shadowDistanceDivideValue,
                centerPoint.yPos + deltaY * halfSize / shadowDistanceDivideValue
        );

        if (listener != null) {
            // Reported values are bounded in length by radiusLimit divided by the divide value.
            listener.onShadowInfoChanged(deltaX / shadowDistanceDivideValue, deltaY / shadowDistanceDivideValue);
        }

    }

    // Builds the dash line from the center to the handler.
    private void setDashPath() {
        dashPath.reset();
        dashPath.moveTo(centerPoint.xPos, centerPoint.yPos);
        dashPath.lineTo(lastTouchPoint.xPos, lastTouchPoint.yPos);
    }

    /**
     * Math.round on a double returns a long, narrowed to int here.
     */
    private int round(double value) {
        return (int) Math.round(value);
    }
}
