/*
 * Draws a crop overlay on top of an image: a shaded area outside the crop rectangle, a thirds
 * grid, an outline and anchor bitmaps at the corners and edge midpoints. Touch input is handed to
 * CropModel, which does the geometry. Releasing a drag schedules a delayed crop animation that
 * moves the rectangle to the shape CropModel computes. Every animation is driven from onDraw. A
 * start method stores a start time with an offset and a duration, and each frame turns the elapsed
 * time into progress, re-invalidating while any animation flag is set. cropRect is the shared
 * state: touches, animations and restore all write it, and CurtainView is kept in step through
 * setCurtain.
 */
package com.welsatra.camera.open.common.widget.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.widget.crop.utils.CropUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.List;

/**
 * The view must be set up with one of the initialize methods, or at least have imageRect set,
 * before it draws or takes touches; onDraw builds the CropModel lazily once imageRect exists.
 */
public class CropView extends View {
    private final boolean DEBUG = false;

    /**
     * The plain anchor bitmaps; each has a pressed variant below, which drawAnchor picks for the
     * selected anchor.
     */
    private Bitmap leftTopIcon;
    private Bitmap rightTopIcon;
    private Bitmap widthIcon;
    private Bitmap heightIcon;

    /**
     * Built with the pressed flag set to true and shown while their anchor is selected and no crop
     * animation is running.
     */
    private Bitmap leftTopIconTab;
    private Bitmap rightTopIconTab;
    private Bitmap widthIconTab;
    private Bitmap heightIconTab;
    /**
     * These starting values are replaced in setup by colors read from skin attributes.
     */
    private int shadowColor = Color.parseColor("#f5f5f5");
    private int bgColor = Color.parseColor("#f5f5f5"); //skin color
    private int lineColor = Color.BLUE; //skin color
    /**
     * Replaced in setup by 7.5 dp converted to pixels.
     */
    private int circleRadius = 15;

    private final Paint shadowPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint gridLinePaint = new Paint();
    private final Paint gridOutLinePaint = new Paint();
    private final Paint circlePaint = new Paint();
    /**
     * Dash of 5 on and 10 off, applied to the outline only while a drag or move is in progress.
     */
    private DashPathEffect outlineDashEffect = new DashPathEffect(
            new float[] {5, 10}, 0);

    public RectF testRect = new RectF();
    private final Paint testPaint = new Paint();
    private final Paint testPaint2 = new Paint();
    public float[] lines = null;

    /**
     * onChangedRatio fires on every layout animation frame as well as on ratio changes, so
     * implementations should stay cheap.
     */
    public interface OnCropChangeListener {
        void onChangedRatio(CropRatio ratio, RectF cropRect, boolean isNowScreen);
        void onCropStart();
        void onCropFinish(RectF cropRect);
        void onCropAnimationStart(RectF prev, RectF now);
        void onChangeRatioUI(CropRatio ratio);
        void onFitFillAnimation(float ratio);
        void onFinishAnimation();
    }

    /**
     * Default listener, so callbacks can be made without null checks before
     * setOnCropChangeListener is called.
     */
    private class NullOnCropChangeListener implements OnCropChangeListener {
        public void onChangedRatio(CropRatio ratio, RectF cropRect, boolean isNowScreen) { }
        public void onCropStart() { }
        public void onCropFinish(RectF cropRect) { }
        public void onCropAnimationStart(RectF prev, RectF now) { }
        public void onChangeRatioUI(CropRatio ratio) { }
        public void onFitFillAnimation(float ratio) { }
        public void onFinishAnimation() { }

    }

    /**
     * NONE means no selection. CROP means an anchor is being dragged to resize. MOVE is entered
     * after the first release, and from it a drag moves the rectangle unless an anchor is hit
     * again.
     */
    public enum Mode {
        NONE, CROP, MOVE,
    }

    private CropRatio cropRatio = CropRatio.FREE;
    /**
     * Ratio passed to the four-argument initialize, and the one reset goes back to.
     */
    private CropRatio originalRaitio;
    public PointF p1;
    public PointF p2;
    public PointF p3;
    public PointF p4;

    /**
     * Returns to NONE only when a crop animation finishes.
     */
    private Mode state = Mode.NONE;
    private CropModel.Anchor selectedAnchor;
    private CurtainView curtainView;

    /**
     * Bounds of the whole view, used as the area the shadow fills; built from getWidth and
     * getHeight when it was not supplied.
     */
    RectF viewRect;
    RectF imageRect;
    /**
     * Current crop rectangle in view coordinates. It is mutated in place by the layout and crop
     * animations and replaced by touches, rotate, curtain mode and restore.
     */
    RectF cropRect;
    /**
     * Crop rectangle as handed to crop and rotate, which CropModel converts into the on-screen
     * target.
     */
    RectF cropImageRect;

    private CropModel cropModel;

    /**
     * Each animation has its own parameters and its own has* flag, and onDraw advances whichever
     * flags are set.
     */
    private AnimationParam fitFillAnimation;
    private AnimationParam layoutAnimation;
    private AnimationParam cropAnimation;
    private AnimationParam gridAnimation;
    private AnimationParam outlineAnimation;

    /**
     * 50 ms of delay followed by 150 ms of movement. The fit/fill animation reuses this offset
     * with the 200 ms crop duration.
     */
    private final int LAYOUT_DURATION = 150;
    private final int LAYOUT_OFFSET = 50;

    private final int CROP_DURATION = 200;
    /**
     * After a release the rectangle stays where the finger left it for 1.5 s, then takes 200 ms to
     * reach the target.
     */
    private final int CROP_OFFSET = 1500;

    /**
     * The grid shows 300 ms after start and its fade lasts 1.5 s in total.
     */
    private final int GRID_DURATION = 1500;
    private final int GRID_OFFSET = 300;

    private final int OUTLINE_DURATION = 200;
    private final int OUTLINE_OFFSET = 300;

    /**
     * Fractions of the grid duration. Of 1500 ms, the fade-in lasts 225 ms, full alpha holds until
     * 1050 ms, and the last 450 ms fade out.
     */
    private final float TIME_FADE_IN = 0.15f;
    private final float TIME_FADE_OUT = 0.7f;
    /**
     * Highest grid alpha, out of 255.
     */
    private final int GRID_LINE_ALPHA = 160;

    private boolean hasFitFillAnimation;
    private boolean hasLayoutAnimation;
    private boolean hasCropAnimation;
    private boolean hasGridAnimation;
    private boolean hasOutlineAnimation;

    /**
     * Starting rectangle of the crop animation. When it is null, the first animation frame copies
     * cropRect into it.
     */
    private RectF prevRect;
    /**
     * Crop rectangle kept from crop mode, so that turning crop mode back on restores it instead of
     * building a new one.
     */
    private RectF prevCropRect;
    /**
     * Target of the crop and layout animations. The crop animation makes it the new cropRect when
     * it ends.
     */
    private RectF animationCropRect;
    /**
     * True from crop until the crop animation finishes, so resumeCropAnimation can restart a crop
     * that was interrupted.
     */
    private boolean reserveCrop;
    /**
     * While true, onDraw draws neither the shadow nor the grid. The outline animation clears it
     * when it ends.
     */
    private boolean autoCrop;
    private boolean isResetProcess;
    /**
     * When set, it overrides the saved rectangles on the next restore and is then cleared.
     */
    private RectF restoreCropRect;

    protected boolean isOpenCurtain;
    private boolean showGridLine;
    /**
     * Makes sure onCropAnimationStart fires only once per crop animation run.
     */
    boolean isStartCropAnimation;
    /**
     * Set by startOutlineAnimation. When set, the end of the outline animation calls
     * onFinishAnimation instead of starting the grid animation.
     */
    private boolean blockGridAnimaiton;
    /**
     * Called by onTouchEvent itself once its guards pass, instead of being registered with the
     * framework.
     */
    private View.OnTouchListener touchListener;
    private OnCropChangeListener cropListener = new NullOnCropChangeListener();

    /**
     * Outside crop mode, touches are not handled and only the shadow is drawn.
     */
    private boolean cropMode;
    AutoScale autoScale = AutoScale.FIT;

    /**
     * Start of the current layout animation, captured on its first frame and cleared when it ends.
     */
    private RectF layoutPrevRect = null;
    private RectF layoutAnimationCropRect = null;
    /**
     * Time margin in ms around the moving phase of the crop animation, during which
     * isCorpAnimation reports true.
     */
    private int tick = 50;

    /**
     * When true, onDraw cuts the shadow hole from reszieRect instead of cropRect.
     */
    private boolean resizeMode;

    public CropView(Context context) {
        super(context);
        setup(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. Bitmap.createBitmap
     * throws if either intrinsic dimension is zero or negative.
     */
    private Bitmap getBitmapDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the anchor bitmaps and sets up the paints from skin colors. It runs once from every
     * constructor.
     */
    private void setup(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Resources r = context.getResources();

        // Each icon is built twice from the same layers, with the last flag false and then true.
        // The true copy is the pressed state.
        leftTopIcon = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.camera_album_btn_bg_layer00_skin_flat,
                R.drawable.camera_album_btn_scale01_layer01_skin_flat, false));

        leftTopIconTab = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.camera_album_btn_bg_layer00_skin_flat,
                R.drawable.camera_album_btn_scale01_layer01_skin_flat, true));

        rightTopIcon = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.camera_album_btn_bg_layer00_skin_flat,
                R.drawable.camera_album_btn_scale02_layer01_skin_flat, false));

        rightTopIconTab = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.camera_album_btn_bg_layer00_skin_flat,
                R.drawable.camera_album_btn_scale02_layer01_skin_flat, true));

        widthIcon = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.crop_handle_v_layer00_skin_flat, false));
        widthIconTab = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.crop_handle_v_layer00_skin_flat, true));
        heightIcon = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.crop_handle_h_layer00_skin_flat, false));
        heightIconTab = getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(r,
                R.drawable.crop_handle_h_layer00_skin_flat, true));

        circleRadius = GraphicUtils.dipsToPixels(7.5f);

        shadowColor = SkinHelper.getColorFromAttr(R.attr.color_fg02_10);
        bgColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_03);
        lineColor = SkinHelper.getColorFromAttr(R.attr.color_fg01_01);

        shadowPaint.setColor(bgColor);

        outlinePaint.setColor(lineColor);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        // White grid lines at GRID_LINE_ALPHA. They are paired with thin, faint dark lines from
        // gridOutLinePaint in drawXLine and drawYLine.
        gridLinePaint.setColor(0xffffffff);
        gridLinePaint.setStrokeWidth(2);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setAlpha(GRID_LINE_ALPHA);

        gridOutLinePaint.setColor(Color.parseColor("#20000000"));
        gridOutLinePaint.setStrokeWidth(0.5f);
        gridOutLinePaint.setStyle(Paint.Style.STROKE);
        gridOutLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        gridOutLinePaint.setAntiAlias(true);
        gridOutLinePaint.setAlpha(GRID_LINE_ALPHA);

        testPaint.setColor(Color.BLACK);
        testPaint.setStyle(Paint.Style.STROKE);
        testPaint2.setColor(Color.BLUE);
        testPaint2.setAlpha(128);
        testPaint2.setStyle(Paint.Style.FILL);
    }

    /**
     * Clearing cropModel makes the next onDraw rebuild it from the current view size and reapply
     * cropRatio.
     */
    public void initialize(RectF imageRect, CurtainView curtainView) {
        this.imageRect = imageRect;
        this.curtainView = curtainView;
        cropModel = null;
        invalidate();
    }

    /**
     * 이미지 가져온 후 정보 초기화 한다.
     */
    public void initialize(RectF viewRect, RectF imageRect, CurtainView curtainView, CropRatio ratio) {

        // The padding top given to CropModel is also the margin setCropMode adds around the
        // rectangle when crop mode is turned off.
        this.viewRect = viewRect;
        this.imageRect = imageRect;
        this.curtainView = curtainView;
        this.originalRaitio = ratio;

        cropModel = new CropModel(viewRect, imageRect, getPaddingTop());
        // Applies the ratio in FIT mode. If cropRect already exists, this animates to the new
        // shape instead of jumping there.
        changeRatio(ratio);
        invalidate();
    }

    /**
     * cropModel must already exist, so this cannot come before initialize.
     */
    public void setImageRect(RectF rect) {
        this.imageRect = rect;
        cropModel.setImageRect(imageRect);
    }

    /**
     * Goes back to the original ratio with the model's crop image reset and its rotation cleared.
     * The layout animation then moves cropRect to the new shape.
     */
    public void reset() {
        CropRatio ratio = originalRaitio;
        cropRatio = ratio;
        // Blocks touches until drawLayoutAnimation finishes and clears this flag.
        isResetProcess = true;
        cropModel.resetCropImageRect();
        cropModel.setIsRotated(false);
        animationCropRect = cropModel.apply(cropRatio, cropMode);
        updateInitRect(animationCropRect);
        startLayoutAnimation();
        startGridAnimation();
        invalidate();
    }

    public CropRatio getOriginalRaitio() {
        return originalRaitio;
    }

    public void setOriginalRaitio(CropRatio ratio) {
        originalRaitio = ratio;
        cropRatio = ratio;
        invalidate();
    }

    /**
     * Setting prevRect first makes the crop animation start from rect rather than from the current
     * cropRect, because drawCropAnimation copies cropRect only when prevRect is null.
     */
    public void crop(RectF rect, RectF original) {
        prevRect = new RectF();
        prevRect.set(rect);
        crop(original);
    }

    /**
     * Records that a crop is pending, asks CropModel for the target on screen and starts the crop
     * animation, which waits CROP_OFFSET ms before moving.
     */
    private void crop(RectF original) {
        reserveCrop = true;
        cropImageRect = original;
        animationCropRect = cropModel.crop(cropImageRect);
        updateInitRect(animationCropRect);
        startCropAnimation();
        invalidate();
    }

    /**
     * Toggles the model's rotated state and applies the rotated rectangle right away, with no
     * animation, updating the curtain to match.
     */
    public void rotate(RectF rect) {
        cropModel.setIsRotated(!cropModel.isRotated());
        cropImageRect = rect;
        cropRect = cropModel.rotate(cropImageRect);
        curtainView.setCurtain(cropRect);
        updateInitRect(cropRect);
        invalidate();
    }

    /**
     * Overridden so the framework never holds the listener. onTouchEvent calls it only after its
     * own guards pass, and ignores what it returns.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnCropChangeListener(OnCropChangeListener cropListener) {
        this.cropListener = cropListener;
    }


    /**
     * Every ratio change made through here switches back to FIT and clears the model's rotation.
     */
    private void changeRatio(CropRatio ratio) {
        autoScale = AutoScale.FIT;
        setCropRatio(ratio, false);
        if (cropModel != null) {
            cropModel.setIsRotated(false);
        }
    }

    /**
     * FREE keeps the current rectangle and only lets it change shape later, switching to FILL with
     * no animation. Any other ratio goes through changeRatio and animates.
     */
    public void setCropRatio(CropRatio ratio) {
        //free 버튼 선택시
        if (ratio == CropRatio.FREE) {
            autoScale = AutoScale.FILL;
            cropRatio = CropRatio.FREE;
            cropModel.setCropRatio(cropRatio);
            invalidate();
            // In this branch the listener gets the live cropRect rather than a copy, and it can be
            // null if no rectangle has been built yet.
            cropListener.onChangedRatio(ratio, cropRect, false);
            return;
        }
        changeRatio(ratio);
    }

    /**
     * Flips FIT and FILL and returns the new value. The fit/fill animation reports its progress
     * only through onFitFillAnimation, and cropRect is not changed here.
     */
    public AutoScale toggleFitFill() {
        switch (autoScale) {
            case FIT:
                autoScale = AutoScale.FILL;
                break;
            case FILL:
                autoScale = AutoScale.FIT;
                break;
        }

        startFitFillAnimation();
        startGridAnimation();
        invalidate();
        return autoScale;

    }

    /**
     * Forces FILL without starting the grid animation.
     */
    public void forceFill() {
        autoScale = AutoScale.FILL;
        startFitFillAnimation();
        invalidate();
    }

    /**
     * Reports only the layout animation; the crop, grid, outline and fit/fill animations are not
     * counted.
     */
    public boolean isAnimating() {
        return hasLayoutAnimation;
    }

    private void updateInitRect(RectF rect) {
        RectF copy = new RectF();
        copy.set(rect);
    }

    /**
     * The ratio is always stored, but without a model nothing else happens. onDraw later creates
     * the model and calls changeRatio with this ratio.
     */
    private void setCropRatio(CropRatio ratio, boolean isCall) {
        cropRatio = ratio;
        if (cropModel == null) {
            return;
        }
        cropModel.resetCropImageRect();
        // The first rectangle is set at once. Later ones are animated from the current rectangle
        // by the layout animation.
        if (cropRect == null) {
            cropRect = cropModel.apply(ratio, cropMode);
            updateInitRect(cropRect);
        } else {
            animationCropRect = cropModel.apply(ratio, cropMode);
            updateInitRect(animationCropRect);
            startLayoutAnimation();
        }
        // The listener gets a copy. When animating, it holds the rectangle from before the change.
        RectF rect = new RectF();
        rect.set(cropRect);
        cropListener.onChangedRatio(ratio, rect, isCall);

        invalidate();
    }

    public RectF getTempFullRect(CropRatio ratio) {
        return cropModel.getTempFullRect(ratio);
    }

    public RectF getTempCropRect(CropRatio ratio) {
        return cropModel.getTempCropRect(ratio);
    }

    /**
     * Runs on the layout offset of 50 ms with the crop duration of 200 ms.
     */
    private void startFitFillAnimation() {
        hasFitFillAnimation = true;
        fitFillAnimation = new AnimationParam(LAYOUT_OFFSET, CROP_DURATION);
        fitFillAnimation.startTime = System.currentTimeMillis();
    }

    /**
     * Call only after animationCropRect is set, because its copy becomes the target.
     */
    private void startLayoutAnimation() {
        hasLayoutAnimation = true;
        layoutAnimation = new AnimationParam(LAYOUT_OFFSET, LAYOUT_DURATION);
        layoutAnimation.startTime = System.currentTimeMillis();
        // A separate copy, so later changes to animationCropRect do not move the target of this
        // animation.
        layoutAnimationCropRect = new RectF(animationCropRect);
    }

    /**
     * Interpolates each edge from layoutPrevRect to the target, in place on cropRect. For example,
     * 125 ms after start the progress is (125 - 50) / 150 = 0.5, so each edge is halfway.
     */
    private void drawLayoutAnimation(long time) {
        if (!hasLayoutAnimation) {
            return;
        }
        if (layoutPrevRect == null) {
            layoutPrevRect = new RectF();
            layoutPrevRect.set(cropRect);
        }
        float ratio;
        long duration = time - layoutAnimation.startTime;
        // During the 50 ms delay nothing changes, but the listener below is still called each
        // frame.
        if (duration < layoutAnimation.offset) {
        } else {
            // At the end it snaps exactly to the target, updates the curtain and clears
            // isResetProcess, which lets touches through again.
            if (duration > layoutAnimation.offset + layoutAnimation.duration) {
                hasLayoutAnimation = false;
                isResetProcess = false;
                cropRect.set(layoutAnimationCropRect);
                curtainView.setCurtain(cropRect);

                layoutAnimationCropRect = null;
                layoutPrevRect = null;
            } else {
                ratio = (float) (duration - layoutAnimation.offset) / (float) layoutAnimation.duration;
                float left = layoutPrevRect.left + (layoutAnimationCropRect.left - layoutPrevRect.left) * ratio;
                float top = layoutPrevRect.top + (layoutAnimationCropRect.top - layoutPrevRect.top) * ratio;
                float right = layoutPrevRect.right + (layoutAnimationCropRect.right - layoutPrevRect.right) * ratio;
                float bottom = layoutPrevRect.bottom + (layoutAnimationCropRect.bottom - layoutPrevRect.bottom) * ratio;
                cropRect.set(left, top, right, bottom);
            }
        }
        // Called on every frame of the layout animation, including the delay and the last frame.
        cropListener.onChangedRatio(cropRatio, cropRect, false);
    }

    /**
     * Hides the grid, outline and anchors by setting their paint alpha to 0. The outline paint
     * alpha stays 0 until the outline animation or setShowGridLine raise it again.
     */
    public void hideOutline() {
        hasGridAnimation = false;
        gridLinePaint.setAlpha(0);
        gridOutLinePaint.setAlpha(0);
        circlePaint.setAlpha(0);
        outlinePaint.setAlpha(0);
        invalidate();
    }

    /**
     * Fades the outline and anchors in, from 0 to 255, after a 300 ms delay over 200 ms.
     */
    public void startOutlineAnimation() {
        blockGridAnimaiton = true;
        circlePaint.setAlpha(0);
        outlinePaint.setAlpha(0);
        hasOutlineAnimation = true;
        outlineAnimation = new AnimationParam(OUTLINE_OFFSET, OUTLINE_DURATION);
        outlineAnimation.startTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * Alpha rises linearly. For example, 400 ms after start the progress is (400 - 300) / 200 =
     * 0.5, giving alpha 127.
     */
    private void drawOutlineAnimation(long time) {
        if (!hasOutlineAnimation) {
            return;
        }
        long duration = time - outlineAnimation.startTime;
        int alpha;

        if (duration < outlineAnimation.offset) {
            alpha = 0;
        } else {
            if (duration > outlineAnimation.offset + outlineAnimation.duration) {
                hasOutlineAnimation = false;
                alpha = 255;
                autoCrop = false;

                // When startOutlineAnimation has set blockGridAnimaiton, the grid does not flash;
                // the listener is told the animations have finished instead.
                if (!blockGridAnimaiton) {
                    startGridAnimation();
                    blockGridAnimaiton = false;
                } else {
                    cropListener.onFinishAnimation();
                }
                invalidate();
            } else {
                float f = (float) (duration - outlineAnimation.offset)
                        / (float) outlineAnimation.duration;
                alpha = (int) (f * 255);
            }
        }
        outlinePaint.setAlpha(alpha);
        circlePaint.setAlpha(alpha);
    }

    /**
     * Restarts the grid fade from the beginning. It is called after reset, after a fit/fill toggle
     * and after the outline animation.
     */
    public void startGridAnimation() {
        hasGridAnimation = true;
        gridAnimation = new AnimationParam(GRID_OFFSET, GRID_DURATION);
        gridAnimation.startTime = System.currentTimeMillis();
    }

    /**
     * While autoCrop is true the grid stays invisible whatever the animation state. When no grid
     * animation is running, the paint alpha is left as it is, for example at full alpha after
     * setShowGridLine(true).
     */
    private void drawGridAnimation(long time) {
        int alpha = 0;
        if (autoCrop) {
            gridLinePaint.setAlpha(alpha);
            gridOutLinePaint.setAlpha(alpha);
            return;
        }
        if (hasGridAnimation) {
            long duration = time - gridAnimation.startTime;
            if (duration < gridAnimation.offset) {
                alpha = 0;
            } else if (duration > gridAnimation.offset + gridAnimation.duration) {
                hasGridAnimation = false;
                alpha = 0;
                cropListener.onFinishAnimation();
            } else {
                float f = (float) (duration - gridAnimation.offset)
                        / (float) gridAnimation.duration;
                // For example, at progress 0.85 the fade-out branch gives 160 * (1 - 0.15 / 0.3) =
                // 80.
                if (f < TIME_FADE_IN) {
                    alpha = (int) (f / TIME_FADE_IN * GRID_LINE_ALPHA);
                } else if (f < TIME_FADE_OUT) {
                    alpha = GRID_LINE_ALPHA;
                } else {
                    alpha = (int) (GRID_LINE_ALPHA * (1 - (f - TIME_FADE_OUT)
                            / (1 - TIME_FADE_OUT)));
                }
            }

            gridLinePaint.setAlpha(alpha);
            gridOutLinePaint.setAlpha(alpha);
        }
    }

    /**
     * True only while the elapsed time is within tick ms of the moving phase, which is 1450 to
     * 1750 ms after start. onTouchEvent then ignores touches, so a drag cannot fight the
     * animation.
     */
    public boolean isCorpAnimation() {
        if (hasCropAnimation && cropAnimation != null) {
            long duration = System.currentTimeMillis() - cropAnimation.startTime;
            if (duration + tick < cropAnimation.offset || duration - tick > cropAnimation.offset + cropAnimation.duration) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void startCropAnimation() {
        hasCropAnimation = true;
        cropAnimation = new AnimationParam(CROP_OFFSET, CROP_DURATION);
        cropAnimation.startTime = System.currentTimeMillis();
    }

    /**
     * 진행 중인 크롭 애니메이션의 시작 시간을 오프셋 이후로 강제로 옮긴다.
     */
    public boolean cancelCropAnimation() {
        if (!hasCropAnimation) {
            return false;
        }
        long curTime = System.currentTimeMillis();
        long duration = cropAnimation.startTime - curTime;
        if (duration < CROP_OFFSET) {
            cropAnimation.startTime = curTime - CROP_OFFSET - 100;
        }
        return true;
    }

    /**
     * Ends any pending crop animation without moving the rectangle. reserveCrop stays set, so
     * resumeCropAnimation can still restart it.
     */
    public void stopCropAnimation() {
        curtainView.setCurtain(cropRect);
        hasCropAnimation = false;
        prevRect = null;
        animationCropRect = null;
    }

    /**
     * Restarts a pending crop from the current rectangle's size. It returns false when no crop is
     * pending.
     */
    public boolean resumeCropAnimation() {
        if (reserveCrop) {
            RectF rect = new RectF(0, 0, cropRect.width(), cropRect.height());
            crop(rect);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing for CROP_OFFSET ms, then interpolates cropRect toward animationCropRect over
     * CROP_DURATION ms, updating the curtain on every frame.
     */
    private void drawCropAnimation(long time) {
        if (!hasCropAnimation) {
            return;
        }

        // Captured only when crop was called without a starting rectangle. This is also where the
        // start notification is rearmed.
        if (prevRect == null) {
            prevRect = new RectF();
            prevRect.set(cropRect);
            isStartCropAnimation = false;
        }

        long duration = time - cropAnimation.startTime;

        float ratio;
        if (duration < cropAnimation.offset) {
            return;
        } else {
            // At the end, cropRect takes the target object itself. The grid fades out, state and
            // anchor return to NONE, and onCropFinish reports the final rectangle.
            if (duration > cropAnimation.offset + cropAnimation.duration) {
                cropRect = animationCropRect;
                setShowGridLine(false);
                stopCropAnimation();
                reserveCrop = false;
                state = Mode.NONE;
                selectedAnchor = CropModel.Anchor.NONE;
                cropListener.onCropFinish(cropRect);
                return;
            } else {
                ratio = (float) (duration - cropAnimation.offset) / (float) cropAnimation.duration;
                float left = prevRect.left + (animationCropRect.left - prevRect.left) * ratio;
                float top = prevRect.top + (animationCropRect.top - prevRect.top) * ratio;
                float right = prevRect.right + (animationCropRect.right - prevRect.right) * ratio;
                float bottom = prevRect.bottom + (animationCropRect.bottom - prevRect.bottom) * ratio;
                cropRect.set(left, top, right, bottom);
                curtainView.setCurtain(cropRect);
                if (!isStartCropAnimation) {
                    isStartCropAnimation = true;
                    cropListener.onCropAnimationStart(prevRect, animationCropRect);
                }
            }
        }
    }

    /**
     * true shows the grid at full grid alpha with no animation. false starts a grid animation
     * whose start time is 800 ms in the past.
     */
    public void setShowGridLine(boolean show) {
        hasGridAnimation = false;
        showGridLine = show;
        if (showGridLine) {
            gridLinePaint.setAlpha(GRID_LINE_ALPHA);
            gridOutLinePaint.setAlpha(GRID_LINE_ALPHA);
        } else {
            hasGridAnimation = true;
            gridAnimation = new AnimationParam(0, GRID_DURATION);
            // With no offset, 800 ms is progress 0.53, which is still full alpha. The fade-out
            // then begins at 1050 ms, 250 ms later, and the grid is gone 700 ms after this call.
            gridAnimation.startTime = System.currentTimeMillis() - 800l;
        }
        invalidate();
    }

    public void setAutoCrop(boolean autoCrop) {
        this.autoCrop = autoCrop;
    }

    /**
     * Entering crop mode fades the shadow to alpha 210 and restores or builds the crop rectangle.
     * Leaving it scales the current rectangle up to fill the view.
     */
    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;

        if (cropMode) {
            shadowPaint.setColor(shadowColor);

            // setColor above also set the shadow's alpha from the color, and this animator then
            // drives it from 0 to 210 over 200 ms.
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setDuration(CROP_DURATION);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Stops the fade if crop mode was turned off before it ended, so the opaque
                    // shadow set by the other branch is not overwritten.
                    if (!CropView.this.cropMode) {
                        animation.cancel();
                        return;
                    }
                    float s = (Float) animation.getAnimatedValue();
                    shadowPaint.setAlpha((int) (210 * s));
                }
            });
            va.start();
        } else {
            shadowPaint.setColor(bgColor);
            shadowPaint.setAlpha(255);
        }

        if (cropMode) {
            //이전 크롭영역이 없으면 현재 비율로 크롭영역을 새로 초기화
            if (prevCropRect == null) {
                cropRect = null;
                // Returns early because setCropRatio already notified the listener and invalidated
                // the view.
                setCropRatio(cropRatio, true);
                return;
            } else {
                cropRect = prevCropRect;
            }
        } else {
            // The rectangle is kept for the next time crop mode is turned on, and the displayed
            // rectangle is rescaled.
            prevCropRect = cropRect;

            RectF rect = new RectF();
            rect.set(cropRect);

            int padding = getPaddingTop();
            // Compares aspect ratios to decide whether height or width limits the fit. s grows
            // that dimension by the top padding on each side.
            boolean basedHeight = (rect.height() / rect.width() > viewRect.height() / viewRect.width());
            float s = basedHeight ? (rect.height() + padding * 2) / rect.height() : (rect.width() + padding * 2) / rect.width();

            // For example, a 400 x 300 rectangle in a 1080 x 1920 view: 0.75 is less than 1.78, so
            // the fit goes by width, with s = 440 / 400 = 1.1 for a padding of 20. The result is
            // 440 x 330 at the origin, and it is then centered vertically with dy = (1920 - 330) /
            // 2 = 795.
            Matrix matrix = new Matrix();
            matrix.postTranslate(-prevCropRect.left, -prevCropRect.top);
            matrix.postScale(s, s);
            matrix.mapRect(rect);

            matrix = new Matrix();
            float dx = basedHeight ? (getWidth() - rect.width()) / 2.0f : 0;
            float dy = basedHeight ? 0 : (getHeight() - rect.height()) / 2.0f;
            matrix.postTranslate(dx, dy);
            matrix.mapRect(rect);

            cropRect = new RectF();
            // Rounds the mapped rectangle into a new cropRect, so prevCropRect keeps the crop-mode
            // rectangle unchanged.
            CropUtils.roundRect(cropRect, rect);

        }

        // Both branches end here. The curtain follows the new rectangle, and the listener gets a
        // copy with isNowScreen set to true.
        curtainView.setCurtain(cropRect);
        RectF rect = new RectF();
        rect.set(cropRect);
        cropListener.onChangedRatio(cropRatio, rect, true);
        invalidate();
    }

    public CropModel.Anchor getSelectedAnchor() {
        return selectedAnchor;
    }

    /**
     * Position of the last ACTION_DOWN. It is not updated on move, so each move passes the total
     * offset since the finger went down.
     */
    private PointF prev = new PointF();

    /**
     * Handles touches only in crop mode. While handles are disabled, during a reset or near the
     * crop animation's moving phase, events are consumed but ignored. It returns true while a
     * selection or move session is active.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (!cropMode) {
            return false;
        }
        if (disableHandler) {
            return true;
        }

        if (isResetProcess) {
            return true;
        }
        if (isCorpAnimation()) {
            return true;
        }


        // The external listener sees only events that get past the guards above.
        if (touchListener != null) {
            touchListener.onTouch(this, e);
        }

        float x = e.getX();
        float y = e.getY();

        switch (e.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                prev = new PointF(x, y);
                // From NONE, the model is first synced to cropRect, then hit-tested. Only an
                // anchor hit starts a drag and cancels any pending crop animation.
                if (state == Mode.NONE) {
                    cropModel.applyCropRect(cropRect);
                    if (cropModel.selectEdge(x, y)) {
                        selectedAnchor = cropModel.getCurrentState();
                        stopCropAnimation();
                        state = Mode.CROP;
                        cropListener.onCropStart();
                    }
                } else if (state == Mode.MOVE) {
                    if (cropModel.selectEdgeInMove(x, y)) {
                        stopCropAnimation();
                        state = Mode.CROP;
                    }
                    selectedAnchor = cropModel.getCurrentState();
                    stopCropAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a resize, the model is reset and state becomes MOVE. Both branches
                // schedule a crop of the rectangle's size, starting at the origin, which takes
                // effect after CROP_OFFSET ms unless another touch stops it.
                if (state == Mode.CROP) {
                    state = Mode.MOVE;
                    cropModel.reset();
                    cropModel.updateMoveRect(cropRect);
                    crop(new RectF(0, 0, cropRect.width(), cropRect.height()));
                } else if (state == Mode.MOVE) {
                    cropModel.updateMoveRect(cropRect);
                    crop(new RectF(0, 0, cropRect.width(), cropRect.height()));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == Mode.CROP) {
                    // Dragging an anchor that the model marks as free breaks a fixed ratio. Ratio
                    // becomes FREE and the UI is told so it can update.
                    if (selectedAnchor.isFree() && cropRatio != CropRatio.FREE) {
                        cropRatio = CropRatio.FREE;
                        cropListener.onChangeRatioUI(cropRatio);
                    }
                    cropRect = cropModel.cropCurrentSelection(cropRatio, x, y);
                    curtainView.setCurtain(cropRect);
                } else if (state == Mode.MOVE) {
                    // dx and dy are measured from the ACTION_DOWN point, so moveCurrentSelection
                    // receives the total offset, not a per-event step.
                    float dx = x - prev.x;
                    float dy = y - prev.y;
                    cropRect = cropModel.moveCurrentSelection(dx, dy);
                    curtainView.setCurtain(cropRect);
                }
                break;
            default:
                break;
        }

        invalidate();
        return !(state == Mode.NONE);
    }

    /**
     * Copies into the existing rectangle, so cropRect must not be null.
     */
    public void setCropRect(RectF crop) {
        cropRect.set(crop);
        invalidate();
    }

    // 현재 영역과 다를 경우 resize 모드가 된다.
    protected boolean isResizeMode() {
        // Set by setReszieCropRect when the given rectangle differs from cropRect.
        return resizeMode;
    }

    /**
     * Area kept clear of shadow while resize mode is on.
     */
    private RectF reszieRect = new RectF();

    protected RectF getResizeRect() {
      return reszieRect;
    }
    /**
     * When the rectangle nearly equals cropRect, resize mode turns off and the method returns
     * without invalidating, so the last drawn frame may still show the old resize hole.
     */
    public void setReszieCropRect(RectF crop) {
        resizeMode = !CropUtils.almostEqual(crop, cropRect);
        if(!resizeMode) return;
        reszieRect.set(crop);
        invalidate();
    }

    private RectF curtainRect = new RectF();

    /**
     * curtain 모드에서는 cropRect만큼 shadowPaint덮는 역힐 커튼 처리만한다.
     */
    private void drawCurtainMode(Canvas canvas) {

        // Draws only the shadow around cropRect, with no grid, anchors or animations.
        if (viewRect == null) {
            viewRect = new RectF(0, 0, getWidth(), getHeight());
        }

        canvas.save();

        curtainRect.set(cropRect);

        // With the curtain open, the clear area reaches the top of the view, so no shadow is drawn
        // above the crop rectangle.
        if (isOpenCurtain) {
            curtainRect.top = 0;
        }

        canvas.clipRect(curtainRect, Region.Op.DIFFERENCE);
        canvas.drawRect(viewRect, shadowPaint);

        canvas.restore();
    }

    /**
     * Order matters here. Animations move cropRect first, then the shadow hole is cut from the
     * updated rectangle, and the grid and outline alphas are set just before those parts are
     * drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Time is read once, so every animation in a frame uses the same clock.
        long time = System.currentTimeMillis();
        if (isInEditMode()) {
            return;
        }

        // NOTE-preview를 shadow 처럼 보이기 위한 curtain 모드 처리
        if (curtainMode) {
            drawCurtainMode(canvas);
            return;
        }

        if (imageRect == null) {
            return;
        }

        // Builds the model lazily from the view's current size. This is the path taken when only
        // the two-argument initialize was called.
        if (cropModel == null) {
            viewRect = new RectF(0, 0, getWidth(), getHeight());
            cropModel = new CropModel(viewRect, imageRect, getPaddingTop());
            changeRatio(cropRatio);
        }
        // The DIFFERENCE clip is dropped by restore below, so the grid and anchors are not
        // clipped.
        canvas.save();

        drawFitFillAnimation(time);
        drawCropAnimation(time);
        drawLayoutAnimation(time);

        if (!autoCrop) {
            if(resizeMode) {
              canvas.clipRect(reszieRect, Region.Op.DIFFERENCE);
            } else {
              canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
            }
            canvas.drawRect(viewRect, shadowPaint);
        }
        canvas.restore();

        // NOTE-크롭모드가 아닌 경우 항목은 그리지 않도록...
        if (!cropMode) {
            return;
        }

        drawGridAnimation(time);
        drawLine(canvas, cropRect);
        drawOutlineAnimation(time);
        drawEdge(canvas,cropRect);
        drawCenterCursor(canvas,cropRect);

        // Keeps drawing frames while any animation flag is set. This runs only in crop mode,
        // because the method returns earlier otherwise.
        if (hasAnimation()) {
            invalidate();
        }
    }

    /**
     * Ignored until the model exists.
     */
    public void setTickPoints(List<PointF> points) {
        if (cropModel == null) return;
        cropModel.setTick(points);
    }

    private void drawDebug(Canvas canvas) {
        if (p1 == null) {
            return;
        }
        canvas.drawCircle(p1.x, p1.y, 10, testPaint2);
        canvas.drawCircle(p2.x, p2.y, 10, testPaint2);
        canvas.drawCircle(p3.x, p3.y, 10, testPaint2);
        canvas.drawCircle(p4.x, p4.y, 10, testPaint2);
    }

    /**
     * Reports progress from 0 to 1 to the listener. The last call always passes exactly 1.0 before
     * the flag is cleared.
     */
    private void drawFitFillAnimation(long time) {
        if (!hasFitFillAnimation) {
            return;
        }
        long duration = time - fitFillAnimation.startTime;

        float ratio;
        if (duration < fitFillAnimation.offset) {
            return;
        } else {
            if (duration > fitFillAnimation.offset + fitFillAnimation.duration) {
                ratio = 1.0f;
                cropListener.onFitFillAnimation(ratio);
                hasFitFillAnimation = false;
            } else {
                ratio = (float) (duration - fitFillAnimation.offset) / (float) fitFillAnimation.duration;
                cropListener.onFitFillAnimation(ratio);
            }
        }
    }

    protected Mode getState() {
        return this.state;
    }

    /**
     * offset is the delay in ms before any change and duration is the length in ms of the change
     * after it. Every start method sets startTime right after building one.
     */
    private class AnimationParam {

        private long startTime;
        private final int offset;
        private final int duration;

        public AnimationParam(int offset, int duration) {
            this.offset = offset;
            this.duration = duration;
        }
    }

    /**
     * Drives the re-invalidate loop in onDraw. The fit/fill animation counts here even though
     * isAnimating ignores it.
     */
    private boolean hasAnimation() {
        return hasFitFillAnimation || hasGridAnimation || hasLayoutAnimation || hasCropAnimation || hasOutlineAnimation;
    }

    /**
     * Returns the live rectangle, not a copy; changes to it change what is drawn.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getImageRect() {
        return imageRect;
    }

    /**
     * Syncs the model to the rectangle as currently drawn.
     */
    public void applyModel() {
        cropModel.applyCropRect(cropRect);
    }

    /**
     * Distance in px from each grid line to its two dark edge lines.
     */
    private float outLineGap = 0.75f;

    /**
     * Draws the two vertical and two horizontal rule-of-thirds lines. For a rectangle with left 0
     * and width 300, the vertical lines fall at x = 100 and x = 200.
     */
    private void drawLine(Canvas canvas, RectF rect) {

        float width = rect.width();
        float height = rect.height();

        float dx = width / 3f;
        float dy = height / 3f;

        float top = rect.top;
        float bottom = top + height;

        float x = rect.left + dx;
        drawXLine(canvas, top, bottom, x);

        x += dx;
        drawXLine(canvas, top, bottom, x);

        float left = rect.left;
        float right = left + width;

        float y = rect.top + dy;
        drawYLine(canvas, left, right, y);

        y += dy;
        drawYLine(canvas, left, right, y);
    }

    private void drawYLine(Canvas canvas, float left, float right, float y) {

        canvas.drawLine(left, y - outLineGap, right, y - outLineGap, gridOutLinePaint);
        canvas.drawLine(left, y + outLineGap, right, y + outLineGap, gridOutLinePaint);
        canvas.drawLine(left, y, right, y, gridLinePaint);
    }

    private void drawXLine(Canvas canvas, float top, float bottom, float x) {
        canvas.drawLine(x - outLineGap, top, x - outLineGap, bottom, gridOutLinePaint);
        canvas.drawLine(x + outLineGap, top, x + outLineGap, bottom, gridOutLinePaint);
        canvas.drawLine(x, top, x, bottom, gridLinePaint);
    }

    /**
     * Stores references to the rectangles. In crop mode, the current rectangle also becomes the
     * saved previous one, so turning crop mode on after restore brings it back.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.cropRect = cropRect;
        if (cropMode) {
            ss.prevCropRect = cropRect;
        } else {
            ss.prevCropRect = prevCropRect;
        }
        ss.cropRatio = cropRatio;
        ss.cropMode = cropMode;
        ss.shadowColor = shadowPaint.getColor();
        ss.shadowAlpha = shadowPaint.getAlpha();
        return ss;
    }

    public void setRestoreCropRect(RectF rect) {
        restoreCropRect = rect;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // A rectangle from setRestoreCropRect wins over the saved ones, and it is used for one
        // restore only.
        if (restoreCropRect != null) {
            cropRect = new RectF(restoreCropRect);
            prevCropRect = new RectF(restoreCropRect);
        } else {
            cropRect = ss.cropRect;
            prevCropRect = ss.prevCropRect;
        }
        restoreCropRect = null;
        cropRatio = ss.cropRatio;
        cropMode = ss.cropMode;
        shadowPaint.setColor(ss.shadowColor);
        shadowPaint.setAlpha(ss.shadowAlpha);
    }

    /**
     * The Parcel constructor reads fields in the same order writeToParcel writes them. Both must
     * change together.
     */
    static class SavedState extends BaseSavedState {
        private RectF cropRect;
        private RectF prevCropRect;
        private CropRatio cropRatio;
        private boolean cropMode;
        private int shadowColor;
        private int shadowAlpha;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Used only by CREATOR. cropRatio is read with readSerializable, matching
         * writeSerializable.
         */
        private SavedState(Parcel in) {
            super(in);
            cropRect = in.readParcelable(RectF.class.getClassLoader());
            prevCropRect = in.readParcelable(RectF.class.getClassLoader());
            cropRatio = (CropRatio) in.readSerializable();
            shadowColor = in.readInt();
            shadowAlpha = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(cropRect, flags);
            out.writeParcelable(prevCropRect, flags);
            out.writeSerializable(cropRatio);
            out.writeInt(shadowColor);
            out.writeInt(shadowAlpha);
        }

        /**
         * Creator that the framework looks up by name when it unparcels the saved state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * When true, touches in crop mode are consumed but do nothing, and only the outline is drawn,
     * without anchors.
     */
    private boolean disableHandler;

    public void setDisableHandler(boolean enable) {
        disableHandler = enable;
        invalidate();
    }

  /**
   * The outline is dashed while a drag or move is in progress and solid otherwise. Corner anchors
   * are drawn in the order of the eight coordinates from getCornersFromRect.
   */
  private void drawEdge(Canvas canvas, RectF cropRect) {
    if (state != Mode.NONE) {
      outlinePaint.setPathEffect(outlineDashEffect);
    } else {
      outlinePaint.setPathEffect(null);
    }

    canvas.drawRect(cropRect, outlinePaint);
    if (disableHandler) {
      return;
    }

    float[] points = CropUtils.getCornersFromRect(cropRect);

    drawAnchor(CropModel.Anchor.TOP_LEFT,canvas,points[0],points[1]);
    drawAnchor(CropModel.Anchor.TOP_RIGHT,canvas,points[2],points[3]);
    drawAnchor(CropModel.Anchor.BOTTOM_RIGHT,canvas,points[4],points[5]);
    drawAnchor(CropModel.Anchor.BOTTOM_LEFT,canvas,points[6],points[7]);
  }

  /**
   * Draws the four edge-midpoint anchors unless handles are disabled.
   */
  private void drawCenterCursor(Canvas canvas, RectF cropRect) {
    if (disableHandler) {
      return;
    }

    float[] points = CropUtils.getCentersFromRect(cropRect);

    drawAnchor(CropModel.Anchor.LEFT, canvas, points[0], points[1]);
    drawAnchor(CropModel.Anchor.TOP,canvas,points[2],points[3]);
    drawAnchor(CropModel.Anchor.RIGHT,canvas,points[4],points[5]);
    drawAnchor(CropModel.Anchor.BOTTOM,canvas,points[6],points[7]);
  }

  /**
   * Opposite corners share one bitmap, and opposite edges share one. Each bitmap is centered on
   * its point and drawn with circlePaint, so it fades with the outline animation.
   */
  private void drawAnchor(CropModel.Anchor anchor, Canvas canvas, float px, float py) {
    Bitmap bitmap = null;
    // The pressed bitmap is shown only for the selected anchor and only while no crop animation is
    // flagged.
    boolean isPress = (anchor == selectedAnchor && !hasCropAnimation);

    switch (anchor) {
      case TOP_LEFT:
      case BOTTOM_RIGHT:
        bitmap = isPress ? leftTopIconTab : leftTopIcon;
        break;
      case TOP_RIGHT:
      case BOTTOM_LEFT:
        bitmap = isPress ? rightTopIconTab : rightTopIcon;
        break;
      case LEFT:
      case RIGHT:
        bitmap = isPress ? heightIconTab : heightIcon;
        break;
      case BOTTOM:
      case TOP:
        bitmap = isPress ? widthIconTab : widthIcon;
        break;
      default:
    }

    canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2, py - bitmap.getHeight() / 2, circlePaint);
  }

    /**
     * Switches to an opaque shadow and stores rect by reference as cropRect. curtainMode is set
     * only here, so after this onDraw draws just the curtain.
     */
    public void startCurtainMode(RectF rect) {
        shadowPaint.setColor(bgColor);
        shadowPaint.setAlpha(255);
        cropRect = rect;
        curtainMode = true;
        invalidate();
    }

    private boolean curtainMode;


  public CropRatio getCropRatio() {
    return cropRatio;
  }

  /**
   * Sets the ratio without touching the model or the rectangle, and without invalidating.
   */
  public void restoreCropRatio(CropRatio originalRatio) {
    this.cropRatio = originalRatio;
  }

}
