/*
 * Runs the trash drop zone where a dragged sticker can be thrown away. The constructor finds the
 * trash views, hides the content area and applies skin styles; the layout holder's
 * startTrashAnimation shows and hides the trash area. During a drag, callers test points with
 * isInTrashArea and call changeTrashImage to grow or shrink the icon. On drop, runDeleteAnimation
 * pulls the sticker into the icon and keeps a flag set until that animation ends.
 */
package com.welsatra.camera.open.edit.stamp;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;

public class TrashCtrl {
    private static final int ANIM_DURATION = 300;

    private EditLayoutHolder layoutHolder;
    private View trashBgView;
    public View trashContentView;
    private View trashImageView;
    private View trashTextView;
    /**
     * Becomes true as soon as a delete animation starts and false again in its end callback, so
     * isDeleteAnimatingNow covers only that span.
     */
    private boolean deleteAnimatingNow;

    public TrashCtrl(Activity activity, EditLayoutHolder pLayoutHolder) {
        layoutHolder = pLayoutHolder;


        trashBgView = activity.findViewById(R.id.trash_bg_area);
        trashContentView = activity.findViewById(R.id.trash_image_area);
        // The content area starts hidden and appears only after setVisible(true).
        trashContentView.setVisibility(View.GONE);

        trashImageView = activity.findViewById(R.id.trash_image);
        trashTextView = activity.findViewById(R.id.trash_text);


        ResType.BG.apply(trashBgView, StyleGuide.BG01_01);
        ResType.IMAGE.apply(trashImageView, StyleGuide.COLLAGE_TRASH);
        ResType.TEXT.apply(trashTextView, StyleGuide.COLLAGE_TRASH);
    }

    public void setVisible(boolean b){
        if(b){
            trashContentView.setVisibility(View.VISIBLE);
        } else {
            trashContentView.setVisibility(View.GONE);
        }
    }

    public void showTrashArea() {
        layoutHolder.startTrashAnimation(true);
    }

    public void hideTrashArea() {
        layoutHolder.startTrashAnimation(false);
    }

    public boolean isInTrashArea(Point point) {
        // Only the y coordinate is checked, so a point anywhere across the width counts if it lies
        // in the bottom band.
        return layoutHolder.isBottomArea(point.y);
    }

    private void resetTrashImage() {
        trashImageView.setEnabled(false);
        trashTextView.setEnabled(false);
        trashImageView.setAnimation(null);
    }

    public void changeTrashImage(boolean inside) {

        // The icon's enabled state serves as the current inside or outside flag, so repeated calls
        // with the same value during a drag return here and do not restart the animation.
        if(trashImageView.isEnabled() == inside){
            return;
        }

        trashImageView.setEnabled(inside);
        trashTextView.setEnabled(inside);

        float start = 1.0f;
        float end = 1.2f;

        if (inside) {
            start = 1.0f;
            end = 1.2f;
        } else {
            start = 1.2f;
            end = 1.0f;
        }

        // The pivot is the horizontal center and bottom edge in pixels, so the icon grows upward.
        // Fill-after holds the end scale: 1.2 while inside, then back to 1.0 when leaving.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(start, end,start, end,
            trashImageView.getWidth() / 2, trashImageView.getHeight());
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);

        trashImageView.startAnimation(scaleAnimation);

    }

    public void runDeleteAnimation( final ImageView workingSticker,final Animation.AnimationListener listener){
        workingSticker.clearAnimation();

        final Rect trashArea = new Rect();
        trashImageView.getGlobalVisibleRect(trashArea);
        final Rect workingStickerRect = new Rect();
        workingSticker.getGlobalVisibleRect(workingStickerRect);

        // Offset that moves the sticker's center onto the icon's center in screen coordinates,
        // e.g. icon center (540,1800) and sticker center (300,900) give (240,900).
        int translateX = trashArea.centerX() - workingStickerRect.centerX();
        int translateY = trashArea.centerY() - workingStickerRect.centerY();

        TranslateAnimation translateAnim = new TranslateAnimation(0, translateX, 0, translateY);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
            workingSticker.getWidth() / 2, workingSticker.getHeight() / 2);

        // Shrinks the sticker to zero about its own center while it moves, with both parts sharing
        // one interpolator and 200 ms.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnim);
        animationSet.setDuration(200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The caller's listener may be null; each callback forwards only when one was
                // given.
                if(listener != null){
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(listener != null){
                    listener.onAnimationRepeat(animation);
                }


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The trash area is hidden and the flag cleared before the caller's listener runs,
                // so that listener already sees isDeleteAnimatingNow as false.
                hideTrashArea();
                deleteAnimatingNow = false;

                if(listener != null){
                    listener.onAnimationEnd(animation);
                }
            }
        });

        workingSticker.startAnimation(animationSet);
        deleteAnimatingNow = true;

    }

    public boolean isDeleteAnimatingNow() {
        return deleteAnimatingNow;
    }

}
