/*
 * A modal popup that fills its title, image and message from a BeautyTooltipType and hides the
 * title (with its line) or the message when its resource id is 0. An animated drawable starts when
 * the window gains focus. If the helper reports a positive duration, a delayed dismiss is
 * scheduled on the image view. dismiss() releases the animation and cancels that timer.
 */
package com.welsatra.camera.open.edit.beauty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

public class BeautyWarningPopupDialog extends Dialog {
    
    private AutoFitTextView titleText;
    
    private View titleLine;
    
    private ImageView image;
    
    private TextView messageText;
    
    private AnimationDrawable animation;
    
    private int animationDuration;

    BeautyPopupDialogHelper helper = new BeautyPopupDialogHelper(this);

    public BeautyWarningPopupDialog(Context context) {
        super(context, R.style.changeableMessageDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_beauty_warning_popup_layout);
        
        ResType.BG.apply(findViewById(R.id.popup), Option.DEEPCOPY,
                new StyleGuide[]{StyleGuide.BG01_01_95, StyleGuide.LINE01_01});
        
        titleText = (AutoFitTextView) findViewById(R.id.beauty_popup_title);
        titleLine = findViewById(R.id.beauty_popup_title_line);
        image = (ImageView) findViewById(R.id.beauty_popup_image);
        messageText = (TextView) findViewById(R.id.beauty_popup_message);
        
        // Outside touches never close this popup; it closes through dismiss(), including the timed
        // dismiss.
        setCanceledOnTouchOutside(false);
    }
    
    public void showWarningPopup(BeautyTooltipType tooltipType) {
        
        if (tooltipType.titleId == 0) {
            titleText.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            titleText.setText(tooltipType.titleId);
        }
        
        // Loads drawableId only when it is set.
        Drawable drawable = tooltipType.drawableId == 0 ? null
                : getContext().getResources().getDrawable(tooltipType.drawableId);
        
        // instanceof is false for null, so a type without a drawable leaves animation null and
        // gets no timed dismiss. Unlike the tooltip dialog, the duration comes from the helper
        // whether or not the animation is one-shot.
        if (drawable instanceof AnimationDrawable) {
            animation = ((AnimationDrawable) drawable);
            animationDuration = helper.getDuration(animation);
        } else {
            animation = null;
        }

    	// A null drawable clears whatever image an earlier call set.
    	image.setImageDrawable(drawable);
        
        if (tooltipType.messageId == 0) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(tooltipType.messageId);
        }
        
        show();
    }
    
    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        
        helper.releaseAnimationDrawable(animation);
        
        // The timer is keyed on the image view, the same view passed to dismissDelayed in
        // onWindowFocusChanged.
        helper.cancelDismissDelayed(image);
        super.dismiss();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (animation != null) {
                animation.start();
                if (animationDuration > 0) {
                    helper.dismissDelayed(image, animationDuration);
                }
            }
        }
    }
}
