/*
 * Slides a panel in and out vertically with 300 ms translationY animations and keeps one static
 * flag telling whether such an animation is running. Show starts the view one full height below
 * its place and moves it to 0; hide moves it down by its height and sets it GONE at the end. The
 * flag is shared by all views, so with overlapping animations it is cleared as soon as any one
 * ends.
 */
package com.welsatra.camera.open.edit.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.welsatra.common.android.utils.helper.EndAnimatorListener;

public class DetailAnimaitonHelper {

    private static boolean animationg;

    public static boolean isAnimating() {
        return animationg;
    }

    public static void startShowAnimation(final View root) {
        float height = root.getHeight();
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height before
        // layout.
        if (height == 0) {
            // 아직 레이아웃되지 않아 높이값이 없으면 직접 측정한다.
            root.measure(0, 0);
            height = root.getMeasuredHeight();
        }
        startShowAnimation(root, height);
    }

    public static void startShowAnimation(final View root, float height) {
        animationg = true;

        ObjectAnimator animator = ObjectAnimator.ofFloat(root, "translationY", new float[]{height, 0});
        animator.setDuration(300);
        animator.addListener(new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationg = false;
            }
        });
        animator.start();
    }

    public static void startHideAnimation(final View root, EndAnimatorListener endAnimatorListener) {
        animationg = true;

        ObjectAnimator animator = ObjectAnimator.ofFloat(root, "translationY", new float[]{0, root.getHeight()});
        animator.setDuration(300);
        animator.addListener(new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationg = false;
                root.setVisibility(View.GONE);
            }
        });
        if (endAnimatorListener != null) {
            // Added after the internal listener, so it is notified after the view has been set
            // GONE.
            animator.addListener(endAnimatorListener);
        }
        animator.start();
    }

}
