/*
 * Shows a pair of scroll buttons while a list moves quickly, and jumps the list toward one end
 * when a button is tapped. Subclasses supply the list's count, first visible position, idle state
 * and scrolling. The host calls onScrollStateChanged to record where scrolling last stopped, and
 * onScroll on each scroll event. Once the first visible item has moved more than three items from
 * that stop point, the left or right button fades in, waits, then fades out. An isShow flag per
 * side blocks repeat animations until the fade-out ends.
 */
package com.welsatra.camera.open.edit.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageButton;

import com.welsatra.common.android.utils.helper.EndAnimatorListener;

public abstract class FastScrollCtrl {
    public static final int INVALID_POSITION = -1;
    private ObjectAnimator fadeOutLeft;
    private ObjectAnimator fadeOutRight;
    private boolean isShowLeft;
    private boolean isShowRight;
    private int stopFirstVisibleItem;
    private final ImageButton scrollLeft;
    private final ImageButton scrollRight;
    private final int JUMP_GAP = 10;
    /**
     * INVALID_POSITION here means no scroll event has been seen since construction or reset(). The
     * next onScroll then only records a baseline and shows nothing.
     */
    private int prevFirstVisibleItem = INVALID_POSITION;
    /**
     * Left tap: if the first visible item is past 10, it jumps to 10, then smooth-scrolls to 0.
     * Right tap, with count 50 and first visible 20: 30 > 10, so it jumps to 39, then
     * smooth-scrolls to 49. When no jump is needed, INVALID_POSITION is passed as jumpPosition.
     */
    private View.OnClickListener onScrollClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int jumpPosition = INVALID_POSITION;
            int smoothScrollPosition = 0;
            int firstVisiblePosition = FastScrollCtrl.this.getFirstVisiblePosition();
            if (v == FastScrollCtrl.this.scrollLeft) {
                if (firstVisiblePosition > JUMP_GAP) {
                    jumpPosition = JUMP_GAP;
                }
            } else if (v == FastScrollCtrl.this.scrollRight) {
                if (FastScrollCtrl.this.getCount() - firstVisiblePosition > JUMP_GAP) {
                    jumpPosition = (FastScrollCtrl.this.getCount() - JUMP_GAP) - 1;
                }
                smoothScrollPosition = FastScrollCtrl.this.getCount() - 1;
            }
            FastScrollCtrl.this.smoothScrollToPosition(jumpPosition, smoothScrollPosition);
        }
    };

    abstract int getCount();

    abstract int getFirstVisiblePosition();

    abstract int getIdleState();

    abstract void smoothScrollToPosition(int jumpPosition, int smoothScrollPosition);

    public FastScrollCtrl(ImageButton scrollLeft, ImageButton scrollRight) {
        this.scrollLeft = scrollLeft;
        this.scrollRight = scrollRight;
        this.scrollLeft.setOnClickListener(this.onScrollClick);
        this.scrollRight.setOnClickListener(this.onScrollClick);
    }

    public void scrollToLeft() {
        // Takes exactly the same path as a tap on the left button, including the
        // jump-then-smooth-scroll.
        this.onScrollClick.onClick(this.scrollLeft);
    }

    /**
     * The stop position is taken only when the reported state equals the subclass's idle value.
     * Later scroll gaps are measured from it.
     */
    public void onScrollStateChanged(int scrollState) {
        if (scrollState != getIdleState()) {
            return;
        }
        this.stopFirstVisibleItem = getFirstVisiblePosition();
    }

    public void reset() {
        this.prevFirstVisibleItem = INVALID_POSITION;
    }

    /**
     * Repeated positions are ignored. Reaching either end with that side's button showing cuts its
     * fade-out wait short. Otherwise, with stop 20 and first visible 15, the gap is 5 > 3 and the
     * left button is shown.
     */
    public void onScroll(final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.prevFirstVisibleItem == firstVisibleItem) {
            return;
        }
        if (this.prevFirstVisibleItem == INVALID_POSITION) {
            this.prevFirstVisibleItem = firstVisibleItem;
            return;
        }
        this.prevFirstVisibleItem = firstVisibleItem;
        boolean isFirstVisibleItem = firstVisibleItem == 0;
        if (this.isShowLeft && isFirstVisibleItem) {
            hideImmediately(this.scrollLeft);
            return;
        }
        // True when first + visible equals total - 1. For example, first 20, visible 9 and total
        // 30 gives 29 == 29.
        boolean isLastVisibleItem = visibleItemCount + firstVisibleItem == totalItemCount - 1;
        if (this.isShowRight && isLastVisibleItem) {
            hideImmediately(this.scrollRight);
            return;
        }
        // gap is positive after moving left of the stop point, and gap2 is positive after moving
        // right of it. Each side triggers only past three items.
        int gap = this.stopFirstVisibleItem - firstVisibleItem;
        if (gap > 3 && !this.isShowLeft) {
            this.isShowLeft = true;
            showForWhile(this.scrollLeft);
        }
        int gap2 = firstVisibleItem - this.stopFirstVisibleItem;
        if (gap2 > 3 && !this.isShowRight) {
            this.isShowRight = true;
            showForWhile(this.scrollRight);
        }
    }

    /**
     * Sets the stored fade-out's start delay to zero. The isShow flag stays set until that
     * fade-out's end listener clears it.
     */
    private void hideImmediately(ImageButton view) {
        if (view == this.scrollRight) {
            if (this.fadeOutRight != null) {
                this.fadeOutRight.setStartDelay(0L);
            }
        } else if (this.fadeOutLeft != null) {
            this.fadeOutLeft.setStartDelay(0L);
        }
    }

    /**
     * Fades alpha from 0 to 0.8 over 500 ms, then fades back to 0 after a 1000 ms delay over 500
     * ms, and finally makes the view INVISIBLE. The fade-out is stored before it starts, so
     * hideImmediately can drop its delay. Its end listener clears the matching flag and reference.
     */
    public void showForWhile(final View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.8f);
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 0.8f, 0.0f);
        fadeOut.setStartDelay(1000L);
        fadeOut.setDuration(500L);
        if (view == this.scrollRight) {
            this.fadeOutRight = fadeOut;
        } else {
            this.fadeOutLeft = fadeOut;
        }
        fadeIn.setDuration(500L);
        fadeIn.addListener(new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                fadeOut.addListener(new EndAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                        if (view == FastScrollCtrl.this.scrollRight) {
                            FastScrollCtrl.this.isShowRight = false;
                            FastScrollCtrl.this.fadeOutRight = null;
                            return;
                        }
                        FastScrollCtrl.this.isShowLeft = false;
                        FastScrollCtrl.this.fadeOutLeft = null;
                    }
                });
                fadeOut.start();
            }
        });
        fadeIn.start();
    }
}
