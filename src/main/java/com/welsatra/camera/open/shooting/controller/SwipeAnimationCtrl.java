/*
 * Plays the full-screen feedback for a vertical swipe that leads to the album or the camera. A
 * gesture source calls beginAnimation when a drag starts, moveSwipeView with a scaled distance for
 * each move, and endAnimation on release; reset must run first, since beginAnimation uses the
 * image height it reads. While dragging, an image slides toward the vertical center, the
 * background fades in and the root view shrinks slightly. Ending exactly at the center counts as
 * success and starts the album or camera; otherwise the views animate back and the listener hears
 * onCanceled.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.AlbumStartable;
import com.welsatra.camera.open.common.attribute.CameraStartable;
import com.welsatra.camera.open.common.attribute.ViewFindableById;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class SwipeAnimationCtrl {
    static final LogObject LOG = new LogObject("njapp");
    private final AlbumStartable albumStartable;
    /**
     * Top margin that puts the image in the vertical middle of rootView; the drag target.
     */
    private int centerMargin;
    private final CameraStartable cameraStartable;
    /**
     * Image top margin from the latest move, clamped so it never passes centerMargin.
     */
    private int currentMargin;
    private int imageViewHeight;
    /**
     * Set by endAnimation on success and cleared by reset; while true the detector feeds no more
     * moves.
     */
    private boolean isCompelted = false;
    private boolean isSwipeUp;
    /**
     * Start value of the next fade, so each new animation continues from the last one.
     */
    private float lastAlpha;
    /**
     * Root-view scale reached so far; the next scale animation starts from it.
     */
    private float lastRatio;
    private View rootView;
    private OnSwipeAnimationListener swipeAnimationListener;
    private View touchBlockView;
    /**
     * Start margin of the image for the current swipe: below the root view for an up swipe, minus
     * centerMargin for a down swipe.
     */
    private int topMargin;
    private ImageView imageView;
    private View backgroundLayout;

    public interface OnSwipeAnimationListener {
        void onCanceled();

        void onStarted();
    }

    public SwipeAnimationCtrl(ViewFindableById root, AlbumStartable albumStartable, CameraStartable cameraStartable) {
        this.albumStartable = albumStartable;
        this.cameraStartable = cameraStartable;
        this.rootView = root.findViewById(R.id.root_view_container);
        this.touchBlockView = root.findViewById(R.id.album_starter_touch_block_view);
        this.imageView = (ImageView) root.findViewById(R.id.album_stater_image_view);
        this.backgroundLayout = root.findViewById(R.id.camear_gallery_album_stater_layout);
        ((RelativeLayout.LayoutParams) this.imageView.getLayoutParams()).bottomMargin = -this.imageView.getHeight();
        this.imageView.requestLayout();
    }

    public void reset() {
        this.isCompelted = false;
        // beginAnimation computes its margins from this height, so reset has to precede it.
        this.imageViewHeight = this.imageView.getDrawable().getIntrinsicHeight();
        this.imageView.setVisibility(View.GONE);
        this.backgroundLayout.setVisibility(View.GONE);
        setBackgroundAlpha(0.0f);
        this.rootView.clearAnimation();
    }

    public void beginAnimation(boolean isSwipeUp) {
        this.isSwipeUp = isSwipeUp;
        this.touchBlockView.setClickable(true);
        this.imageView.setVisibility(View.VISIBLE);
        this.backgroundLayout.setVisibility(View.VISIBLE);
        // Example: root height 1000 and image height 200 give centerMargin 400; an up swipe then
        // starts at topMargin 1200, a down swipe at -400.
        this.centerMargin = (this.rootView.getHeight() / 2) - (this.imageViewHeight / 2);
        if (isSwipeUp) {
            this.imageView.setImageResource(R.drawable.take_gotoalbum_skin_flat);
            this.topMargin = this.rootView.getHeight() + this.imageViewHeight;
        } else {
            this.imageView.setImageResource(R.drawable.take_gotocamera_skin_flat);
            this.topMargin = -this.centerMargin;
        }
        this.lastRatio = 1.0f;
        this.lastAlpha = 0.0f;
        this.currentMargin = this.topMargin;
        ((RelativeLayout.LayoutParams) this.imageView.getLayoutParams()).topMargin = this.topMargin;
        this.imageView.requestLayout();
        setSwipeAnimation(true);
    }

    public void endAnimation() {
        // Only a drag clamped to centerMargin exactly counts as success; stopping short cancels.
        boolean ok = this.currentMargin == this.centerMargin;
        nextProcess(ok);
        this.isCompelted = ok;
        if (!ok) {
            setSwipeAnimation(false);
        }
    }

    /**
     * Finishes a swipe: hides the image and background, parks the image below the root view, then
     * starts 200 ms animations. On success the translate animation's end listener starts the album
     * for an up swipe or the camera for a down swipe, when those are non-null; on failure the root
     * view scales back to full size. The detector also calls this with false to abort.
     */
    public void nextProcess(final boolean result) {
        this.touchBlockView.setClickable(false);
        this.imageView.setVisibility(View.GONE);
        this.backgroundLayout.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) this.imageView.getLayoutParams()).topMargin = this.rootView.getHeight();
        this.imageView.requestLayout();
        int toYDelta;
        Animation scaleAnim = null;
        Animation.AnimationListener listner = null;
        if (result) {
            toYDelta = this.isSwipeUp ? -this.centerMargin - this.imageViewHeight : this.rootView.getHeight();
            // Once the image has slid away, open the album or the camera
            listner = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (SwipeAnimationCtrl.this.isSwipeUp) {
                        if (SwipeAnimationCtrl.this.albumStartable != null) {
                            SwipeAnimationCtrl.this.albumStartable.startAlbumActivityFromGesture();
                        }
                    } else if (SwipeAnimationCtrl.this.cameraStartable != null) {
                        SwipeAnimationCtrl.this.cameraStartable.startCameraActivityFromGesture();
                    }
                }
            };
        } else {
            toYDelta = this.isSwipeUp ? this.centerMargin : -this.centerMargin;
            scaleAnim = new ScaleAnimation(this.lastRatio, 1.0f, this.lastRatio, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setFillAfter(true);
            scaleAnim.setDuration(200);
            this.rootView.startAnimation(scaleAnim);
        }
        TranslateAnimation animationPosition = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) toYDelta);
        animationPosition.setDuration(200);
        animationPosition.setAnimationListener(listner);
        this.imageView.startAnimation(animationPosition);
        // The background fades from its last alpha to 0.2 on success or to 0 on failure and keeps
        // that value.
        AlphaAnimation alpha = new AlphaAnimation(this.lastAlpha, result ? 0.2f : 0.0f);
        alpha.setFillAfter(true);
        alpha.setDuration(200);
        this.backgroundLayout.startAnimation(alpha);
    }

    public boolean isCompleted() {
        return this.isCompelted;
    }

    /**
     * Moves against the swipe direction are ignored: an up swipe accepts only swipeMargin >= 0, a
     * down swipe only <= 0.
     */
    public void moveSwipeView(int swipeMargin) {
        if ((!this.isSwipeUp || swipeMargin >= 0) && (this.isSwipeUp || swipeMargin <= 0)) {
            this.currentMargin = this.topMargin - swipeMargin;
            if ((this.isSwipeUp && this.currentMargin < this.centerMargin) || (!this.isSwipeUp && this.currentMargin > this.centerMargin)) {
                this.currentMargin = this.centerMargin;
            }
            // ratio reaches 1 at the center; with centerMargin 400 and currentMargin 600 it is 1 -
            // 200/400 = 0.5, while at the up-swipe start of 1200 it is -1, which the two setters
            // below skip.
            float ratio = 1.0f - (((float) Math.abs(this.currentMargin - this.centerMargin)) / ((float) this.centerMargin));
            setBackgroundAlpha(ratio);
            setRootViewScale(ratio);
            if (AppConfig.isDebug()) {
                LOG.debug(String.format("moveSwipeView (%d, %d)", new Object[]{Integer.valueOf(swipeMargin), Integer.valueOf(this.currentMargin)}));
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
            // Skip relayout for movements under 5 pixels
            if (Math.abs(lp.topMargin - this.currentMargin) >= 5) {
                lp.topMargin = this.currentMargin;
                lp.bottomMargin = -lp.topMargin;
                this.imageView.requestLayout();
            }
        }
    }

    /**
     * Fades the background toward 0.6 × ratio, so at most 0.6 at the center; negative ratios are
     * ignored and the reached value becomes lastAlpha.
     */
    private void setBackgroundAlpha(float ratio) {
        if (ratio >= 0.0f) {
            float alpha = 0.6f * ratio;
            if (((double) alpha) <= 1.0d) {
                AlphaAnimation animation = new AlphaAnimation(this.lastAlpha, alpha);
                animation.setFillAfter(true);
                this.backgroundLayout.startAnimation(animation);
                this.backgroundLayout.requestLayout();
                this.lastAlpha = alpha;
            }
        }
    }

    /**
     * Shrinks the root view by up to 5 percent: ratio 0.5 gives 0.975 and ratio 1 gives 0.95;
     * lastRatio lets nextProcess scale back from the reached value.
     */
    private void setRootViewScale(float ratio) {
        if (ratio >= 0.0f) {
            float toScale = (float) (1.0d - (0.05d * ((double) ratio)));
            ScaleAnimation scaleAnim = new ScaleAnimation(this.lastRatio, toScale, this.lastRatio, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setFillAfter(true);
            this.rootView.startAnimation(scaleAnim);
            this.lastRatio = toScale;
        }
    }

    /**
     * true reports onStarted, false onCanceled; nothing happens without a listener.
     */
    private void setSwipeAnimation(boolean result) {
        if (this.swipeAnimationListener != null) {
            if (result) {
                this.swipeAnimationListener.onStarted();
            } else {
                this.swipeAnimationListener.onCanceled();
            }
        }
    }

    public void setSwipeAnimationListener(OnSwipeAnimationListener listener) {
        this.swipeAnimationListener = listener;
    }
}
