/*
 * A single dialog shows one of two contents: a progress layout that plays a resource drawable near
 * the bottom of the photo area, or a text tooltip centred on the screen. Each show method hides
 * the other layout, records the BeautyTooltipType, positions the window and calls show(). The
 * auto-dismiss timers through the shared helper start only in onWindowFocusChanged, after the
 * window gains focus. dismiss() releases the animation and cancels both timers. The close button
 * marks the current type as closed, so showTooltipIfPossible skips that type later unless forced.
 */
package com.welsatra.camera.open.edit.beauty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;

import jp.naver.android.commons.lang.LogObject;

public class BeautyTooltipPopupDialog extends Dialog {

    static final LogObject LOG = new LogObject("njapp");

    /**
     * Delay passed to helper.dismissDelayed for a static progress drawable or a text tooltip.
     */
    private static final int TOOLTIP_SHOW_DURATION = 3000;

    private View progressLayout;

    private ImageView progressImageView;

    private View tooltipLayout;

    private TextView textView;

    private View closeButton;

    BeautyPopupDialogHelper helper = new BeautyPopupDialogHelper(this);

    private AnimationDrawable animation;
    
    /**
     * 0 means no timed dismiss, -1 marks a looping animation, and a positive value is a one-shot
     * total from the helper; only a positive value schedules a dismiss.
     */
    private int animationDuration = 0;

    /**
     * Set by both show methods and read by the close button listener and getBeautyTooltipType.
     */
    private BeautyTooltipType tooltipType;

    Context context;

    public BeautyTooltipPopupDialog(Context context) {
        super(context, R.style.changeableMessageDialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.beauty_tooltip_popup_layout);

        ResType.BG.apply(findViewById(R.id.popup), Option.DEEPCOPY,
                new StyleGuide[]{StyleGuide.BG01_01_95, StyleGuide.LINE01_01});

        progressLayout = findViewById(R.id.progress_layout);
        progressImageView = (ImageView) findViewById(R.id.progress_image_view);

        tooltipLayout = findViewById(R.id.tooltip_layout);
        textView = (TextView) findViewById(R.id.tooltip_message);

        closeButton = findViewById(R.id.tooltip_close_btn);

        ResType.IMAGE.apply(StyleGuide.FG02_01, closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag lives on the enum constant, so it also affects every other dialog that
                // uses the same type until BeautyTooltipType.resetClickCloseButton clears it.
                tooltipType.isClickCloseButton = true;
            }
        });
    }

    enum Position {
        CENTER_IN_PHOTO_VIEW, BOTTOM_IN_PHOTO_VIEW, CENTER_IN_SCREEN
    }

    /**
     * Uses gravity with a y offset. With BOTTOM gravity, y lifts the window from the bottom edge.
     * With CENTER gravity, a negative y moves it up. For example, if the bottom list is 100 and
     * the gnb is 50, CENTER_IN_PHOTO_VIEW gives y = -150 / 2 = -75.
     */
    private void positionLayout(Position position) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int bottomListMinimumHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_list_minimum_height);
        int gnbHeight = context.getResources().getDimensionPixelSize(R.dimen.gnb_height);
        int beautyOverlayButtonsBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.beauty_overlay_buttons_bottom_margin);

        switch (position) {
        case BOTTOM_IN_PHOTO_VIEW:
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.y = bottomListMinimumHeight + gnbHeight + beautyOverlayButtonsBottomMargin;
            break;
        case CENTER_IN_PHOTO_VIEW:
            params.gravity = Gravity.CENTER;
            // shift up by half of the bottom UI height to center within the photo area
            params.y = -(bottomListMinimumHeight + gnbHeight) / 2;
            break;
        case CENTER_IN_SCREEN:
            params.gravity = Gravity.CENTER;
            params.y = 0;
            break;
        }
        getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        // Repeated or early calls do nothing, so the animation is not released twice.
        if (!isShowing()) {
            return;
        }

        helper.releaseAnimationDrawable(animation);

        // Both layouts are cancelled because either one may hold a pending timer, depending on
        // which show method ran last.
        helper.cancelDismissDelayed(tooltipLayout);
        helper.cancelDismissDelayed(progressLayout);
        super.dismiss();
    }

    public void showAnimationProgress(BeautyTooltipType tooltipType) {
        // With no drawable the method returns before any state changes, so tooltipType keeps its
        // previous value.
        if (tooltipType.drawableId == 0) {
            return;
        }
        Drawable drawable = context.getResources().getDrawable(tooltipType.drawableId);
        if (drawable == null) {
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        tooltipLayout.setVisibility(View.GONE);

        // Resets the duration so that a static drawable does not inherit the duration of an
        // earlier animation.
        animationDuration = 0;

        this.tooltipType = tooltipType;

        if (drawable instanceof AnimationDrawable) {
            animation = (AnimationDrawable) drawable;
            // A looping animation gets -1, so onWindowFocusChanged starts it but never schedules a
            // dismiss; it stays until the dialog is dismissed.
            animationDuration = animation.isOneShot()
                    ?   helper.getDuration(animation)
                    : -1;
            progressImageView.setBackgroundDrawable(animation);
        } else {
            animation = null;
            progressImageView.setBackgroundDrawable(drawable);
        }

        setCanceledOnTouchOutside(false);

        positionLayout(Position.BOTTOM_IN_PHOTO_VIEW);

        show();
    }
    
    public BeautyTooltipType getBeautyTooltipType(){
    	return tooltipType;
    }

    public void showTooltipIfPossible(BeautyTooltipType tooltipType, boolean cancelTouchOutside, boolean showAnywayFlag) {
        if (!showAnywayFlag && tooltipType.isClickCloseButton) {
            return;
        }
        if (tooltipType.messageId == 0) {
            return;
        }

        // The window background is set only on this path; showAnimationProgress leaves whatever
        // was set before.
        getWindow().setBackgroundDrawableResource(R.drawable.btn_round3_layered_bg);

        tooltipLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        this.tooltipType = tooltipType;

        if (tooltipType.showCloseBtn) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        textView.setText(tooltipType.messageId);

        setCanceledOnTouchOutside(cancelTouchOutside);

        positionLayout(Position.CENTER_IN_SCREEN);

        show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Timers start on gaining focus, not in show(), so an animation is not started before the
        // window is visible.
        if (!hasFocus) {
            return;
        }

        // A visible progress layout with a one-shot animation uses that animation's duration, a
        // looping one gets no timer, and a static drawable uses the fixed delay. A text tooltip
        // always uses the fixed delay.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            if (animation != null) {
                animation.start();
                if (animationDuration > 0) {
                    helper.dismissDelayed(progressLayout, animationDuration);
                }
            } else {
                helper.dismissDelayed(progressLayout, TOOLTIP_SHOW_DURATION);
            }
        } else if(tooltipLayout.getVisibility() == View.VISIBLE){
            helper.dismissDelayed(tooltipLayout, TOOLTIP_SHOW_DURATION);
        }
    }

}
