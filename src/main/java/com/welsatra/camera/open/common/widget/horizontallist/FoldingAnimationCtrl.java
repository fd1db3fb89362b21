/*
 * Animates a horizontal list when the run of items after a header position is folded away or
 * unfolded. Unfolding slides the visible children at or after that position to the right; folding
 * first copies each such child's thumbnail into an ImageView overlaid in the list's parent, then
 * runFoldAnimation, given an item view and its position, slides items past the position in from
 * the right. The translate animations share one listener that counts starts and ends, and when the
 * count drops to zero it notifies the external listener, removes the overlays and resets position,
 * size and type. Touch on the list is blocked while an animation is set up and released by that
 * reset, a timed release or an early exit, and setListView must be called before anything that
 * uses the list.
 */
package com.welsatra.camera.open.common.widget.horizontallist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FoldingAnimationCtrl {

    private static final int FOLDING_ANIM_DURATION = 300;
    private static final int PULL_UNFOLD_POSITION_DURATION = 1000;


    public enum FoldingAnimationType { FOLD, UNFOLD, NONE };
    /**
     * Subclasses map an item view to its thumbnail rectangle, bitmap, top offset and adapter
     * position; getThumbWidth plus the item gap is the width each folded item takes.
     */
    protected abstract Rect getThumbInnerRect(View itemView);
    protected abstract Bitmap getThumbBitmap(View itemView, final Rect innerRect);
    protected abstract int getThumbOuterTop(View itemView);
    protected abstract int getThumbPosition(View itemView);
    protected abstract int getThumbWidth();
    protected abstract boolean isLastFoldingSet(int position);
    protected abstract void onBeforeAnimation(HorizontalListView listView);
    protected abstract void onEndAnimation(HorizontalListView listView);

    private FoldingAnimationType foldingAnimationType = FoldingAnimationType.NONE;
    private FoldingAnimationListener externalListener;

    private Activity owner;
    private HorizontalListView listView;
    private ViewGroup listParentView; // listView is child of listParentView

    private int itemGap;
    /**
     * Integer.MAX_VALUE means no fold position; runFoldAnimation only animates positions above it.
     */
    private int foldingSetPosition = Integer.MAX_VALUE;
    private int foldingSubListSize = 0;
    /**
     * Snapshot overlays added to listParentView by prepareFoldAnimation; disableFoldingDummyViews
     * or stopFoldingAnimation removes them and releases their bitmaps.
     */
    private HashSet<ImageView> foldingDummyViewSet = new HashSet<ImageView>();
    private boolean runAlphaEffect;

    public interface FoldingAnimationListener {
        public void onAnimationEnded(FoldingAnimationType type);
    }

    public FoldingAnimationCtrl(Activity owner, int itemGap, FoldingAnimationListener callback) {
        this.owner = owner;
        this.itemGap = itemGap;
        this.externalListener = callback;
    }

    public void setListView(HorizontalListView listView) {
        this.listView = listView;
        // The parent receives the fold overlays, which prepareFoldAnimation lays out with
        // FrameLayout parameters.
        this.listParentView = (ViewGroup)listView.getParent();
    }

    public void runUnfoldAnimation(int position, int foldingSubListSize, View guideThumbView) {
        listView.setPreventTouchEvent(true);
        onBeforeAnimation(listView);
        this.foldingSubListSize = foldingSubListSize;
        this.foldingSetPosition = position;
        this.foldingAnimationType = FoldingAnimationType.UNFOLD;

        int childCount = listView.getChildCount();
        boolean needPullUnfoldPostionToLeft = needPullUnfoldPostionToLeft(guideThumbView);
        boolean doUnfolding = false;
        int moveDistance = 0;

        for (int i = 0; i < childCount; i++) {
            View pastView = listView.getChildAt(i);
            int curPosition = getThumbPosition(pastView);

            // Do animation
            if (position <= curPosition) {
                // moveDistance is measured once, from the first child at or after the position,
                // and reused for every later child so they all move together.
                if (moveDistance == 0) {
                    // foldingSetWidth : width for pushing animation
                    int foldingSetWidth = foldingSubListSize * (getThumbWidth() + itemGap);
                    moveDistance = listView.getWidth() - (pastView.getLeft() + getThumbInnerRect(pastView).left + itemGap);
                    // Free space from that child's thumbnail plus one gap to the list's right
                    // edge, capped at the set's width; 3 items of width 100 with gap 10 give 330,
                    // and on a 720-wide list with the thumb starting at 518 the move is 202.
                    moveDistance = (foldingSetWidth > moveDistance) ? moveDistance : foldingSetWidth;
                }

                TranslateAnimation transAnim = new TranslateAnimation(0, moveDistance, 0, 0);
                // When the list is about to be scrolled, the slide runs with zero duration.
                transAnim.setDuration(needPullUnfoldPostionToLeft ? 0 : FOLDING_ANIM_DURATION);
                transAnim.setAnimationListener(animationListener);
                pastView.startAnimation(transAnim);
                doUnfolding = true;
            }
        }

        if (needPullUnfoldPostionToLeft)
            pullUnfoldPositionToLeft(guideThumbView);

        // With no child at or after the position no animation started, so the shared listener will
        // never reset the state; it is reset here instead.
        if (!doUnfolding) {
            this.foldingAnimationType = FoldingAnimationType.NONE;
            listView.setPreventTouchEvent(false);
        }
    }

    private boolean needPullUnfoldPostionToLeft(View guideThumbView) {
        if (guideThumbView == null)
            return false;

        // True when the guide thumbnail starts in the right half of the list; null means no
        // scroll.
        if (guideThumbView.getLeft() >= listView.getWidth()/2)
            return true;

        return false;
    }

    // Pull the position where unfolding will start to the left side about 67% of listView.
    private void pullUnfoldPositionToLeft(View guideThumbView) {
        if (guideThumbView == null)
            return;

        int left = guideThumbView.getLeft();
        float leftRatio = 0.67f;
        // Scrolls so that 67% of the list width lies to the right of the guide thumbnail: width
        // 1000 and left 800 give 670 - 200 = 470, leaving the thumb at 330.
        float scrollDistance = listView.getWidth() * leftRatio - (listView.getWidth() - left);
        final int absScrollPosition = (int)(listView.getNextX() + scrollDistance);

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.scrollTo(absScrollPosition, PULL_UNFOLD_POSITION_DURATION);
            }
        }, 100);

        // Touch returns 500 ms after the 1000 ms scroll, which itself starts after 100 ms.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() { listView.setPreventTouchEvent(false); }
        }, 100 + PULL_UNFOLD_POSITION_DURATION + 500);
    }

    public void prepareFoldAnimation(int position, int foldingSubListSize) {
        // When isLastFoldingSet is true this returns before blocking touch or changing any state.
        if (isLastFoldingSet(position))
            return;

        listView.setPreventTouchEvent(true);
        onBeforeAnimation(listView);
        foldingDummyViewSet.clear();
        this.foldingSubListSize = foldingSubListSize;
        this.foldingSetPosition = position;
        this.foldingAnimationType = FoldingAnimationType.FOLD;

        int childCount = listView.getChildCount();
        int topMargin = 0;

        for (int i = 0; i < childCount; i++) {
            View childView = listView.getChildAt(i);
            Rect thumbRect = getThumbInnerRect(childView);
            int curPosition = getThumbPosition(childView);

            if (position <= curPosition) {
                // The thumbnails share one row, so the top margin is taken from the first matching
                // child and reused, while each left margin follows its own child; adding
                // listView.getTop() makes the margins relative to the parent.
                if (topMargin == 0)
                    topMargin = listView.getTop() + childView.getTop() + getThumbOuterTop(childView) + thumbRect.top;
                int leftMargin = itemGap + childView.getLeft() + thumbRect.left;

                ImageView foldingDummyView = new ImageView(owner);
                FrameLayout.LayoutParams dummyViewParam = new FrameLayout.LayoutParams(thumbRect.width(), thumbRect.height());
                dummyViewParam.gravity = Gravity.TOP;
                dummyViewParam.setMargins(leftMargin, topMargin, 0, 0);
                foldingDummyView.setScaleType(ImageView.ScaleType.FIT_XY);
                foldingDummyView.setLayoutParams(dummyViewParam);
                listParentView.addView(foldingDummyView);

                Bitmap foldingBmp = getThumbBitmap(childView, thumbRect);
                SafeBitmap foldingSafeBmp = new SafeBitmap(foldingBmp, "FoldingAnimationController.prepareFoldAnimation");
                ImageCacheHelper.setSafeBtimapInImageView(foldingSafeBmp, foldingDummyView);
                foldingSafeBmp.release();

                foldingDummyViewSet.add(foldingDummyView);

                if (runAlphaEffect) {
                    // Fade out the dummy view until it is disabled
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(FOLDING_ANIM_DURATION);
                    foldingDummyView.startAnimation(alphaAnimation);
                }
            }
        }

        // Moves the list above the overlays just added to the same parent, so the list draws over
        // them.
        listView.bringToFront();

        // With no overlays nothing will animate, so the position is cleared and touch restored
        // here; the type stays FOLD.
        if (foldingDummyViewSet.isEmpty()) {
            // No folding sets
            this.foldingSetPosition = Integer.MAX_VALUE;
            listView.setPreventTouchEvent(false);
        } else {
            // Fallback: the overlays are hidden and removed after 1500 ms unless the animation-end
            // path already did so.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FoldingAnimationCtrl.this.disableFoldingDummyViews();
                }
            }, 1500);
        }
    }

    public void runFoldAnimation(View itemView, int curPosition) {
        // Only items past the folding position animate, and only while a fold or unfold is in
        // progress.
        if(foldingAnimationType == FoldingAnimationType.NONE || curPosition <= foldingSetPosition)
            return;

        if (foldingAnimationType == FoldingAnimationType.UNFOLD) {
            runUnfoldingAnimation(itemView, curPosition);
            return;
        }

        int foldingSetWidth = (foldingSubListSize * (getThumbWidth()+itemGap));
        // Items start pushDistance to the right, the set's width capped at the list width, and
        // slide back to 0; 5 items of width 100 with gap 10 on a 480-wide list push 480 rather
        // than 550.
        int pushDistance = (foldingSetWidth > listView.getWidth()) ? listView.getWidth() : foldingSetWidth;
        TranslateAnimation transAnim = new TranslateAnimation(pushDistance, 0, 0, 0);
        transAnim.setDuration(FOLDING_ANIM_DURATION);
        transAnim.setAnimationListener(animationListener);
        itemView.startAnimation(transAnim);
    }

    private void runUnfoldingAnimation(View itemView, int curPosition) {
        // Unfolded items fade in only with the alpha effect on; this fade does not use the shared
        // listener, so it does not count toward the end callback.
        if(! runAlphaEffect)
            return;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(FOLDING_ANIM_DURATION * 2);
        itemView.startAnimation(alphaAnimation);
    }

    public final FoldingAnimationType getAnimationType() {
        return foldingAnimationType;
    }

    public final int getFoldingSetPosition() {
        return foldingSetPosition;
    }

    public void stopFoldingAnimation() {
        // Acts only in FOLD mode and removes the overlays at once without resetting the type or
        // position.
        if (foldingAnimationType != FoldingAnimationType.FOLD)
            return;

        for (ImageView foldingView : foldingDummyViewSet)
            listParentView.removeView(foldingView);

        ImageCacheHelper.releaseBitmapInHashSet(foldingDummyViewSet);
        foldingDummyViewSet.clear();
    }

    public void setAlphaEffectEnabled(boolean enabled) {
        this.runAlphaEffect = enabled;
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        // Number of shared-listener animations started and not yet ended.
        AtomicInteger counter = new AtomicInteger();
        @Override
        public void onAnimationStart(Animation animation) { counter.incrementAndGet(); }
        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Run single time for multiple animations
            if (counter.decrementAndGet() > 0)
                return;

            // The external listener sees the type before it is reset, and disableFoldingDummyViews
            // must run while the type is still FOLD, since it returns for any other type.
            externalListener.onAnimationEnded(foldingAnimationType);
            disableFoldingDummyViews();

            // Received a call from All animation ended
            onEndAnimation(listView);

            foldingSetPosition = 0;
            foldingSubListSize = 0;
            foldingAnimationType = FoldingAnimationType.NONE;
            listView.setPreventTouchEvent(false);
        }
    };

    private void disableFoldingDummyViews() {
        if(foldingAnimationType != FoldingAnimationType.FOLD || foldingDummyViewSet.isEmpty())
            return;

        // Disable visibility of dummy views realtime & Remove it by posting!
        for (View dummyView : foldingDummyViewSet)
            dummyView.setVisibility(View.GONE);

        // The overlays are hidden at once; removing them and releasing their bitmaps is posted to
        // the parent's queue, and that runnable empties the set when it runs.
        listParentView.post(new Runnable() {
            @Override
            public void run() {
                for (View dummyView : foldingDummyViewSet)
                    listParentView.removeView(dummyView);

                ImageCacheHelper.releaseBitmapInHashSet(foldingDummyViewSet);
                foldingDummyViewSet.clear();
            }
        });
    }
}
