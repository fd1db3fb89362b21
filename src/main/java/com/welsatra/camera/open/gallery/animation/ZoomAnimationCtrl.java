/*
 * Holds the state and geometry for zooming a gallery thumbnail to full screen and back. set
 * records the content URI, rotation, thumbnail window rect and position, and save/restore carry
 * these through a Bundle. The zoom-in builders go from an aspect-corrected thumbnail rect to a
 * screen-centred fit rect. The zoom-out builders go the other way to returnThumbRect, which
 * computeReturnThumbRect must fill first. Every builder ends in buildAnimator. It runs x, y,
 * scaleX, scaleY and the view's two padding ratios together with one duration and interpolator.
 * The "WhileAnimating" variants start from the view's current position, scale and padding instead.
 */
package com.welsatra.camera.open.gallery.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.welsatra.camera.open.common.widget.PaddingAnimatableImageView;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.navercorp.nelo2.android.NeloLog;

import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class ZoomAnimationCtrl {

    public static final LogObject LOG = new LogObject("ZoomAnimation");

    /**
     * Default duration in milliseconds. The builders take their duration as a parameter rather
     * than reading this.
     */
    public static final int ANIMATION_DURATION = 250;

    public String contentUri;

    public float rotation;

    /**
     * full-screen에서 보여줄 이미지가 로딩전에 보일 상태
     */
    public Rect initialThumbRect;

    /**
     * zoom out 애니메이션이 종료되는 위치로 이동할 때 사용될 뷰의 최종 위치.
     */
    public Rect returnThumbRect = new Rect();

    /**
     * 갤러리 아이템의 위치.
     */
    public int position = -1;

    /**
     * This is volatile so a write from one thread is seen by readers on another. The class itself
     * never sets it; callers do through setIsAnimating.
     */
    private volatile boolean isAnimating;

    public ZoomAnimationCtrl() {
        // reset leaves initialThumbRect null and position -1, the "nothing selected" state.
        reset();
    }

    public void set(String contentUri, float rotation, View view, int position) {
        this.contentUri = contentUri;
        this.rotation = rotation;
        // The thumbnail rect is captured in window coordinates at the moment set is called, using
        // the view's unscaled layout size.
        initialThumbRect = getRectInWindow(view);
        this.position = position;
    }

    /**
     * A null bundle leaves every field unchanged. The keys must match save. A missing position
     * restores as -1, and a missing rotation restores as 0.
     */
    public void restore(Bundle bundle) {
        if (bundle != null) {
            contentUri = bundle.getString("gallery.const.path");
            rotation = bundle.getFloat("gallery.const.rotation");
            initialThumbRect = bundle.getParcelable("gallery.const.initialRect");
            position = bundle.getInt("gallery.const.position", -1);
        }
    }

    /**
     * The bundle must be non-null, unlike in restore.
     */
    public void save(Bundle bundle) {
        bundle.putString("gallery.const.path", contentUri);
        bundle.putFloat("gallery.const.rotation", rotation);
        bundle.putParcelable("gallery.const.initialRect", initialThumbRect);
        bundle.putInt("gallery.const.position", position);
    }

    /**
     * 애니메이션되는 이미지의 "비율"(orientation적용된. 즉 90도 회전되지 않은 beginOriginalAspectRatio)과 화면비율에 따라 이미지 사이즈 계산
     */
    public Size adjustImageSizeByScreen(int orientedWidth, int orientedHeight) {
        // The image is bounded by the smaller side in width and the larger side in height.
        final int displayShorterOne = Math.min(DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight());
        // The bounding box is always portrait: width is limited by the shorter display side and
        // height by the longer one.
        final int displayLongerOne = Math.max(DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight());

        // 이미지가 생각보다 너무 크면 resize를 해야함 비율은 지킴
        int[] imageResizeLimit = (orientedWidth <= displayShorterOne && orientedHeight <= displayLongerOne)
                ? new int[]{orientedWidth, orientedHeight}
                : getCenterInsideSize(orientedWidth, orientedHeight, displayShorterOne, displayLongerOne);
        // An image that already fits is kept at its size and never enlarged. For example, on a
        // 1080x1920 display a 2160x1920 image gets scale min(0.5, 1.0) = 0.5 and becomes 1080x960.
        return new Size(imageResizeLimit[0], imageResizeLimit[1]);
    }

    /**
     * zoom in animation.
     * initialThumbRect에서 zoom in을 계산한다.
     *
     * @param originalImageBounds 스케일링을 거치지 않은 이미지 사이즈
     */
    public AnimatorSet buildZoomInAnimator(ImageView imageView, Size originalImageBounds, int delay, int duration, boolean doImageZoom, AnimatorListenerAdapter listener) {
        // getThumbRectAdjustingRatio fills only one of the two entries, horizontal or vertical.
        // The other stays 0.
        float[] paddingRatio = new float[2];

        // The thumbnail rect is widened or heightened to the image's aspect ratio, and the padding
        // ratio hides the extra part. The animation then shrinks that padding to 0 while the view
        // grows to the fit-centre rect.
        Rect thumbAnimation = getThumbRectAdjustingRatio(initialThumbRect, originalImageBounds, paddingRatio);
        Rect imageAnimation = computeFitCenterRect(originalImageBounds);

        // The padding array is laid out as {H from, H to, V from, V to}. Zoom-in starts padded and
        // ends at 0.
        return buildAnimator(imageView, originalImageBounds, delay, duration, doImageZoom, listener, new float[]{paddingRatio[0], 0.0f, paddingRatio[1], 0.0f}, thumbAnimation, imageAnimation);
    }

    /**
     * 로테이션 애니매이션 skip.
     * 이미, 90도 회전에 애니메이션이 적용된 이미지를 그대로 zoom-in animation을 적용한다.
     */
    public AnimatorSet buildZoomInAnimatorWhileAnimating(ImageView imageView, Size originalImageBounds, int delay, int duration, boolean doImageZoom, AnimatorListenerAdapter listener) {
        // A view with no size yet has nothing to start from, so the normal zoom-in from
        // initialThumbRect is built instead.
        if (imageView.getWidth() == 0 && imageView.getHeight() == 0) {
        } else {
            float[] paddingRatio = new float[2];
            // imageView must be a PaddingAnimatableImageView, or these casts throw. The animation
            // starts from whatever padding is currently applied.
            paddingRatio[0] = ((PaddingAnimatableImageView) imageView).getPaddingRatioH();
            paddingRatio[1] = ((PaddingAnimatableImageView) imageView).getPaddingRatioV();
            // With the pivot at 0,0 (set in buildAnimator), x and y are the visible top-left
            // corner, and layout size times scale is the visible size.
            Rect thumbAnimation = new Rect((int) imageView.getX(),
                    (int) imageView.getY(),
                    (int) (imageView.getX() + (imageView.getWidth() * imageView.getScaleX())),
                    (int) (imageView.getY() + (imageView.getHeight() * imageView.getScaleY())));
            Rect imageAnimation = computeFitCenterRect(originalImageBounds);
            return buildAnimator(imageView, originalImageBounds, delay, duration, doImageZoom, listener, new float[]{paddingRatio[0], 0.0f, paddingRatio[1], 0.0f}, thumbAnimation, imageAnimation);
        }
        return buildZoomInAnimator(imageView, originalImageBounds, delay, duration, doImageZoom, listener);
    }

    /**
     * This reads returnThumbRect, so computeReturnThumbRect should have run. Otherwise the target
     * is the empty Rect it was initialised with. Padding goes from 0 back to the thumbnail's crop
     * ratio.
     */
    public AnimatorSet buildZoomOutAnimator(ImageView imageView, Size originalImageBounds, int delay, int duration, boolean doImageZoom, AnimatorListenerAdapter listener) {
        float[] paddingRatio = new float[2];

        Rect fullRect = computeFitCenterRect(originalImageBounds);
        Rect thumbLayoutRect = getThumbRectAdjustingRatio(returnThumbRect, originalImageBounds, paddingRatio);

        return buildAnimator(imageView, originalImageBounds, delay, duration, doImageZoom, listener, new float[]{0.0f, paddingRatio[0], 0.0f, paddingRatio[1]}, fullRect, thumbLayoutRect);
    }

    /**
     * 로테이션 애니매이션 skip.
     * 이미, 90도 회전에 애니메이션이 적용된 이미지를 그대로 zoom-out animation을 적용한다.
     *
     * @param currentImageBounds  현재 회전(90/270도)된 이미지의 크기
     * @param originalImageBounds 스케일링을 거치지 않은 이미지 사이즈
     */
    public AnimatorSet buildZoomOutAnimatorWhileAnimating(Activity activity, ImageView imageView, Size originalImageBounds, Size currentImageBounds, int delay, int duration, boolean doImageZoom, AnimatorListenerAdapter listener) {
        if (imageView.getWidth() == 0 && imageView.getHeight() == 0) {
        } else {
            float[] paddingRatio = new float[2];
            paddingRatio[0] = ((PaddingAnimatableImageView) imageView).getPaddingRatioH();
            paddingRatio[1] = ((PaddingAnimatableImageView) imageView).getPaddingRatioV();
            float[] returnPadding = new float[2];
            // The visible size comes from currentImageBounds, the rotated image size, rather than
            // from the view's own width and height.
            Rect thumbAnimation = new Rect((int) imageView.getX(),
                    (int) imageView.getY(),
                    (int) (imageView.getX() + (currentImageBounds.width * imageView.getScaleX())),
                    (int) (imageView.getY() + (currentImageBounds.height * imageView.getScaleY())));
            // returnPadding receives the crop ratio of the return rect and becomes the end value
            // of the padding animation.
            Rect imageAnimation = getThumbRectAdjustingRatio(returnThumbRect, originalImageBounds, returnPadding);

            return buildAnimator(imageView, originalImageBounds, delay, duration, doImageZoom, listener, new float[]{paddingRatio[0], returnPadding[0], paddingRatio[1], returnPadding[1]}, thumbAnimation, imageAnimation);
        }
        return buildZoomOutAnimator(imageView, originalImageBounds, delay, duration, doImageZoom, listener);
    }

    @NonNull
    private AnimatorSet buildAnimator(ImageView imageView, Size originalImageBounds, int delay, int duration, boolean doImageZoom, AnimatorListenerAdapter listener, @android.support.annotation.Size(4) float[] paddingRatio, Rect fromBounds, Rect toBounds) {
        LOG.info(String.format("animator: %s, %s", fromBounds, toBounds));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(delay);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

        /* padding */
        ObjectAnimator anim;

        // ObjectAnimator finds setPaddingRatioH and setPaddingRatioV on the view by name, so the
        // view class must provide them.
        anim = ObjectAnimator.ofFloat(imageView, "paddingRatioH", paddingRatio[0], paddingRatio[1]);
        anim.setDuration(duration);
        anim.setInterpolator(decelerateInterpolator);
        ObjectAnimator thumbAlpha = anim;

        anim = ObjectAnimator.ofFloat(imageView, "paddingRatioV", paddingRatio[2], paddingRatio[3]);
        anim.setDuration(duration);
        anim.setInterpolator(decelerateInterpolator);
        ObjectAnimator objAlpha = anim;

        // Scale if needed, 이 값은 기본적으로 사진이 이미 scale된 이후의 값이다.
        float sizeScaleFromWitdh = 1.0f, sizeScaleFromHeight = 1.0f;
        // Without image zoom, the view is assumed to sit at fromBounds size at scale 1. A
        // 200px-wide from-rect going to 1000px animates scaleX from 1 to 5.
        float sizeScaleToWidth = ((float) toBounds.width()) / fromBounds.width(),
                sizeScaleToHeight = ((float) toBounds.height()) / fromBounds.height();
        if (doImageZoom) {
            // 다른 놈들의 시작시점은 PM 기본 스케일을 적용한 시점이지만, 이미지는 풀사이즈의 가정하에 애니메이션을 시작함.
            // 즉 다른놈들의 PM기본 스케일을 뺀다음, 최종 풀 사이즈로 가는비율을 구할 경우, 다른놈들과 함께 진행되지 않음.
            sizeScaleFromWitdh = (((float) fromBounds.width()) / originalImageBounds.width) * sizeScaleFromWitdh;
            // With image zoom, both ends are measured against the unscaled image. For a
            // 1000px-wide image, a 200px thumbnail and a 1080px target, scaleX runs from 0.2 to
            // 1.08.
            sizeScaleFromHeight = (((float) fromBounds.height()) / originalImageBounds.height) * sizeScaleFromHeight;

            sizeScaleToWidth = ((float) toBounds.width()) / originalImageBounds.width;
            sizeScaleToHeight = ((float) toBounds.height()) / originalImageBounds.height;
        }

        anim = ObjectAnimator.ofFloat(imageView, "scaleX", sizeScaleFromWitdh, sizeScaleToWidth);
        anim.setDuration(duration);
        anim.setInterpolator(decelerateInterpolator);
        // Scaling grows from the top-left corner, so the x and y animations of left and top alone
        // place the rect correctly.
        imageView.setPivotX(0);
        ObjectAnimator scaleXAnim = anim;

        anim = ObjectAnimator.ofFloat(imageView, "scaleY", sizeScaleFromHeight, sizeScaleToHeight);
        anim.setDuration(duration);
        anim.setInterpolator(decelerateInterpolator);
        imageView.setPivotY(0);
        ObjectAnimator scaleYAnim = anim;

        anim = ObjectAnimator.ofFloat(imageView, "x", fromBounds.left, toBounds.left);
        anim.setDuration(duration);
        anim.setInterpolator(decelerateInterpolator);
        ObjectAnimator xAnim = anim;

        anim = ObjectAnimator.ofFloat(imageView, "y", fromBounds.top, toBounds.top);
        anim.setDuration(duration);
        anim.setInterpolator(decelerateInterpolator);
        ObjectAnimator yAnim = anim;

        // All six animators share the duration and interpolator and start together, so position,
        // size and crop stay in step.
        animatorSet.play(xAnim)
                .with(yAnim)
                .with(scaleXAnim)
                .with(scaleYAnim)
                .with(thumbAlpha)
                .with(objAlpha);
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Expands the rect along one axis so it takes the image's aspect ratio. ret receives the added
     * padding per side as a fraction of the new size. A 100x100 thumbnail for a 400x200 image gets
     * paddingH = (2*100 - 100)/2 = 50, which becomes a 200x100 rect with ret[0] = 50/200 = 0.25. A
     * square image takes the vertical branch with 0 padding. The int Rect edges truncate the float
     * padding.
     */
    private Rect getThumbRectAdjustingRatio(Rect originalThumbRect, Size imageBounds, float[] ret) {
        // On null input, a warning is logged and an empty Rect is returned. ret is left untouched.
        if (originalThumbRect == null || imageBounds == null) {
            NeloLog.warn("NPE", String.format("rect is NULL? %s, size is NULL? %s", originalThumbRect == null, imageBounds == null), "ZoomAnimationCtrl.getThumbRectAdjustingRatio()");
            return new Rect();
        }
        Rect newRect = new Rect(originalThumbRect);
        if (imageBounds.width > imageBounds.height) {
            // 가로기준: 좌우로 확장해서 이미지 비율에 맞춤
            final float w = originalThumbRect.width();
            final float h = originalThumbRect.height();
            float paddingH = (imageBounds.width * 1.0f / imageBounds.height * h - w) / 2.0f;
            newRect.left -= paddingH;
            newRect.right += paddingH;
            paddingH = paddingH / newRect.width();
            ret[0] = paddingH;
        } else {
            // 세로기준
            final float w = originalThumbRect.width();
            final float h = originalThumbRect.height();
            float paddingV = (imageBounds.height * 1.0f / imageBounds.width * w - h) / 2.0f;
            newRect.top -= paddingV;
            newRect.bottom += paddingV;
            paddingV = paddingV / newRect.height();
            ret[1] = paddingV;
        }
        return newRect;
    }

    /**
     * Center inside
     */
    private Rect computeFitCenterRect(Size imageSize) {
        // Here displayLongerOne holds the smaller display side and displayShorterOne the larger
        // one, so the box is portrait.
        final int displayLongerOne = Math.min(DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight());
        final int displayShorterOne = Math.max(DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight());
        int[] fitImageBound = getCenterInsideSize(imageSize.width, imageSize.height, displayLongerOne, displayShorterOne);
        int left = displayLongerOne / 2 - fitImageBound[0] / 2;
        // On a 1080x1920 display, a 4000x3000 image scales by min(0.27, 0.64) to 1080x810. It is
        // centred at left 0 and top 960 - 405 = 555.
        int top = displayShorterOne / 2 - fitImageBound[1] / 2;

        return new Rect(left, top, fitImageBound[0] + left, fitImageBound[1] + top);
    }

    /**
     * The smaller of the two scale factors is used so both sides fit. Results are truncated to
     * int. Small images are scaled up, because the scale may exceed 1.
     */
    private int[] getCenterInsideSize(final int imageWidth, final int imageHeight, final int screenWidth, final int screenHeight) {
        float scaleX = screenWidth / (float) imageWidth;
        float scaleY = screenHeight / (float) imageHeight;
        float centerInsideScale = Math.min(scaleX, scaleY);

        return new int[]{
                (int) (((float) imageWidth) * centerInsideScale),
                (int) (((float) imageHeight) * centerInsideScale)
        };
    }


    private Rect getRectInWindow(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The size is the view's layout size, not its scaled on-screen size.
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /**
     * zoom out 애니메이션이 돌아갈 그리드 아이템의 위치를 계산.
     * isImageOnly이면 mRectMap의 첫 아이템 크기와 선택된 아이템의 index로 위치를 구하고,
     * 아니면 mRectMap에서 해당 아이템의 bound를 그대로 사용함
     *
     * @param mRectMap      그리드 뷰의 아이템  View들의 bound를 가지고 있는 map.
     * @param mRectPosition 선택된 아이템의 mRectMap 키
     * @param position      선택된 아이템의  index
     */
    public void computeReturnThumbRect(boolean isImageOnly, Map<Integer, Rect> mRectMap, int mRectPosition, int position) {
        // Image-only mode assumes a three-column grid. Every cell takes the size of the first rect
        // in the map's iteration order, and the top is fixed at 90dp. For position 7 with 360px
        // cells, the column is 1 and the left edge is 360. An empty map throws.
        if (isImageOnly) {
            Rect imageBounds = (Rect) mRectMap.values().toArray()[0];
            int horIndex = position % 3;
            int width = imageBounds.width();
            int height = imageBounds.height();
            int offset = GraphicUtils.dipsToPixels(90);
            returnThumbRect.set(horIndex * width, offset, horIndex * width + width, offset + height);
        } else {
            // The key must be present, because its rect is copied into returnThumbRect as is.
            returnThumbRect.set(mRectMap.get(mRectPosition));
        }
    }

    /**
     * contentUri, rotation and returnThumbRect are kept. Only the zoom-in start rect and the
     * position are cleared.
     */
    public void reset() {
        initialThumbRect = null;
        position = -1;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void setIsAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }

}
