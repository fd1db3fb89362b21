/*
 * Shows three small rounded stamps that preview a collage layout, scattered around fixed pivots at
 * 30/35%, 50/50% and 70/65% of the layout, each with a small random offset and tilt. addItem sets
 * every stamp at its target at once. addItemWithAnimation instead stacks all three stamps on the
 * first target, then slides the second stamp out to its target and, after that, the third. Both
 * entry points first work out the layout size and return early when it is not positive. draw
 * paints the stamps in reverse index order, so stamp 0 stays on top.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.CollageStampAnimationProperties;
import com.welsatra.camera.open.edit.collage.model.CollageStampAnimationProperties.TargetProperties;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.EndAnimationListener;

import java.util.Random;

public class CollageStampAnimationLayout extends FrameLayout {
    private static final int RANDOM_ROTATE_RANGE = 15;
    private static final int RANDOM_TRANSLATE_RANGE = 4;
    private static final int ANIM_MARGIN = 5;
    private static final int ANIM_DURATION = 300;

    private static final float FIRST_PIVOT_X = 0.3f;
    private static final float FIRST_PIVOT_Y = 0.35f;
    private static final float SECOND_PIVOT_X = 0.5f;
    private static final float SECOND_PIVOT_Y = 0.5f;
    private static final float THIRD_PIVOT_X = 0.7f;
    private static final float THIRD_PIVOT_Y = 0.65f;

    /**
     * Index order is stacking order: index 0 is painted last and sits on top, and index 2 sits at
     * the bottom. Each TargetProperties entry belongs to the view with the same index.
     */
    private CollageStampAnimationView[] itemViews = new CollageStampAnimationView[3];
    private TargetProperties[] targetProperties = new TargetProperties[3];

    /**
     * Zero until calcLayoutSize runs. They can hold negative layout-param values when the view has
     * not been measured yet.
     */
    private int layoutWidth = 0, layoutHeight = 0;
    /**
     * Stamp size in pixels, taken from the stamp view's dp sizes. It is used to center each stamp
     * on its pivot.
     */
    private int itemWidth = CollageStampAnimationView.itemWidth;
    private int itemHeight = CollageStampAnimationView.itemHeight;
    private Random random = new Random();

    public CollageStampAnimationLayout(Context context) {
        super(context);
        init();
    }

    public CollageStampAnimationLayout(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageStampAnimationLayout(Context context,
                                       AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The stamps are created hidden and are not added as children here. prepareViews adds them on
     * the animated path, while addItem only positions them for draw to paint.
     */
    private void init() {
        setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_fg02_01));

        itemViews[0] = new CollageStampAnimationView(getContext());
        itemViews[0].setVisibility(View.INVISIBLE);
        itemViews[1] = new CollageStampAnimationView(getContext());
        itemViews[1].setVisibility(View.INVISIBLE);
        itemViews[2] = new CollageStampAnimationView(getContext());
        itemViews[2].setVisibility(View.INVISIBLE);
    }

    /**
     * Reports the size and targets from the most recent calcTargetProperties. Before any
     * successful add, the size is 0 and the target entries are null.
     */
    public CollageStampAnimationProperties getAnimationProperties() {
        return new CollageStampAnimationProperties(layoutWidth, layoutHeight, targetProperties);
    }

    /**
     * Picks fresh random targets on every call, so repeated calls move the stamps. All three
     * stamps become visible at their targets with no motion.
     */
    public void addItem(CollageModel model,
                        CollageStampAnimationProperties animationProperties) {
        calcLayoutSize();
        if (layoutWidth <= 0 || layoutHeight <= 0) return;

        calcTargetProperties();

        int count = itemViews.length;
        for (int i = 0; i < count; i++) {
            CollageStampAnimationView view = itemViews[i];
            view.setCollageLayoutModel(model);

            TargetProperties target = targetProperties[i];
            view.setTranslationValue(target.targetX, target.targetY);
            view.setRotationValue(target.targetRotation);
            view.setVisibility(View.VISIBLE);
        }
        // Raising stamp 1 and then stamp 0 leaves stamp 0 on top, the same stacking that draw
        // uses.
        itemViews[1].bringToFront();
        itemViews[0].bringToFront();
    }

    /**
     * Detaches stamps that an earlier animated add left as children, then repositions them from
     * scratch.
     */
    public void updateItem(CollageModel model,
                           CollageStampAnimationProperties animationProperties) {
        removeAllViews();
        addItem(model, animationProperties);
    }

    /**
     * Targets are fixed before the animation chain starts, and each step of the chain reads them
     * by index.
     */
    public void addItemWithAnimation(final CollageModel model) {
        calcLayoutSize();
        if (layoutWidth <= 0 || layoutHeight <= 0) return;

        calcTargetProperties();
        startFirstAnimation(model);
    }

    /**
     * Before the first layout pass getWidth and getHeight are 0, so the layout params are used
     * instead. MATCH_PARENT or WRAP_CONTENT there are negative, and the callers' size check
     * rejects them.
     */
    private void calcLayoutSize() {
        layoutWidth = getWidth();
        layoutHeight = getHeight();
        if (layoutWidth == 0 || layoutHeight == 0) {
            layoutWidth = getLayoutParams().width;
            layoutHeight = getLayoutParams().height;
        }
    }

    /**
     * Places the three stamps around fixed pivots with a small random offset and rotation,
     * pushing the first and third stamp back inside the margin when rotated past the edge.
     */
    private void calcTargetProperties() {
        // targetX and targetY are the top-left of the unrotated stamp in layout pixels. The stamp
        // view rotates about its own center, which lands on the pivot plus the random offset.
        float halfWidth = itemWidth / 2f, halfHeight = itemHeight / 2f;
        float pivotX, pivotY, left, top;
        float targetX, targetY, targetRotation;

        pivotX = layoutWidth * FIRST_PIVOT_X;
        pivotY = layoutHeight * FIRST_PIVOT_Y;

        Point transPoint = getRandomTransration(layoutWidth, layoutHeight);
        targetX = pivotX - halfWidth + transPoint.x;
        targetY = pivotY - halfHeight + transPoint.y;
        targetRotation = getRandomRotation();

        // mapRect turns the rotated stamp into the axis-aligned box that encloses it, which is
        // wider and taller than the stamp for any nonzero angle.
        RectF rect = getTransformedRect(halfWidth, halfHeight, pivotX, pivotY, targetRotation);

        left = rect.left;
        // Example: a 100x100 layout with a 48x64 stamp tilted 14 degrees gives a box about 62x74
        // around pivot (30, 35). Its left edge is about -1, so targetX grows by about 6 and that
        // edge sits on the 5-pixel margin.
        if (left < ANIM_MARGIN) targetX -= (left - ANIM_MARGIN);
        top = rect.top;
        if (top < ANIM_MARGIN) targetY -= (top - ANIM_MARGIN);

        targetProperties[0] = new TargetProperties(targetX, targetY, targetRotation);

        // The middle stamp gets no edge check, since its pivot is the center of the layout.
        pivotX = layoutWidth * SECOND_PIVOT_X;
        pivotY = layoutHeight * SECOND_PIVOT_Y;
        transPoint = getRandomTransration(layoutWidth, layoutHeight);
        targetX = pivotX - halfWidth + transPoint.x;
        targetY = pivotY - halfHeight + transPoint.y;
        targetRotation = getRandomRotation();

        targetProperties[1] = new TargetProperties(targetX, targetY, targetRotation);

        pivotX = layoutWidth * THIRD_PIVOT_X;
        pivotY = layoutHeight * THIRD_PIVOT_Y;
        transPoint = getRandomTransration(layoutWidth, layoutHeight);
        targetX = pivotX - halfWidth + transPoint.x;
        targetY = pivotY - halfHeight + transPoint.y;
        targetRotation = getRandomRotation();

        rect = getTransformedRect(halfWidth, halfHeight, pivotX, pivotY, targetRotation);

        // Mirrors the first stamp's check. Any overshoot past layoutWidth - 5 or layoutHeight - 5
        // is subtracted, which pulls the third stamp left or up.
        float right = rect.right;
        if (right > (layoutWidth - ANIM_MARGIN)) targetX -= (right - (layoutWidth - ANIM_MARGIN));
        float bottom = rect.bottom;
        if (bottom > (layoutHeight - ANIM_MARGIN)) targetY -= (bottom - (layoutHeight - ANIM_MARGIN));
        targetProperties[2] = new TargetProperties(targetX, targetY, targetRotation);
    }

    private RectF getTransformedRect(float halfWidth, float halfHeight,
                                     float pivotX, float pivotY, float rotation) {
        RectF rect = new RectF(pivotX - halfWidth, pivotY - halfHeight, pivotX + halfWidth, pivotY + halfHeight);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Every stamp is stacked on the same target and added as a child the size of the whole layout,
     * so a translation in layout pixels lands at the same place inside each stamp's own canvas.
     */
    private void prepareViews(CollageModel model, TargetProperties target) {
        removeAllViews();
        for (CollageStampAnimationView view : itemViews) {
            view.setCollageLayoutModel(model);
            view.setTranslationValue(target.targetX, target.targetY);
            view.setRotationValue(target.targetRotation);
            addView(view, layoutWidth, layoutHeight);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stamp 0 never moves, because it starts on its own target. Stamp 2 waits under stamp 1 until
     * the second animation ends.
     */
    private void startFirstAnimation(CollageModel model) {
        prepareViews(model, targetProperties[0]);
        startSecondAnimation();
    }

    /**
     * Stamps 1 and 0 are raised, and only then does stamp 2 start, so the two moves run one after
     * the other.
     */
    private void startSecondAnimation() {
        TargetProperties target = targetProperties[1];
        startTransforAnimation(itemViews[1], target.targetX, target.targetY, target.targetRotation, new
                EndAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        itemViews[1].bringToFront();
                        itemViews[0].bringToFront();
                        startThirdAnimation();
                    }
                });
    }

    /**
     * No listener is passed, so the chain ends here.
     */
    private void startThirdAnimation() {
        TargetProperties target = targetProperties[2];
        startTransforAnimation(itemViews[2], target.targetX, target.targetY, target.targetRotation, null);
    }

    private void startTransforAnimation(final CollageStampAnimationView view, final float targetDx,
                                        final float targetDy, final float targetRotation,
                                        EndAnimationListener animationListener) {
        // Both animations read their start values from stamp 1. When the third one starts, stamp 1
        // has just reached its target, so stamp 2 moves out from where stamp 1 ended.
        final PointF startTranslationValue = itemViews[1].getTranslationValue();
        final float startRotationVlaue = itemViews[1].getRotationValue();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                view.setTranslationValue(startTranslationValue.xPos + ((targetDx - startTranslationValue.xPos)
                        * interpolatedTime), startTranslationValue.yPos + ((targetDy - startTranslationValue.yPos) *
                        interpolatedTime));
                view.setRotationValue(startRotationVlaue + ((targetRotation - startRotationVlaue) *
                        interpolatedTime));
                // applyTransformation only updates the stamp's fields, so the view must be
                // invalidated to redraw with them.
                view.invalidate();
            }
        };
        if (animationListener != null) {
            anim.setAnimationListener(animationListener);
        }
        anim.setDuration(ANIM_DURATION);

        view.startAnimation(anim);
    }

    private Point getRandomTransration(int width, int height) {
        int transXRange, transYRange, transX, transY;

        // The shorter side gets a range scaled by its ratio to the longer side. For 300x200 the X
        // range is 4, and the Y range is (int) 2.67 = 2.
        transXRange = (width >= height) ? RANDOM_TRANSLATE_RANGE : (int) (((float) width / height) *
                RANDOM_TRANSLATE_RANGE);
        transYRange = (height >= width) ? RANDOM_TRANSLATE_RANGE : (int) (((float) height / width) *
                RANDOM_TRANSLATE_RANGE);

        // nextInt(2r) - r yields -r through r - 1, for example -4 to 3 when r = 4. A zero range is
        // skipped because nextInt(0) throws. This happens for 1000x200, where the Y range
        // truncates from 0.8 to 0.
        transX = transXRange > 0 ? random.nextInt(transXRange * 2) - transXRange : 0;
        transY = transYRange > 0 ? random.nextInt(transYRange * 2) - transYRange : 0;

        return new Point(transX, transY);
    }

    private int getRandomRotation() {
        // Whole degrees from -15 through 14.
        return random.nextInt(RANDOM_ROTATE_RANGE * 2) - RANDOM_ROTATE_RANGE;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_01));

        // Painted from index 2 down to 0, so stamp 0 is on top. Each stamp draws with the canvas
        // at the layout origin, so its translation is in layout pixels.
        for (int i = itemViews.length - 1; i >= 0; i--) {
            itemViews[i].draw(canvas);
        }
    }
}
