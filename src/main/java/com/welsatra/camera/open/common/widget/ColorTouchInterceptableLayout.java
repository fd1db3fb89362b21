/*
 * Lets a color palette panel be dragged upward by an upward swipe. onInterceptTouchEvent records
 * the touch-down Y and claims the gesture once the finger has risen by more than half the system
 * touch slop. After that, onTouchEvent moves the panel by changing its FrameLayout topMargin,
 * clamped between 0 and the default margin from the dimension resource. Reaching 0 sets
 * stopIntercept, which ends interception and dragging until initTopMargin or
 * initTopMarginWithAnimation clears it. initTopMarginWithAnimation saves the current margin in
 * restoreTopMargin before sliding back to the default, and restoreTopMarginWithAnimation later
 * slides to that saved margin; restoreTopMargin stays 0 until the first call saves it.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.helper.EndAnimationListener;

/**
 * 拦截上滑的TouchEvent，通过调整topMargin移动色板
 */
public class ColorTouchInterceptableLayout extends RelativeLayout {
    /** 系统touchSlop的一半  */
    private int touchSlop = 0;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates; both intercepting and dragging measure
     * finger travel from it.
     */
    private float oldY = 0;
    /**
     * When true, upward swipes are not intercepted and moves leave the margin alone. It is set
     * when the margin reaches 0 or through setStopIntercept, and cleared by both initTopMargin
     * methods.
     */
    private boolean stopIntercept = false;
    /** 色板默认的topMargin  */
    private int baseTopMargin = 0;
    /** 恢复色板时设置的topMargin  */
    private int restoreTopMargin = 0;

    public ColorTouchInterceptableLayout(Context context) {
        super(context);
        init();
    }

    public ColorTouchInterceptableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorTouchInterceptableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        baseTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.collage_color_parent_layout_top_margin);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Halving makes interception start earlier than the platform slop; for example, a scaled
        // slop of 16 px triggers after 8 px of upward travel.
        touchSlop /= 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger has moved up, because screen Y grows downward.
                float distance = oldY - ev.getY();
                if (!stopIntercept && distance > touchSlop) {
                    // Returning true hands the rest of the gesture to this view's onTouchEvent,
                    // and children receive ACTION_CANCEL.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // getY is relative to this view, which each layout moves along with the finger, so
                // the distance from the touch-down point is the movement since the last layout.
                float distance = oldY - ev.getY();
                if (!stopIntercept) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
                    // For example, margin 300 and a 20 px upward move give 280. A downward move
                    // gives a negative distance, so the margin grows, but never past
                    // baseTopMargin.
                    int newTopMargin = layoutParams.topMargin - (int)distance;
                    // The panel stops flush with the top, and dragging ends until a reset clears
                    // stopIntercept.
                    if (newTopMargin <= 0) {
                        newTopMargin = 0;
                        stopIntercept = true;
                    } else if (newTopMargin > baseTopMargin) {
                        newTopMargin = baseTopMargin;
                    }
                    layoutParams.topMargin = newTopMargin;
                    requestLayout();

                    // The seek bar is looked up among descendants on every move; when it is
                    // absent, the lookup returns null and this step is skipped.
                    PopupSeekBar seekbar = (PopupSeekBar)findViewById(R.id.color_palette_grid_border_seekbar);
                    if (seekbar != null) {
                        seekbar.hidePopupImmediately();
                        seekbar.requestLayout();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setStopIntercept(boolean stopIntercept) {
        this.stopIntercept = stopIntercept;
    }

    public void initTopMargin() {
        stopIntercept = false;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // No layout is requested here, so the default margin shows only at the next layout pass.
        if (layoutParams.topMargin == baseTopMargin) {
            return;
        }
        layoutParams.topMargin = baseTopMargin;
    }

    public void initTopMarginWithAnimation(final Animation.AnimationListener listener) {
        stopIntercept = false;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
        // Remembered so restoreTopMarginWithAnimation can slide the panel back to where the user
        // left it.
        restoreTopMargin = layoutParams.topMargin;
        // The animation offsets from the current position by the gap to the default; for example,
        // margin 100 and base 300 slide 200 px down, and fill-after holds that offset at the end.
        TranslateAnimation translateAnimation = getVerticalTranslateAnimation(0, baseTopMargin - layoutParams.topMargin);
        translateAnimation.setAnimationListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                Handler handler = new Handler();
                // Posting runs after the animation callback returns, so the fill-after offset is
                // cleared and the real margin is set in the same step, and the panel stays where
                // the animation ended.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ColorTouchInterceptableLayout.this.clearAnimation();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
                        layoutParams.topMargin = ColorTouchInterceptableLayout.this.baseTopMargin;
                        requestLayout();
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
            }
        });
        //该方法不会修改TopMargin
        startAnimation(translateAnimation);
    }

    public void restoreTopMarginWithAnimation() {
        // With the saved margin already equal to the default, there is nothing to animate back to.
        if (baseTopMargin == restoreTopMargin) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
        int oldTopMargin = layoutParams.topMargin;
        // The layout jumps to the saved margin at once, and the animation starts offset back at
        // the old spot. For example, old 300 and restore 100 give a start offset of 200 and an end
        // of 0, so the panel appears to slide up from 300 to 100.
        layoutParams.topMargin = restoreTopMargin;
        // Hidden until onAnimationStart makes it visible, so the jump to the new margin is not
        // shown before the offset is applied.
        setVisibility(INVISIBLE);
        requestLayout();

        TranslateAnimation translateAnimation = getVerticalTranslateAnimation(-(restoreTopMargin - oldTopMargin), 0);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ColorTouchInterceptableLayout.this.clearAnimation();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
                        // The margin already equals restoreTopMargin; clearing the animation here
                        // drops the fill-after state once the animation has ended.
                        layoutParams.topMargin = restoreTopMargin;
                        requestLayout();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //该方法不会修改TopMargin
        startAnimation(translateAnimation);
    }

    /**
     * Offsets are absolute pixels relative to the view's laid-out position. The animation lasts
     * 200 ms, and fill-after holds the end offset until clearAnimation is called.
     */
    public static TranslateAnimation getVerticalTranslateAnimation(int startY, int endY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, startY, endY);
        //滑动动画耗时
        translateAnimation.setDuration(200);
        //Z-order显示
        translateAnimation.setZAdjustment(TranslateAnimation.ZORDER_TOP);
        //启用fill设置
        translateAnimation.setFillEnabled(true);
        //滑动动画结束后是否保持结束时的位置
        translateAnimation.setFillAfter(true);

        return translateAnimation;
    }
}
