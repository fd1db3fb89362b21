/*
 * Geometry lives in view pixels: a center per blur type, a radius, and for the linear type a
 * rotation plus linearRect. linearRect stores the band in absolute coordinates, so setBand must
 * rebuild it whenever the linear center or the view size changes. updateView and buildBlurModel
 * convert to and from BlurModel units relative to the image area. Ownership of a touch is decided
 * on ACTION_DOWN; it becomes a transaction once a drag passes the slop or a second finger lands,
 * and endTransaction reports it. The overlay is drawn while overlayShown, touching or
 * inTransaction is set.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welsatra.camera.open.edit.fx.model.BlurModel;
import com.welsatra.camera.open.shooting.controller.TouchConsumable;
import com.nhn.android.common.image.filter.BlurType;

/**
 * The out-of-focus overlay: a circle (center and radius) or a linear band (center, rotation and
 * band height in linearRect). A drag that starts on the focus area moves the center, two fingers
 * scale it and turn the band. Other touches go to the gesture control's touch consumable. With a
 * renderer set, the renderer view draws the overlay through drawForRenderer.
 */
public class OutFocusView extends View {

    /**
     * Receives a freshly built model at the end of every own gesture.
     */
    public interface OnBlurChangeListener {
        void onBlurChanged(BlurModel blur);
    }

    /**
     * onFirstTouchDown fires on an own down, and onBeginTransaction and onEndTransaction bracket a
     * drag or pinch. After that come onAdjusted, onFocusCenterChanged and
     * onOutFocusCenterChangedByUser, in that order. onViewInited fires after the first layout with
     * a size.
     */
    public interface OnCustomGestureListener {
        void onViewInited();

        void onTapUp();

        void onFirstTouchDown();

        void onFocusCenterChanged(boolean selectedByDragAction);

        void onOutFocusCenterChangedByUser();

        void onBeginTransaction();

        void onEndTransaction();

        void onAdjusted();
    }

    /** Where touches that are not the overlay's own go, and whether its own gestures are on. */
    public static class GestureControl {
        /**
         * May be null; then foreign touches are not consumed.
         */
        public TouchConsumable touchConsumable;
        private boolean gestureDetectorEnabled = true;

        /** Re-armed by the next touch down. */
        public void setGestureDetectorEnabled(boolean enabled) {
            this.gestureDetectorEnabled = enabled;
        }

        public boolean isGestureDetectorEnabled() {
            return gestureDetectorEnabled;
        }
    }

    private static final String KEY_PREFIX = "OutFocusView.";
    private static final float DEFAULT_RADIUS_RATIO = 0.25f;
    private static final float DEFAULT_BAND_RATIO = 0.25f;
    /**
     * The floor for pinch resizing, as a share of the shorter view side.
     */
    private static final float MIN_SIZE_RATIO = 0.05f;
    /**
     * Milliseconds.
     */
    private static final long HIDE_DELAY = 1000;

    /** Focus centers per blur type, indexed by BlurType ordinal. */
    public final PointF[] focusCenterList = new PointF[BlurType.values().length];
    public float circleRadius;
    /** In degrees. */
    public float rotationForLinear;
    /** The band around the linear center before rotation; its height is the band thickness. */
    public final RectF linearRect = new RectF();

    /**
     * With a type whose isOutFocusViewVisible is false, every touch goes to the touch consumable.
     */
    private BlurType blurType = BlurType.OFF;
    private OnBlurChangeListener onBlurChangeListener;
    private OnCustomGestureListener onCustomGestureListener;
    private GestureControl gestureControl = new GestureControl();
    private OutFocusRenderer renderer;
    private int marginLeft;
    private int marginTop;
    /**
     * A model that arrived before the view had a size; onSizeChanged applies it.
     */
    private BlurModel pendingModel;
    /**
     * Set once the first non-zero size has reset the geometry, or by onRestoreState, so that a
     * later first layout does not overwrite restored values.
     */
    private boolean inited;
    /**
     * Set from outside; while it is true the overlay stays drawn and no hide is queued.
     */
    private boolean touching;
    private boolean overlayShown;

    private final Paint paint = new Paint();
    private final int touchSlop;
    /**
     * Decided on ACTION_DOWN and cleared by endTransaction.
     */
    private boolean ownGesture;
    /**
     * True from the first drag past the slop, or from the second finger, until ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean inTransaction;
    private final PointF downPoint = new PointF();
    /**
     * The last position used for drag deltas; it is not advanced until the slop is passed.
     */
    private final PointF lastPoint = new PointF();
    /**
     * 0 means no pinch is running; it is cleared when a finger lifts.
     */
    private float pinchStartDistance;
    private float pinchStartAngle;
    private float pinchStartSize;
    private float pinchStartRotation;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            overlayShown = false;
            redraw();
        }
    };

    public OutFocusView(Context context) {
        this(context, null);
    }

    public OutFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every blur type gets a point, so indexing by any ordinal finds one.
        for (int i = 0; i < focusCenterList.length; i++) {
            focusCenterList[i] = new PointF();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }

    public void setOnBlurChangeListener(OnBlurChangeListener listener) {
        this.onBlurChangeListener = listener;
    }

    public void setOnCustomGestureListener(OnCustomGestureListener listener) {
        this.onCustomGestureListener = listener;
    }

    public void setGestureControl(GestureControl gestureControl) {
        this.gestureControl = gestureControl;
    }

    public void setRenderer(OutFocusRenderer renderer) {
        this.renderer = renderer;
    }

    public void setVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's size in the layout.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The edit screen's image area starts at these offsets inside the view. */
    public void setLayoutMarginValue(int left, int top) {
        this.marginLeft = left;
        this.marginTop = top;
    }

    /** Edit screen: the type whose overlay is shown. */
    public void setBlurType(BlurType blurType) {
        this.blurType = blurType;
        // Only types with an overlay start the timed display; the redraw runs either way.
        if (blurType.isOutFocusViewVisible()) {
            show();
        }
        redraw();
    }

    /**
     * Camera screen: the view stays visible to pass touches on even with blur off, and shows the
     * overlay for a moment when a shape type is chosen.
     */
    public void setOutFocusType(BlurType blurType, boolean isAnimated) {
        this.blurType = blurType;
        setVisibility(View.VISIBLE);
        if (isAnimated && blurType.isOutFocusViewVisible()) {
            show();
        } else {
            // Without animation the overlay stays hidden until a touch or a call to show.
            overlayShown = false;
        }
        redraw();
    }

    /** Shows the overlay, hiding it again a second after the last touch. */
    public void show() {
        overlayShown = true;
        // Drops any pending hide, so at most one is ever queued.
        removeCallbacks(hideRunnable);
        // While touching, no hide is queued; setTouching(false) calls show again, and that call
        // queues it.
        if (!touching) {
            postDelayed(hideRunnable, HIDE_DELAY);
        }
        redraw();
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
        show();
    }

    /** Edit screen: takes the model's normalized geometry, once the view has a size. */
    public void updateView(BlurModel model) {
        // Before layout the image area is unknown, so the model waits in pendingModel.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingModel = model;
            return;
        }
        RectF area = getImageArea();
        // The radius is relative to the shorter side of the image area. A 1080x880 view with
        // margins of 40 gives an area of 1000x800 and a unit of 800, so a radius of 0.25 becomes
        // 200 px.
        float unit = Math.min(area.width(), area.height());
        focusCenterList[BlurType.CIRCLE.ordinal()].set(toView(model.centerForCircle, area));
        circleRadius = model.radiusForCircle * unit;

        PointF center = toView(model.pointsForRect[BlurModel.INDEX_CENTER], area);
        PointF top = toView(model.pointsForRect[BlurModel.INDEX_TOP], area);
        PointF bottom = toView(model.pointsForRect[BlurModel.INDEX_BOTTOM], area);
        // The band thickness is the distance between the top and bottom points.
        float band = (float) Math.hypot(bottom.x - top.x, bottom.y - top.y);
        // Set before setBand, which builds the band around this center.
        focusCenterList[BlurType.LINEAR.ordinal()].set(center);
        if (band > 0) {
            // atan2 of the top-to-bottom vector, minus 90: a straight-down vector (0, h) gives 90
            // - 90 = 0, the unrotated band.
            rotationForLinear = (float) Math.toDegrees(Math.atan2(bottom.y - top.y, bottom.x - top.x)) - 90f;
            setBand(band);
        } else {
            // Coincident points give no direction, so the band falls back to a quarter of the area
            // height and the rotation is kept.
            setBand(area.height() * DEFAULT_BAND_RATIO);
        }
        // Clamps to the whole view, not to the image area.
        trimFocusCenter();
        redraw();
    }

    /** Edit screen: the view's geometry in the model's normalized units. */
    public BlurModel buildBlurModel() {
        RectF area = getImageArea();
        // Uses the same area and unit as updateView, so the two conversions invert each other.
        float unit = Math.min(area.width(), area.height());
        BlurModel model = new BlurModel();
        model.setType(blurType);
        model.centerForCircle = toNormalized(focusCenterList[BlurType.CIRCLE.ordinal()], area);
        model.radiusForCircle = circleRadius / unit;

        PointF center = focusCenterList[BlurType.LINEAR.ordinal()];
        float half = linearRect.height() / 2f;
        // Top and bottom lie across the band, half its thickness from the center. With rotation 0,
        // center (540, 440) and band 200, top is (540, 340) and bottom is (540, 540).
        double top = Math.toRadians(rotationForLinear - 90f);
        double bottom = Math.toRadians(rotationForLinear + 90f);
        model.pointsForRect[BlurModel.INDEX_CENTER] = toNormalized(center, area);
        model.pointsForRect[BlurModel.INDEX_TOP] = toNormalized(new PointF((float) Math.cos(top) * half + center.x,
                (float) Math.sin(top) * half + center.y), area);
        model.pointsForRect[BlurModel.INDEX_BOTTOM] = toNormalized(new PointF((float) Math.cos(bottom) * half + center.x,
                (float) Math.sin(bottom) * half + center.y), area);
        return model;
    }

    /** Moves the center of the current shape type, kept inside the view. */
    public void setFocusCenter(PointF point) {
        // A type without an overlay has no movable center, so the call is ignored.
        if (!blurType.isOutFocusViewVisible()) {
            return;
        }
        focusCenterList[blurType.ordinal()].set(point);
        trimFocusCenter();
        redraw();
    }

    /** From screen coordinates. */
    public void setFocusCenterFromGlobal(PointF point) {
        int[] loc = new int[2];
        // The screen offset of this view's top-left corner.
        getLocationOnScreen(loc);
        setFocusCenter(new PointF(point.x - loc[0], point.y - loc[1]));
    }

    /** The current shape's center in screen coordinates. */
    public PointF getGlobalFocusCenter() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // Falls back to the circle's center when the type has no overlay.
        PointF center = focusCenterList[blurType.isOutFocusViewVisible() ? blurType.ordinal() : BlurType.CIRCLE.ordinal()];
        return new PointF(center.x + loc[0], center.y + loc[1]);
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
        redraw();
    }

    public void setRotationForLinear(float rotation) {
        this.rotationForLinear = rotation;
        redraw();
    }

    /** Pulls every center back inside the view and re-centres the band on the linear center. */
    public void trimFocusCenter() {
        for (PointF p : focusCenterList) {
            // The range is 0 to width and 0 to height, both ends included.
            p.x = Math.max(0, Math.min(getWidth(), p.x));
            p.y = Math.max(0, Math.min(getHeight(), p.y));
        }
        // Rebuilds linearRect around the possibly moved linear center while keeping its thickness.
        setBand(linearRect.height());
    }

    /** Centers in the middle, radius and band a quarter of the view. */
    public void reset() {
        for (PointF p : focusCenterList) {
            // Before the first layout, width and height are 0, so every value becomes 0;
            // onSizeChanged calls this again once the size is known.
            p.set(getWidth() / 2f, getHeight() / 2f);
        }
        float unit = Math.min(getWidth(), getHeight());
        circleRadius = unit * DEFAULT_RADIUS_RATIO;
        rotationForLinear = 0;
        // The default band uses the view height, not the shorter side.
        setBand(getHeight() * DEFAULT_BAND_RATIO);
        redraw();
    }

    public void onSaveState(Bundle bundle) {
        bundle.putInt(KEY_PREFIX + "type", blurType.ordinal());
        // Flattened as x, y pairs: type i is stored at 2i and 2i + 1.
        float[] centers = new float[focusCenterList.length * 2];
        for (int i = 0; i < focusCenterList.length; i++) {
            centers[i * 2] = focusCenterList[i].x;
            centers[i * 2 + 1] = focusCenterList[i].y;
        }
        bundle.putFloatArray(KEY_PREFIX + "centers", centers);
        bundle.putFloat(KEY_PREFIX + "radius", circleRadius);
        bundle.putFloat(KEY_PREFIX + "rotation", rotationForLinear);
        // Only the thickness is stored; the band is rebuilt from the restored linear center.
        bundle.putFloat(KEY_PREFIX + "band", linearRect.height());
        bundle.putBoolean(KEY_PREFIX + "visible", getVisibility() == View.VISIBLE);
    }

    public void onRestoreState(Bundle bundle) {
        float[] centers = bundle.getFloatArray(KEY_PREFIX + "centers");
        if (centers == null) {
            return;
        }
        // The bound stops at the shorter of the two lengths, so a smaller saved array fills only
        // the types it covers.
        for (int i = 0; i < focusCenterList.length && i * 2 + 1 < centers.length; i++) {
            focusCenterList[i].set(centers[i * 2], centers[i * 2 + 1]);
        }
        // A missing key reads as 0, the first BlurType.
        blurType = BlurType.values()[bundle.getInt(KEY_PREFIX + "type")];
        circleRadius = bundle.getFloat(KEY_PREFIX + "radius");
        rotationForLinear = bundle.getFloat(KEY_PREFIX + "rotation");
        // Comes after the centers, since setBand reads the linear center.
        setBand(bundle.getFloat(KEY_PREFIX + "band"));
        setVisibility(bundle.getBoolean(KEY_PREFIX + "visible"));
        // Keeps the first onSizeChanged from resetting the restored geometry.
        inited = true;
        redraw();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size skips setup, so defaults are never computed from 0.
        if (w == 0 || h == 0) {
            return;
        }
        if (!inited) {
            inited = true;
            reset();
            if (onCustomGestureListener != null) {
                onCustomGestureListener.onViewInited();
            }
        }
        // Applied after reset so that the model's values replace the defaults; the field is
        // cleared before the call so each model is applied once.
        if (pendingModel != null) {
            BlurModel model = pendingModel;
            pendingModel = null;
            updateView(model);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a renderer set, that view calls drawForRenderer and this one draws nothing of its
        // own.
        if (renderer == null) {
            drawForRenderer(canvas);
        }
    }

    /** Draws the overlay of the current shape type while it is shown. */
    public void drawForRenderer(Canvas canvas) {
        if (!overlayShown && !touching && !inTransaction) {
            return;
        }
        if (blurType.isCircle()) {
            PointF c = focusCenterList[BlurType.CIRCLE.ordinal()];
            canvas.drawCircle(c.x, c.y, circleRadius, paint);
        } else if (blurType.isOutFocusViewVisible()) {
            PointF c = focusCenterList[BlurType.LINEAR.ordinal()];
            canvas.save();
            // The canvas turns about the linear center, so the two long edges of linearRect are
            // drawn rotated by rotationForLinear degrees.
            canvas.rotate(rotationForLinear, c.x, c.y);
            canvas.drawLine(linearRect.left, linearRect.top, linearRect.right, linearRect.top, paint);
            canvas.drawLine(linearRect.left, linearRect.bottom, linearRect.right, linearRect.bottom, paint);
            canvas.restore();
        }
    }

    /**
     * A gesture that starts on the focus area is the view's own; every other one goes to the touch
     * consumable. An own gesture that stays a tap moves the center to the tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Re-enabled for each new gesture; if it is switched off later in the gesture, the
            // remaining events go to the touch consumable.
            gestureControl.setGestureDetectorEnabled(true);
            // Only a down on the current shape's area makes the gesture the view's own.
            ownGesture = blurType.isOutFocusViewVisible() && isOnFocusArea(event.getX(), event.getY());
            downPoint.set(event.getX(), event.getY());
            lastPoint.set(downPoint);
            if (ownGesture && onCustomGestureListener != null) {
                onCustomGestureListener.onFirstTouchDown();
            }
        }
        if (!ownGesture || !gestureControl.isGestureDetectorEnabled()) {
            // Returning false on ACTION_DOWN when there is no consumer means the system sends no
            // more events of that gesture here.
            return gestureControl.touchConsumable != null && gestureControl.touchConsumable.onConsumeTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third changes nothing.
                if (event.getPointerCount() == 2) {
                    beginTransaction();
                    pinchStartDistance = distance(event);
                    pinchStartAngle = angle(event);
                    // The starting values that the pinch scales and turns from.
                    pinchStartSize = blurType.isCircle() ? circleRadius : linearRect.height();
                    pinchStartRotation = rotationForLinear;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && pinchStartDistance > 0) {
                    // Size scales with the finger distance, floored at 5% of the shorter side. A
                    // radius of 100 with fingers moving from 200 to 300 px apart becomes 150, and
                    // in a 1080x1920 view it never drops below 54.
                    float size = Math.max(Math.min(getWidth(), getHeight()) * MIN_SIZE_RATIO,
                            pinchStartSize * distance(event) / pinchStartDistance);
                    if (blurType.isCircle()) {
                        circleRadius = size;
                    } else {
                        setBand(size);
                        // The band turns by the change in angle of the line between the fingers.
                        rotationForLinear = pinchStartRotation + angle(event) - pinchStartAngle;
                    }
                    redraw();
                } else if (event.getPointerCount() == 1) {
                    // Deltas are taken before the slop check, and lastPoint is not advanced while
                    // the gesture is still within the slop. The first real move therefore carries
                    // the whole distance since the down, and the center does not lag behind the
                    // finger.
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    // Until the finger has moved touchSlop from the down point, the gesture may
                    // still be a tap.
                    if (!inTransaction && Math.hypot(event.getX() - downPoint.x, event.getY() - downPoint.y) < touchSlop) {
                        break;
                    }
                    beginTransaction();
                    lastPoint.set(event.getX(), event.getY());
                    PointF c = focusCenterList[blurType.ordinal()];
                    setFocusCenter(new PointF(c.x + dx, c.y + dy));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinchStartDistance = 0;
                // Keeps following the finger that stays down, so a drag after a pinch does not
                // jump; with two pointers, the other index is the remaining one.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_UP:
                // A drag or pinch ends the transaction; otherwise the gesture was a tap inside the
                // area.
                if (inTransaction) {
                    endTransaction(true);
                } else {
                    if (onCustomGestureListener != null) {
                        onCustomGestureListener.onTapUp();
                    }
                    // A tap moves the center straight to the tap point.
                    setFocusCenter(new PointF(event.getX(), event.getY()));
                    // false skips onEndTransaction, since no transaction was begun.
                    endTransaction(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled tap reports nothing.
                if (inTransaction) {
                    endTransaction(true);
                }
                break;
        }
        // Own gestures are always consumed.
        return true;
    }

    private void beginTransaction() {
        // Runs once per transaction, so later moves do not repeat the callback.
        if (inTransaction) {
            return;
        }
        inTransaction = true;
        // The overlay stays drawn through the drag because drawForRenderer checks inTransaction.
        removeCallbacks(hideRunnable);
        if (onCustomGestureListener != null) {
            onCustomGestureListener.onBeginTransaction();
        }
    }

    /** Reports the changed geometry: to the blur listener on the edit screen, to the gesture listener on both. */
    private void endTransaction(boolean dragged) {
        // Cleared before the callbacks, so listeners see the gesture as finished.
        inTransaction = false;
        ownGesture = false;
        if (onCustomGestureListener != null) {
            if (dragged) {
                onCustomGestureListener.onEndTransaction();
            }
            onCustomGestureListener.onAdjusted();
            onCustomGestureListener.onFocusCenterChanged(dragged);
            onCustomGestureListener.onOutFocusCenterChangedByUser();
        }
        if (onBlurChangeListener != null) {
            // buildBlurModel runs only when a blur listener is set.
            onBlurChangeListener.onBlurChanged(buildBlurModel());
        }
        // Restarts the one-second hide timer now that the gesture is over.
        show();
    }

    private boolean isOnFocusArea(float x, float y) {
        PointF c = focusCenterList[blurType.ordinal()];
        if (blurType.isCircle()) {
            // The touch slop widens the hit area beyond the drawn circle.
            return Math.hypot(x - c.x, y - c.y) <= circleRadius + touchSlop;
        }
        // Distance from the band's middle line, measured across the band.
        double r = Math.toRadians(rotationForLinear);
        // The touch offset is projected onto the band's normal (-sin r, cos r). At 0 degrees this
        // is y minus the center's y, and at 90 degrees it is the negative of x minus the center's
        // x. The band counts as endless along its length.
        double across = -(x - c.x) * Math.sin(r) + (y - c.y) * Math.cos(r);
        return Math.abs(across) <= linearRect.height() / 2f + touchSlop;
    }

    /** Band of the given height around the linear center, long enough to cross the view when turned. */
    private void setBand(float height) {
        PointF c = focusCenterList[BlurType.LINEAR.ordinal()];
        // The half-length is the view diagonal, so the band crosses the view at any angle; a
        // 1080x1920 view gives about 2203 px on each side.
        float half = (float) Math.hypot(getWidth(), getHeight());
        linearRect.set(c.x - half, c.y - height / 2f, c.x + half, c.y + height / 2f);
    }

    private RectF getImageArea() {
        // Math.max keeps the area at least 1 px wide and high, so toNormalized and buildBlurModel
        // never divide by zero, even when the margins exceed half the view.
        return new RectF(marginLeft, marginTop, Math.max(marginLeft + 1, getWidth() - marginLeft),
                Math.max(marginTop + 1, getHeight() - marginTop));
    }

    private static PointF toView(PointF normalized, RectF area) {
        // The inverse of toNormalized: 0 maps to the area's left or top edge, 1 to its right or
        // bottom edge.
        return new PointF(area.left + normalized.x * area.width(), area.top + normalized.y * area.height());
    }

    private static PointF toNormalized(PointF p, RectF area) {
        return new PointF((p.x - area.left) / area.width(), (p.y - area.top) / area.height());
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // Degrees of the line from pointer 0 to pointer 1, in the range -180 to 180.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private void redraw() {
        // The renderer view is invalidated too, since it draws the overlay when set.
        invalidate();
        if (renderer != null) {
            renderer.invalidate();
        }
    }
}
