/*
 * Shows a grey full-size error panel with a centred column: a retry icon, a bold "Sorry!" heading,
 * a one-line message and a "Reload" button. initView builds it all, reading the screen orientation
 * once to pick the icon size and two top margins; all dp sizes go through UiUtils.dp2Px. Callers
 * hook up the retry action afterwards through setReloadOnClickListener.
 */
package com.welsatra.common.android.notice.notification.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.common.android.notice.res.NoticeImages;
import com.welsatra.common.android.notice.util.UiUtils;

public class WebViewErrorView extends FrameLayout {

    /**
     * Assigned in initView, which both constructors call, so it is set before any caller can reach
     * setReloadOnClickListener.
     */
    Button btnRetry;

    public WebViewErrorView(Context context) {
        super(context, null);
        initView(context);
    }

    public WebViewErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each call appends another column to this frame and reassigns btnRetry, so in this class only
     * the constructors call it.
     */
    public void initView(Context context) {
        double img_width, img_height, margintop1, margintop2;
        // Orientation is read only here, so a later rotation keeps the sizes picked at
        // construction.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape icon is 0.7 times the portrait one: 26.67 * 0.7 = 18.669 and 94.67 *
            // 0.7 = 66.269.
            img_width = 18.669;
            img_height = 66.26899999999999;
            margintop1 = 28;
            margintop2 = 12;
        } else {
            img_width = 26.67;
            img_height = 94.67;
            margintop1 = 33.33;
            margintop2 = 20;
        }
        setBackgroundColor(0XFFE5E5E5);
        // Gravity.CENTER in these frame params centres the wrap-content column within the panel.
        FrameLayout.LayoutParams frlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);

        ImageView imgError = new ImageView(context);
        imgError.setImageDrawable(NoticeImages.getDrawable(context,"images/retry_icon.png"));
        imgError.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayout.LayoutParams lp1;

        // Explicit pixel bounds with FIT_CENTER scale the image to fit inside them while keeping
        // its aspect ratio.
        lp1 = new LinearLayout.LayoutParams(UiUtils.dp2Px(context,img_width), UiUtils.dp2Px(context,img_height));
        ll.addView(imgError, lp1);

        TextView txTitle = new TextView(context);
        txTitle.setText("Sorry!");
        txTitle.setTextSize(18);
        txTitle.setTextColor(0XFF3B3C40);
        txTitle.setTypeface(null, Typeface.BOLD);
        lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0, UiUtils.dp2Px(context,margintop1), 0, 0);
        ll.addView(txTitle, lp1);

        TextView txContext = new TextView(context);
        txContext.setText("The page can not be displayed.");
        txContext.setTextSize(14);
        txContext.setTextColor(0XFF3B3C40);
        lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0, UiUtils.dp2Px(context,10.67), 0, 0);
        ll.addView(txContext, lp1);

        btnRetry = new Button(context);
        btnRetry.setText("Reload");
        btnRetry.setTextSize(14);
        btnRetry.setTypeface(null, Typeface.BOLD);
        btnRetry.setTextColor(0XFFFFFFFF);
        lp1 = new LinearLayout.LayoutParams(UiUtils.dp2Px(context,133.33), UiUtils.dp2Px(context,40.67));
        lp1.setMargins(0, UiUtils.dp2Px(context,margintop2), 0, 0);

        // The button's background comes from ButtonSelector, built from the two image paths given
        // here.
        ButtonSelector buttonSelector = new ButtonSelector(context, "images/btn_retry_normal.9.png", "images/btn_retry_pressed.9.png");
        btnRetry.setBackgroundDrawable(buttonSelector);


        ll.addView(btnRetry, lp1);

        this.addView(ll, frlp);

    }

    /**
     * Replaces any earlier listener on the button.
     */
    public void setReloadOnClickListener(OnClickListener reloadOnClickListener) {
        btnRetry.setOnClickListener(reloadOnClickListener);
    }


}
