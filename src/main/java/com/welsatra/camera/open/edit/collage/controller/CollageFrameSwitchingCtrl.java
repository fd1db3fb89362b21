/*
 * Drives dragging a photo from one collage frame to another to swap them, or to a trash area to
 * delete it. init must run first, because it builds the two overlay image views that every later
 * step uses. onDown picks the frame under the finger, and isChangedSwitchingMode uses pointer
 * speed to decide whether the gesture becomes a drag. changeDragMode then shows a small floating
 * copy of the photo, and onMove moves it with the finger, lights the trash and slides a preview of
 * the photo into the hovered frame. onUp deletes the photo over the trash, or clears every preview
 * and swaps the two frames' bitmaps. touchState and the frame references are shared by the touch
 * handlers and the animation callbacks.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.widget.CollageDragImageView;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.TrashCtrl;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.EndAnimationListener;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * Manages frame switching
 *
 */
public class CollageFrameSwitchingCtrl {
    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    /**
     * Gesture phases. NONE means no drag is shown, so onMove does nothing. The other values mark a
     * drag thumbnail that is visible, animating in, or running the swap preview.
     */
    enum TouchState {
        NONE,
        DRAG_MODE,
        ANIMATION_DRAG_MODE,
        ANIMATION_PRESWICHING,
    }

    /**
     * Threshold on the sum of the absolute x and y velocities, in pixels per millisecond, because
     * isChangedSwitchingMode computes velocity with a 1 ms unit.
     */
    private static final float SWITCHING_MODE_VELOCITY = 0.7f;

    private CollageCtrlImpl controller;

    private Activity owner;

    private ViewGroup parent;

    /**
     * Left package-visible and changed only through setTouchState. Animation callbacks move it
     * back to DRAG_MODE or NONE when they finish.
     */
    TouchState touchState = TouchState.NONE;

    private CollageLayoutView collageLayoutView;

    /**
     * Frame the drag started on. onDown sets it, and it always holds a photo because the down
     * lookup skips empty frames. Most methods below read it without passing it around.
     */
    private CollageFrameView dragSourceFrameView;

    /**
     * Frame the finger is currently over, other than the source, while a swap preview is shown or
     * pending.
     */
    private CollageFrameView dropTargetFrameView;

    /**
     * Earlier drop target whose preview still has to be reverted once the finger has moved on to
     * another frame.
     */
    private CollageFrameView preDropTargetFrameView;

    /**
     * Overlay inside the collage layout that slides the source photo into the hovered frame during
     * a swap preview.
     */
    private CollageDragImageView dragAnimationImageView;

    /**
     * Full-screen overlay in the parent that shows the floating thumbnail which follows the
     * finger.
     */
    private CollageDragImageView dragImageView;

    /**
     * Scratch matrix and value array reused by setDragImageViewLayout on each move, so no new
     * objects are made per event.
     */
    private Matrix dragImgMatrix = new Matrix();

    private float[] matrixValues = new float[9];

    /**
     * Non-null only while the animation into drag mode runs. onMove checks it so that it does not
     * reposition the thumbnail mid-animation.
     */
    Animation dragModeAnim = null;

    TranslateAnimation animPreSwitching = null;

    private VelocityTracker velocityTracker;

    /**
     * Copy of the source frame's image matrix taken on touch down. It is put back when a fast move
     * starts switching, which undoes any pan or zoom the same gesture applied.
     */
    private Matrix restoreSwitchingMatrix = null;

    /**
     * When false, a fast move is ignored until the finger returns over the source frame.
     */
    private boolean checkVelocity = true;

    public CollageFrameSwitchingCtrl() {
    }

    /**
     * Stores the collaborators and creates both overlay views. Must be called once before any
     * other method.
     */
    public void init(Activity owner, CollageCtrlImpl controller, ViewGroup parent, CollageLayoutView collageLayoutView) {
        this.owner = owner;
        this.parent = parent;
        this.controller = controller;
        this.collageLayoutView = collageLayoutView;
        initDragImageView();
        initDragPreAnimationImageView();
    }

    /**
     * Fits the source photo's scaled size into a square of the dimension resource, keeping aspect.
     * For example, a 100 px square and a 400x200 image give a ratio of 0.25 and a 100x50 view.
     * With no source frame the whole square is returned.
     */
    private Size getDragViewSize() {
        int minViewSize = owner.getResources().getDimensionPixelSize(R.dimen.collage_drag_image_view_size);
        if (dragSourceFrameView == null) {
            return new Size(minViewSize, minViewSize);
        }
        Size imageSize = dragSourceFrameView.getScaledBitmapSize();
        float ratio = minViewSize / Math.max((float) imageSize.width, (float) imageSize.height);
        return new Size(imageSize.width * ratio, imageSize.height * ratio);
    }

    /**
     * Registers the view with the collage layout as an animation view as well as adding it as a
     * child. It stays hidden until a preview starts.
     */
    private void initDragPreAnimationImageView() {
        dragAnimationImageView = new CollageDragImageView(owner);
        collageLayoutView.addAnimationView(dragAnimationImageView);
        collageLayoutView.addView(dragAnimationImageView, 0, 0);
        dragAnimationImageView.setVisibility(View.GONE);
        dragAnimationImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dragAnimationImageView.showOutline(false);
    }

    /**
     * Added to the parent at full size. setDragImageViewLayout later shrinks it to thumbnail size.
     */
    private void initDragImageView() {
        dragImageView = new CollageDragImageView(owner);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.addView(dragImageView, params);
        dragImageView.setPadding(0, 0, 0, 0);
        dragImageView.setVisibility(View.GONE);
    }

    /**
     * Places the thumbnail with its horizontal centre on the touch point and its bottom edge at
     * about the touch point, so the finger does not cover it. Example: touch (300,500) and a
     * 100x50 view give left 250 and top 450. Only the image matrix's translation is cleared, so
     * scale and rotation stay.
     */
    public void setDragImageViewLayout(int touchX, int touchY) {
        boolean flip = false;
        Size viewSize = getDragViewSize();

        dragImageView.setPadding(0, 0, 0, 0);
        dragImgMatrix.reset();
        dragImgMatrix.set(dragImageView.getImageMatrix());
        dragImgMatrix.getValues(matrixValues);
        // A negative x scale means the image is mirrored. The mirror is taken off before the
        // translation is zeroed, then put back around the view centre, so the flipped image stays
        // inside the view.
        if (matrixValues[Matrix.MSCALE_X] < 0) {
            flip = true;
        }
        if (flip) {
            dragImgMatrix.postScale(-1, 1);
            dragImgMatrix.getValues(matrixValues);
        }
        matrixValues[Matrix.MTRANS_X] = 0;
        matrixValues[Matrix.MTRANS_Y] = 0;
        dragImgMatrix.setValues(matrixValues);
        if (flip) {
            dragImgMatrix.postScale(-1, 1, viewSize.width / 2.0f, viewSize.height / 2.0f);
        }
        int newLeft = touchX - viewSize.width / 2;
        int newTop = touchY - viewSize.height / 2 - (int) (viewSize.height / 2.0f);
        dragImageView.setImageMatrix(dragImgMatrix);
        // The view is laid out directly for an immediate effect, and its layout params are set to
        // the same box so a later layout pass puts it in the same place.
        dragImageView.layout(newLeft, newTop, newLeft + viewSize.width, newTop + viewSize.height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragImageView.getLayoutParams();
        layoutParams.width = viewSize.width;
        layoutParams.height = viewSize.height;
        layoutParams.leftMargin = newLeft;
        layoutParams.topMargin = newTop;
        dragImageView.invalidate();
    }

    /**
     * Spreads the thumbnail over the parent's bounds. The drag-mode animation needs this because
     * it moves the image with padding rather than by moving the view.
     */
    public void initDragImageViewLayout() {
        dragImageView.layout(parent.getLeft(), parent.getTop(), parent.getWidth(), parent.getHeight());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragImageView.getLayoutParams();
        layoutParams.width = parent.getWidth();
        layoutParams.height = parent.getHeight();
        layoutParams.leftMargin = parent.getLeft();
        layoutParams.topMargin = parent.getTop();
        dragImageView.invalidate();
    }

    /**
     * The listener is removed before cancel because Animation.cancel fires onAnimationEnd. That
     * callback would otherwise post a relayout into drag mode after the drag has ended.
     */
    private void cancelAnimationDragMode() {
        if (dragModeAnim != null) {
            dragModeAnim.setAnimationListener(null);
            dragModeAnim.cancel();
            setTouchState(TouchState.NONE);
            dragModeAnim = null;
        }
        initDragImageViewLayout();
        dragImageView.setPadding(0, 0, 0, 0);
        dragImageView.clearAnimation();
        dragImageView.setVisibility(View.GONE);
    }

    /**
     * Hides the trash area and takes the source and any current target out of switching mode. It
     * reads dragSourceFrameView without a null check, so callers must ensure a source is set.
     */
    private void revertChangeDragMode() {
        controller.getTrashController().hideTrashArea();
        if (dropTargetFrameView != null) {
            dropTargetFrameView.setSwitchingMode(false, false);
            dropTargetFrameView.invalidate();
            dropTargetFrameView = null;
        }
        dragSourceFrameView.setFakePhotoBitmap(null, false);
        dragSourceFrameView.setSwitchingMode(false, false);
        dragSourceFrameView.invalidate();
        dragImageView.setImageDrawable(null);
        dragImageView.setVisibility(View.GONE);
        dragImageView.invalidate();
    }

    /**
     * Does nothing unless a source frame with a photo was picked on touch down. scale maps the
     * photo's scaled width onto the thumbnail width, and the rotation and scale are applied around
     * the bitmap centre.
     */
    public void changeDragMode(boolean withAnimation, int newTouchX, int newTouchY) {
        if (dragSourceFrameView != null && dragSourceFrameView.hasPhoto()) {
            controller.getTrashController().showTrashArea();
            controller.hideAllDecoOverlays();

            setTouchState(TouchState.DRAG_MODE);
            Size viewSize = getDragViewSize();
            Size imageSize = dragSourceFrameView.getScaledBitmapSize();
            float scale = (float) viewSize.width / imageSize.width;
            PointF imagePt = dragSourceFrameView.getBitmapCenter();
            if (withAnimation) {
                startDragModeAnimation(newTouchX, newTouchY, viewSize, scale, imagePt);
            } else {
                changeDragModeWithoutAnimation(newTouchX, newTouchY, scale, imagePt);
            }
        }
    }

    /**
     * Animates the photo from where it sits in the frame to the thumbnail spot over 300 ms. The
     * image's top-left moves by padding from the frame's window position toward the touch point,
     * ending half a view height above it, while the image unrotates and shrinks.
     */
    private void startDragModeAnimation(final int newTouchX, final int newTouchY, Size viewSize, final float scale,
                                        final PointF imagePt) {
        final int[] xy = new int[2];
        dragSourceFrameView.getLocationInWindow(xy);
        final float defaultLeftMargin = xy[0];
        final float defaultTopMargin = xy[1];
        final float targetDx = (float) newTouchX - (imagePt.xPos + defaultLeftMargin);
        final float targetDy = (float) newTouchY - (imagePt.yPos + defaultTopMargin) - viewSize.height / 2.0f;
        float angle = dragSourceFrameView.getAbsRotateAngle();
        // Picks the shorter rotation back to upright. For example, 30 degrees gives -30, and 330
        // gives +30.
        final float targetAngle = angle > 180 ? 360 - angle : -angle;

        dragModeAnim = new Animation() {
            float oldScale = 1.0f;

            float oldAngle = 0.0f;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                float currentLeftMargin = interpolatedTime * targetDx + defaultLeftMargin;
                float currentTopMargin = interpolatedTime * targetDy + defaultTopMargin;
                dragImageView.setPadding((int) currentLeftMargin, (int) currentTopMargin, 0, 0);

                // The matrix is read back from the view each frame, so only the change since the
                // last frame is applied. oldScale and oldAngle keep track of what has already been
                // applied.
                Matrix m = new Matrix(dragImageView.getImageMatrix());
                // Equals (1-t)(1-scale)+scale, a straight blend from 1 down to scale. For example,
                // with scale 0.25 and t 0.5 it gives 0.625.
                float newScale = interpolatedTime == 0 ? 1.0f : (1.0f - interpolatedTime) - ((1.0f - interpolatedTime)
                        * scale - scale);
                m.postScale(newScale / oldScale, newScale / oldScale, imagePt.xPos, imagePt.yPos);
                float newAngle = interpolatedTime * targetAngle;
                m.postRotate(newAngle - oldAngle, imagePt.xPos, imagePt.yPos);
                oldScale = newScale;
                oldAngle = newAngle;

                dragImageView.setImageMatrix(m);
            }
        };

        dragModeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The drag may already have ended and cleared the source before the animation
                // starts.
                if (dragSourceFrameView == null) {
                    return;
                }
                setTouchState(TouchState.ANIMATION_DRAG_MODE);
                initDragImageViewLayout();
                dragSourceFrameView.setSwitchingMode(true, true);
                dragSourceFrameView.invalidate();
                Drawable dragImgDrawable = dragSourceFrameView.getDrawable();
                Matrix m = new Matrix(dragSourceFrameView.getImageMatrix());
                // The thumbnail starts with the frame's exact matrix so the first frame matches
                // the photo in place.
                dragImageView.prepareAnimationImage(dragImgDrawable, m);
                dragImageView.invalidate();
                adjustDragZOrder();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted to the current thread's looper, so the relayout runs after the animation
                // callback returns. It uses the touch point captured at start, and later moves
                // reposition the thumbnail once dragModeAnim is null.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        setTouchState(TouchState.DRAG_MODE);
                        dragImageView.clearAnimation();
                        setDragImageViewLayout(newTouchX, newTouchY);
                        if (dragSourceFrameView != null) {
                            Drawable dragImgDrawable = dragSourceFrameView.getDrawable();
                            dragImageView.prepareDragImage(dragImgDrawable);
                            dragImageView.invalidate();
                        }
                        dragModeAnim = null;
                    }
                });
            }
        });

        dragModeAnim.setDuration(300);
        dragImageView.startAnimation(dragModeAnim);
    }

    /**
     * Puts the thumbnail above its siblings in the parent and makes it visible.
     */
    private void adjustDragZOrder() {
        dragImageView.bringToFront();
        dragImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the end state of the drag-mode animation at once: the frame's matrix rotated back to
     * upright and scaled to thumbnail size around the bitmap centre. setDragImageViewLayout then
     * removes the translation.
     */
    private void changeDragModeWithoutAnimation(int newTouchX, int newTouchY, float scale, PointF imagePt) {
        dragSourceFrameView.setSwitchingMode(true, true);
        dragSourceFrameView.invalidate();
        Matrix newMatrix = new Matrix(dragSourceFrameView.getImageMatrix());
        newMatrix.postRotate(-dragSourceFrameView.getAbsRotateAngle(), imagePt.xPos, imagePt.yPos);
        newMatrix.postScale(scale, scale, imagePt.xPos, imagePt.yPos);
        dragImageView.setImageMatrix(newMatrix);
        adjustDragZOrder();
        setDragImageViewLayout(newTouchX, newTouchY);
        Drawable dragImgDrawable = dragSourceFrameView.getDrawable();
        dragImageView.prepareDragImage(dragImgDrawable);
        dragImageView.invalidate();
    }

    public CollageFrameView findChildFrameView(int x, int y) {
        return findChildFrameView(x, y, false);
    }

    /**
     * Coordinates come in relative to the collage layout's parent and are shifted into the
     * layout's own space. On touch down, a frame without a photo counts as no hit, so no drag can
     * start from an empty frame.
     */
    public CollageFrameView findChildFrameView(int event_x, int event_y, boolean calledByDown) {
        int left = collageLayoutView.getLeft();
        int top = collageLayoutView.getTop();
        CollageFrameView view = collageLayoutView.findChildFrameView(event_x - left, event_y - top);
        if (calledByDown && view != null && !view.hasPhoto()) {
            view = null;
        }
        return view;
    }

    private void revertPreSwitching(CollageFrameView target, CollageFrameView source) {
        revertPreSwitching(target, source, true);
    }

    /**
     * Ends the preview on target and puts source back into switching mode, with restore passed
     * through. It also clears source's fake bitmap. A null target makes this a no-op, so callers
     * can pass an unset drop target.
     */
    private void revertPreSwitching(CollageFrameView target, CollageFrameView source, boolean restore) {
        if (target == null) {
            return;
        }
        target.setSwitchingMode(false, false);
        target.invalidate();
        source.setSwitchingMode(true, restore);
        source.setFakePhotoBitmap(null, false);
        source.invalidate();
    }

    /**
     * As in cancelAnimationDragMode, the listener is cleared before cancel so the end callback
     * cannot apply the preview result.
     */
    private void cancelAnimationPreSwitching() {
        if (animPreSwitching != null) {
            animPreSwitching.setAnimationListener(null);
            animPreSwitching.cancel();
            setTouchState(TouchState.DRAG_MODE);
            animPreSwitching = null;
        }
        dragAnimationImageView.clearAnimation();
        dragAnimationImageView.setVisibility(View.GONE);
        dragAnimationImageView.invalidate();
    }

    /**
     * Skips the preview while one is animating, when the hovered frame is null, or when that frame
     * is already marked as a preview target. onMove passes the hovered frame first and the drag
     * source second, and the method uses them in that order.
     */
    private void startAnimationPreSwitching(CollageFrameView source, CollageFrameView target) {
        if (touchState == TouchState.ANIMATION_PRESWICHING || target == null) {
            return;
        }
        if (target.getPreSwitchingTarget()) {
            return;
        }
        target.setFakePhotoBitmap(null, true);
        if (AppConfig.isDebug()) {
            LOG.debug("startAnimationPreSwitching source:" + source.getFrameId() + " " + "target:" + target.getFrameId());
        }

        final Bitmap sourceBitmap = source.getPhotoBitmap();
        // With no bitmap to animate, only the switching-mode state is applied, and the state stays
        // as it was.
        if (sourceBitmap == null) {
            source.setSwitchingMode(true, true);
            source.invalidate();
            target.setSwitchingMode(true, false);
            target.invalidate();
            return;
        }

        // The overlay is raised first, then every other frame is raised above it, so the overlay
        // lies above only the two frames involved.
        dragAnimationImageView.bringToFront();
        for (CollageFrameView view : collageLayoutView.getChildFrameViews()) {
            if (view != source && view != target) {
                view.bringToFront();
            }
        }

        CollageModel model = controller.getCollageModel();
        // Half the grid line margin is used on both axes. It keeps the sliding image inside the
        // visible photo area rather than the frame's full bounds.
        final int MARGIN = model.getGridFulllineMarginPixel(false) / 2;
        final int BORDER = model.getGridFulllineMarginPixel(false) / 2;
        float fromXDelta = source.getLeft() + MARGIN;
        float toXDelta = target.getLeft() + MARGIN;
        float fromYDelta = source.getTop() + BORDER;
        float toYDelta = target.getTop() + BORDER;
        animPreSwitching = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animPreSwitching.setDuration(150);
        // When the 150 ms slide ends, the overlay is hidden and the target shows the moving bitmap
        // as a fake photo. The state returns to DRAG_MODE, so later moves can start a new preview.
        animPreSwitching.setAnimationListener(new EndAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                dragAnimationImageView.clearAnimation();
                dragAnimationImageView.setImageBitmap(null);
                dragAnimationImageView.setVisibility(View.GONE);
                source.setSwitchingMode(true, true);
                source.invalidate();
                target.setSwitchingMode(true, false);
                target.setFakePhotoBitmap(sourceBitmap, true);
                target.invalidate();
                animPreSwitching = null;
                setTouchState(TouchState.DRAG_MODE);
            }

        });

        if (touchState != TouchState.ANIMATION_PRESWICHING) {
            setTouchState(TouchState.ANIMATION_PRESWICHING);
            source.setSwitchingMode(true, false);
            source.invalidate();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragAnimationImageView.getLayoutParams();
            // The overlay is sized to the target's inner area, and the photo is centre-cropped to
            // the target's full rect, then shifted by the margins so the crop lines up with the
            // frame's own drawing.
            params.width = target.getWidth() - MARGIN * 2;
            params.height = target.getHeight() - BORDER * 2;
            dragAnimationImageView.setVisibility(View.VISIBLE);
            Drawable drawable = source.getDrawable();
            Matrix m = new Matrix();
            Rect r = new Rect(0, 0, target.getWidth(), target.getHeight());
            CollageDrawHelper.centerCropMatrix(m, ((BitmapDrawable) drawable).getBitmap(), r);
            m.postTranslate(-MARGIN, -BORDER);
            dragAnimationImageView.prepareAnimationImage(drawable, m);
            dragAnimationImageView.invalidate();
            dragAnimationImageView.startAnimation(animPreSwitching);
        }
    }

    /**
     * Both bitmaps are read before either frame is changed, so each side gets the other's
     * original. The controller is told afterward.
     */
    private void swapImages(CollageFrameView source, CollageFrameView target) {
        Bitmap targetBitmap = target.getPhotoBitmap();
        Bitmap sourceBitmap = source.getPhotoBitmap();
        source.setSwitchingMode(false, false);
        target.setSwitchingMode(false, false);
        target.setPhotoBitmap(sourceBitmap);
        source.setPhotoBitmap(targetBitmap);

        controller.swapImages(source, target);
    }

    /**
     * With no photo frame under the finger, the source stays null and the later touch handlers
     * mostly do nothing.
     */
    public void onDown(float x, float y) {
        dragSourceFrameView = findChildFrameView((int) x, (int) y, true);
        if (dragSourceFrameView == null) {
            LOG.warn("dragSourceFrameView is null");
            return;
        }
        restoreSwitchingMatrix = new Matrix(dragSourceFrameView.getImageMatrix());
        checkVelocity = true;
    }

    /**
     * Does nothing until changeDragMode has left NONE. It always returns false, so it never
     * reports the event as consumed.
     */
    public boolean onMove(float dragX, float dragY) {
        if (dragSourceFrameView == null) {
            return false;
        }

        if (touchState != TouchState.NONE) {
            int x = (int) dragX;
            int y = (int) dragY;
            Point touchPoint = new Point(x, y);
            TrashCtrl trashCtrl = controller.getTrashController();
            boolean inTrash = trashCtrl.isInTrashArea(touchPoint);
            trashCtrl.changeTrashImage(inTrash);
            // While the drag-mode animation runs, the animation owns the thumbnail's position.
            if (dragModeAnim == null) {
                setDragImageViewLayout(x, y);
            }
            CollageFrameView over = findChildFrameView(x, y);
            // Leaving every frame cancels any preview and forgets the current target.
            if (over == null) {
                cancelAnimationPreSwitching();
                revertPreSwitching(dropTargetFrameView, dragSourceFrameView);
                dropTargetFrameView = null;
                return false;
            }

            // The move after a target change only reverts the previous target. The source's matrix
            // is restored only when there is no current target, and the new preview starts on the
            // next move.
            if (preDropTargetFrameView != null && dropTargetFrameView != preDropTargetFrameView) {
                cancelAnimationPreSwitching();
                revertPreSwitching(preDropTargetFrameView, dragSourceFrameView, dropTargetFrameView == null);
                preDropTargetFrameView = null;

            } else if (over == dragSourceFrameView) {
                cancelAnimationPreSwitching();
                revertPreSwitching(dropTargetFrameView, dragSourceFrameView);
                dropTargetFrameView = null;

            } else {
                if (dropTargetFrameView != null) {
                    preDropTargetFrameView = dropTargetFrameView;
                }
                dropTargetFrameView = over;
                startAnimationPreSwitching(dropTargetFrameView, dragSourceFrameView);
            }
        }
        return false;
    }

    /**
     * Called on each move before dragging starts, and returns true once the gesture should become
     * a drag. Velocity is in pixels per millisecond. Example: vx 0.5 and vy -0.3 sum to 0.8, which
     * is above 0.7, so the move counts as fast.
     */
    public boolean isChangedSwitchingMode(float dragX, float dragY, MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1);
        // Once disarmed, nothing happens until the pointer is back over the source frame.
        if (!checkVelocity) {
            CollageFrameView over = findChildFrameView((int) dragX, (int) dragY);
            checkVelocity = (over == dragSourceFrameView) ? true : false;
            return false;

        } else if (Math.abs(velocityTracker.getXVelocity()) + Math.abs(velocityTracker.getYVelocity()) < SWITCHING_MODE_VELOCITY) {
            CollageFrameView over = findChildFrameView((int) dragX, (int) dragY);
            checkVelocity = (over == dragSourceFrameView) ? true : false;
            return false;

        } else {
            CollageFrameView over = findChildFrameView((int) dragX, (int) dragY);
            if (dragSourceFrameView == over) {
                return false;

            } else {
                // A fast move off the source returns true even when no frame is under the finger.
                // The saved matrix is restored only when another frame was hit.
                if (over != null && restoreSwitchingMatrix != null && dragSourceFrameView != null) {
                    dragSourceFrameView.setImageMatrix(restoreSwitchingMatrix);
                }
                return true;
            }
        }
    }

    /**
     * Releasing over the trash while in DRAG_MODE runs the delete animation and deletes the photo,
     * then returns early. That skips the swap and the tracker cleanup below.
     */
    public void onUp(float dragX, float dragY, boolean isMultiTouch) {
        int x = (int) dragX;
        int y = (int) dragY;
        Point touchPoint = new Point(x, y);
        TrashCtrl trashCtrl = controller.getTrashController();
        boolean inTrash = trashCtrl.isInTrashArea(touchPoint);
        if (inTrash) {
            if (touchState == TouchState.DRAG_MODE && dragSourceFrameView != null) {
                dragSourceFrameView.setSwitchingMode(false, false);
                dragSourceFrameView.setFakePhotoBitmap(null, false);
                dragSourceFrameView.invalidate();
                Animation.AnimationListener l = new EndAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dragImageView.setImageDrawable(null);
                        dragImageView.setVisibility(View.GONE);
                        setTouchState(TouchState.NONE);
                    }
                };

                trashCtrl.runDeleteAnimation(dragImageView, l);
                controller.onTapMenuDeletePhoto();
                return;
            }

        } else {
            trashCtrl.hideTrashArea();
        }

        // All preview and drag-mode visuals are torn down before the swap so that both frames
        // leave switching mode first.
        if (dragSourceFrameView != null) {
            cancelAnimationPreSwitching();
            revertPreSwitching(preDropTargetFrameView, dragSourceFrameView);
            preDropTargetFrameView = null;
            revertPreSwitching(dropTargetFrameView, dragSourceFrameView);
            dropTargetFrameView = null;
            cancelAnimationDragMode();
            revertChangeDragMode();
        }

        // The swap depends only on where the finger is released: any frame other than the source
        // gets swapped, even if no preview was shown.
        CollageFrameView target = findChildFrameView(x, y);
        if (target != null) {
            CollageFrameView source = dragSourceFrameView;
            if (source != null && target != source) {
                swapImages(source, target);
            }
        }
        dragImageView.setImageDrawable(null);
        dragImageView.setVisibility(View.GONE);

        setTouchState(TouchState.NONE);

        // The tracker is recycled here and obtained again on the next drag.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        restoreSwitchingMatrix = null;
        checkVelocity = true;
    }

    /**
     * Resets only the touch state. Frame references and overlays keep their current values.
     */
    public void onMultiUp() {
        setTouchState(TouchState.NONE);
    }

    protected void setTouchState(TouchState state) {
        this.touchState = state;
    }

}
