/*
 * Dialog showing a guide with an image, title, message and confirm button, which scales in from
 * and out toward the center of a given pivot view. showSmartGuide fills the views, stores the
 * pivot, hides two BeautyCtrl controls and shows the dialog. The enter animation and any frame
 * animation start when the window gains focus. dismiss does not close at once: it plays the leave
 * animation, and only when that ends does it restore the controls, clear the image and call the
 * real Dialog.dismiss. Because the pivot view is read during both animations, showSmartGuide must
 * run first.
 */
package com.welsatra.camera.open.edit.beauty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

public class BeautySmartPopupDialog extends Dialog {
    private View scalePivotView;
    private View popupWindow;
    private AutoFitTextView titleText;
    private Button button;
    private ImageView image;
    private TextView messageText;
    private BeautyCtrl beautyCtrl;
    private AnimationDrawable animationDrawable;
    private BeautyPopupDialogHelper helper = new BeautyPopupDialogHelper(this);

    public BeautySmartPopupDialog(Context context, BeautyCtrl beautyCtrl) {
        super(context, R.style.beautySmartPopupDialog);
        this.beautyCtrl = beautyCtrl;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_beauty_smart_popup_layout);
        popupWindow = findViewById(R.id.beauty_popup_window);
        ResType.BG.apply(popupWindow, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);

        image = (ImageView) findViewById(R.id.beauty_popup_image);
        titleText = (AutoFitTextView)findViewById(R.id.beauty_popup_title);
        messageText = (TextView)findViewById(R.id.beauty_popup_message);
        button = (Button)findViewById(R.id.beauty_popup_button);

        ResType.BG.apply(button, Option.RIPPLE_DEEPCOPY, StyleGuide.OK_BTN);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so the button closes the dialog with the
                // leave animation.
                dismiss();
            }
        });
        // Touching outside does not close the dialog; only the button or an explicit dismiss does.
        setCanceledOnTouchOutside(false);
    }

    public void showSmartGuide(int imageResourceId, int titleId, int messageId,int buttonTextId, View scalePivotView) {
        Drawable drawable = getContext().getResources().getDrawable(imageResourceId);

        // Only an AnimationDrawable is kept, so the focus and release steps act on frame
        // animations and skip static images. The field is replaced on every call.
        if(drawable instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) drawable;
        } else {
            animationDrawable = null;
        }

        this.scalePivotView = scalePivotView;

        image.setImageDrawable(drawable);
        titleText.setText(titleId);
        messageText.setText(messageId);
        button.setText(buttonTextId);

        // These two controls stay hidden while the guide is up and are shown again only when the
        // leave animation ends.
        beautyCtrl.setUndoRedoProgressLayoutVisibility(false);
        beautyCtrl.setOriginalImageToggleBtnVisibility(false);
        show();
    }

    @Override
    public void dismiss() {
        // A dismiss while not showing does nothing. Until the leave animation ends the dialog
        // still counts as showing, so another call starts the leave animation again.
        if(!isShowing()) {
            return;
        }
        animateWindowLeave();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The enter animation is tied to window focus rather than to show(), and it replays each
        // time focus returns.
        if(hasFocus) {
            animateWindowEnter();
            if(animationDrawable!= null) {
                // Makes the frame animation loop for as long as the popup is shown.
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            }
        }
    }

    private void animateWindowEnter() {
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        int pivotPoint[] = getPivotPosition();
        // Scales from zero to full size about the pivot, given relative to popupWindow, while
        // alpha goes from 0.1 to 1, over 400 ms.
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, pivotPoint[0], pivotPoint[1]);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(alpha);
        animSet.addAnimation(scale);

        animSet.setDuration(400);
        // Keeps the final transformation applied after the animation ends.
        animSet.setFillAfter(true);
        popupWindow.startAnimation(animSet);
    }

    private void animateWindowLeave() {
        // The leave animation fades only to half opacity while it shrinks to zero about the same
        // pivot.
        AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
        int pivotPoint[] = getPivotPosition();
        ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, pivotPoint[0], pivotPoint[1]);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(alpha);
        animSet.addAnimation(scale);
        animSet.setDuration(400);
        animSet.setFillAfter(true);
        popupWindow.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                // Releases the drawable, clears the image and restores the controls hidden in
                // showSmartGuide. It then calls Dialog.dismiss directly, because this class's
                // dismiss would only start another animation.
                helper.releaseAnimationDrawable(animationDrawable);
                image.setImageDrawable(null);
                beautyCtrl.setUndoRedoProgressLayoutVisibility(true);
                beautyCtrl.setOriginalImageToggleBtnVisibility(true);
                BeautySmartPopupDialog.super.dismiss();
            }
        });
    }

    /**
     * Returns the pivot view's center in popupWindow's coordinates. For example, a popup at (100,
     * 200) and a 40x60 pivot view at (300, 500) give a center of (320, 530) and a result of (220,
     * 330).
     */
    private int[] getPivotPosition() {
        final int windowPivot[] = new int[2];
        popupWindow.getLocationInWindow(windowPivot);
        final int targetPivot[] = new int[2];
        scalePivotView.getLocationInWindow(targetPivot);

        targetPivot[0] += (scalePivotView.getWidth() / 2);
        targetPivot[1] += (scalePivotView.getHeight() / 2);

        return new int[]{targetPivot[0] - windowPivot[0], targetPivot[1] - windowPivot[1]};
    }
}
