/*
 * Turns vertical drags into either sliding a panel or scrolling the panel's content. The panel is
 * the inner view supplied by the listener, and it slides by changing its top margin. Every touch
 * passes through a GestureDetector in onInterceptTouchEvent and onTouchEvent, and onScroll,
 * onFling and onUp decide per gesture which of the two to do. Panel moves end in
 * animateScrollView, which snaps to one of three tops: topMarginLimit, half the display height, or
 * the full display height (exit). The flags scrollable, isTopMarginChanging, isScrollableAnimating
 * and hold carry state between these callbacks. setDoubleScrollListener must be called before
 * enter or any touch, since each path dereferences the listener.
 */
package com.welsatra.camera.open.share.wedget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

/**
 * @Description :两个竖向滑动合为一体
 */
public class DoubleScrollLayout extends RelativeLayout implements GestureDetector.OnGestureListener {

    /**
     * Supplies the panel view, the content scroll offset and the scroll, fling and exit callbacks.
     */
    private DoubleScrollListener doubleScrollListener;

    private GestureDetectorCompat gestureDetector;

    /**
     * Records where the last drag went: true when it scrolled content, false when it moved the
     * panel. When true, onUp leaves the panel where it is and onFling passes the fling to the
     * content.
     */
    private boolean scrollable = true;

    private final static int SHARE_TITLE_HEIGHT_DIP = 56;
    private final static int SHARE_SCROLL_TO_BG_SHADOW_HEIGHT_DIP = 5;
    /**
     * Negative, so the panel can rise 5 dp above this layout's top. It is the topmost snap target
     * and the clamp for margin drags.
     */
    private int topMarginLimit;

    /**
     * While true, onScroll always scrolls content and onFling always flings content, whatever the
     * panel position.
     */
    private boolean hold;

    /**
     * True while a drag is moving the margin. It lets that drag continue after the finger leaves
     * the panel, and it stops the release from counting as a touch outside the panel.
     */
    private boolean isTopMarginChanging = false;

    /**
     * Guards animateScrollView: a request made while this is true is dropped, not queued.
     */
    private boolean isScrollableAnimating = false;

    public DoubleScrollLayout(Context context) {
        super(context);
        init();
    }

    public DoubleScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoubleScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        // With long press off, holding the finger still does not cut the gesture short before
        // scroll events arrive.
        gestureDetector.setIsLongpressEnabled(false);

        // The 5 dp are converted to pixels and negated.
        topMarginLimit = -GraphicUtils.dipsToPixels(SHARE_SCROLL_TO_BG_SHADOW_HEIGHT_DIP);
    }

    /**
     * 设置滑动事件监听
     */
    public void setDoubleScrollListener(DoubleScrollListener listener) {
        this.doubleScrollListener = listener;
    }

    /**
     * 进入分享
     *
     * @progress 进入动画百分比（只针对横纵同时滚动动画）
     */
    public void enter(float progress) {
        RelativeLayout.LayoutParams leftLayoutParams
                = (LayoutParams) doubleScrollListener.getInnerView().getLayoutParams();
        // The panel is placed at the display height (below the visible area), then animated up to
        // height × (1 − progress). For a 1920 px display and progress 0.5 it animates to 960.
        // Progress 0 gives a target equal to the height, which animateScrollView treats as exit.
        leftLayoutParams.topMargin = DeviceUtils.getDisplayHeight();
        animateScrollView(DeviceUtils.getDisplayHeight(), DeviceUtils.getDisplayHeight() * (1 - progress));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The detector is fed even on ACTION_DOWN so it sees the whole gesture from its start.
        boolean result = gestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            // Never intercepting the down event leaves children able to take taps. Later events
            // are intercepted once the detector reports a scroll or fling it handled.
            return false;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean invokeUpMethod = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        boolean result = gestureDetector.onTouchEvent(ev);
        // GestureDetector has no release callback, so onUp runs only when the detector did not
        // consume the up or cancel event. A handled fling therefore skips onUp.
        if (!result && invokeUpMethod) {
            return onUp(ev); // onUp will be invoked if result is not true
        }
        return result;
    }

    /**
     * 判断事件是否在内容View内
     */
    private boolean isEventInsideInnerView(MotionEvent event) {
        RelativeLayout.LayoutParams leftLayoutParams
                = (LayoutParams) doubleScrollListener.getInnerView().getLayoutParams();
        // Anything above the panel's top margin counts as outside the panel.
        return event.getY() > leftLayoutParams.topMargin;
    }


    /**
     * 手指抬起
     */
    public boolean onUp(MotionEvent event) {
        RelativeLayout.LayoutParams leftLayoutParams
                = (LayoutParams) doubleScrollListener.getInnerView().getLayoutParams();
        // A release above the panel, with no margin drag in progress, exits. This is how a tap on
        // the area above the panel dismisses it.
        if (!isEventInsideInnerView(event) && !isTopMarginChanging) {
            triggerExit();
            isTopMarginChanging = false;
            return true;
        }
        // The gesture scrolled content, so the panel stays put.
        if (scrollable) {
            isTopMarginChanging = false;
            return false;
        }
        isTopMarginChanging = false;
        float animateY;
        int screenHeight = DeviceUtils.getDisplayHeight();
        // Snaps by position using integer thirds and quarters. For a 1920 px display: a margin up
        // to 1280 snaps to topMarginLimit if below 480, otherwise to 960. Above 1280 it snaps to
        // 1920 and exits.
        if (leftLayoutParams.topMargin <= screenHeight * 2 / 3) {
            if (leftLayoutParams.topMargin < screenHeight / 4) {
                animateY = topMarginLimit;
            } else {
                animateY = screenHeight / 2;
            }
        } else {
            animateY = screenHeight;
        }
        animateScrollView(leftLayoutParams.topMargin, animateY);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags above the panel are ignored unless they started as a margin drag.
        if (!isEventInsideInnerView(e2) && !isTopMarginChanging) {
            return false;
        }
        //如果x方向滚动距离大于y返回，不处理
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            return false;
        }
        if (isScrollableAnimating) {
            return false;
        }

        RelativeLayout.LayoutParams leftLayoutParams
                = (LayoutParams) doubleScrollListener.getInnerView().getLayoutParams();
        // Content scrolls when the panel is at its top, the finger is below the 56 dp title strip,
        // and the content is already scrolled or the finger moves up (positive distanceY). Because
        // && binds tighter than ||, hold alone is also enough.
        if (leftLayoutParams.topMargin <= topMarginLimit
                && (e2.getY() > (leftLayoutParams.topMargin + GraphicUtils.dipsToPixels(SHARE_TITLE_HEIGHT_DIP)))
                && (doubleScrollListener.getScrollY() > 0 || distanceY > 0)
                || hold) {
            scrollable = true;
            doubleScrollListener.scrollBy(0, (int) distanceY);
        } else {
            scrollable = false;
            isTopMarginChanging = true;
            // A positive distanceY (finger moving up) lowers the margin and raises the panel. For
            // example, a margin of 500 with distanceY 30 becomes 470. Values below topMarginLimit
            // are clamped to it.
            leftLayoutParams.topMargin -= distanceY;
            if (leftLayoutParams.topMargin < topMarginLimit) {
                leftLayoutParams.topMargin = topMarginLimit;
            }
            doubleScrollListener.getInnerView().setLayoutParams(leftLayoutParams);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings that end above the panel are ignored.
        if (!isEventInsideInnerView(e2)) {
            return false;
        }
        if (!scrollable && !hold) {
            RelativeLayout.LayoutParams leftLayoutParams
                    = (LayoutParams) doubleScrollListener.getInnerView().getLayoutParams();
            float animateY;
            int screenHeight = DeviceUtils.getDisplayHeight();
            // Chooses the snap by fling direction and half height. With a 1920 px display: margin
            // 700 and upward velocity snaps to top; margin 1200 and downward velocity snaps to
            // 1920 (exit); anything else, including a margin of exactly 960, snaps to 960.
            if (leftLayoutParams.topMargin < screenHeight / 2 && velocityY < 0) {
                //上滑到最顶端
                animateY = topMarginLimit;
            } else if (leftLayoutParams.topMargin > screenHeight / 2 && velocityY > 0) {
                //下滑到底部
                animateY = screenHeight;
            } else {
                //返回到中间
                animateY = screenHeight / 2;
            }
            isTopMarginChanging = false;
            animateScrollView(leftLayoutParams.topMargin, animateY);
        } else {
            // The sign is flipped so an upward fling gives a positive value, the same direction as
            // a positive distanceY passed to scrollBy in onScroll.
            doubleScrollListener.fling((int) -velocityY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning false leaves a tap's up event unconsumed, so onTouchEvent hands it to onUp.
        return false;
    }


    /**
     * 退出分享
     */
    public void triggerExit() {
        // A target of exactly the display height is what animateScrollView recognises as exit.
        float animeTopMargin = DeviceUtils.getDisplayHeight();
        animateScrollView(((RelativeLayout.LayoutParams) doubleScrollListener.getInnerView().getLayoutParams()).
                topMargin, animeTopMargin);
    }

    /**
     * 是否保持现状
     */
    public void holdPosition(boolean hold) {
        this.hold = hold;
    }

    /**
     * 标准动画移动到顶端
     */
    public void animateScrollViewToTop() {
        RelativeLayout.LayoutParams leftLayoutParams
                = (LayoutParams) doubleScrollListener.getInnerView().getLayoutParams();
        float animateY = topMarginLimit;
        animateScrollView(leftLayoutParams.topMargin, animateY);
    }

    /**
     * 标准动画滚动
     */
    private void animateScrollView(final float from, final float to) {
        // Only one margin animation runs at a time.
        if (isScrollableAnimating) {
            return;
        }

        isScrollableAnimating = true;

        // Exit is detected by exact equality of the target with the display height.
        final boolean endShare = (to == DeviceUtils.getDisplayHeight());
        // The panel is already at or below the bottom, so no animation runs and exitEnd is called
        // at once.
        if (from >= DeviceUtils.getDisplayHeight() && endShare) {
            doubleScrollListener.exitEnd();
            return;
        }
        MarginAnimation anim = new MarginAnimation(doubleScrollListener.getInnerView(), from, to);
        anim.setAnimationListener(new EndAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (endShare) {
                    doubleScrollListener.exitStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isScrollableAnimating = false;
                if (endShare) {
                    // exitEnd is posted, so it runs after the animation's end callback has
                    // returned, not inside it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            doubleScrollListener.exitEnd();
                        }
                    });
                }
            }
        });
        doubleScrollListener.getInnerView().startAnimation(anim);
    }


    /**
     * 边距动画
     */
    public static class MarginAnimation extends Animation {

        /**
         * In milliseconds.
         */
        public final static int DEFAULT_DURATION = 200;

        private View mView;

        private float mToValue;
        private float mFromValue;

        public MarginAnimation(View view, float from, float to) {
            init(view, from, to, DEFAULT_DURATION);
        }

        public MarginAnimation(View view, float from, float to, long duration) {
            init(view, from, to, duration);
        }

        private void init(View view, float from, float to, long duration) {
            mView = view;
            mToValue = to;
            mFromValue = from;
            setDuration(duration);
            setInterpolator(new DecelerateInterpolator());
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in interpolatedTime, which the DecelerateInterpolator already eases. For 1920
            // to 960 at an interpolated time of 0.5 this gives 1440.
            float margin = mFromValue + (mToValue - mFromValue) * interpolatedTime;
            RelativeLayout.LayoutParams leftLayoutParams
                    = (LayoutParams) mView.getLayoutParams();
            // The value is truncated to whole pixels, and requestLayout makes the new margin take
            // effect each frame.
            leftLayoutParams.topMargin = (int) margin;
            mView.requestLayout();
        }
    }


    /**
     * Callbacks the layout needs from its host. getScrollY and scrollBy/fling act on the panel's
     * scrollable content, and exitStart and exitEnd bracket the slide out.
     */
    public interface DoubleScrollListener {
        //获取纵向滑动到的View
        View getInnerView();

        //获取纵向滑动的内容Y轴滑动距离
        int getScrollY();

        /**
         * 内容View滑动
         * @param x x方向的值
         * @param y y方向的值
         */
        void scrollBy(int x, int y);

        /**
         *
         * @param velocityY 纵向y滑动速度
         */
        void fling(int velocityY);

        //退出开始
        void exitStart();

        //退出
        void exitEnd();

    }


}
