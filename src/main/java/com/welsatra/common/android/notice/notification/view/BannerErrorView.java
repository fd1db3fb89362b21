/*
 * Builds, entirely in code, a light grey panel holding a fixed-size retry icon beside a bold
 * heading and a one-line description, vertically centred near the left edge. Both constructors run
 * initView, which creates and attaches every child once.
 */
package com.welsatra.common.android.notice.notification.view;

import android.content.Context;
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

public class BannerErrorView extends FrameLayout{
	Button btnRetry;
	
	public BannerErrorView(Context context) {
		super(context, null);
		initView(context);
	}
	
	public BannerErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Creates the whole hierarchy: an outer horizontal row (icon, then a vertical text column) is
	 * added as this panel's child, so each further call would add another row.
	 */
	public void initView(Context context){
		
		// These sizes and margins are in dp; each one passes through UiUtils.dp2Px before use, so
		// the layout scales with screen density.
		double iconWidth = 13.33;
		double iconHeight = 37.33;
		double leftNoticeMargin = 22.67;
		double leftTextViewMargin = 16;
		
		this.setBackgroundColor(0xFFE5E5E5);
		LinearLayout linearLayout = new LinearLayout(context);
		// WRAP_CONTENT with CENTER_VERTICAL keeps the row at its natural size, centred top to
		// bottom and pushed in from the left edge by leftNoticeMargin.
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT , Gravity.CENTER_VERTICAL);
		lp.setMargins(UiUtils.dp2Px(context, leftNoticeMargin), 0, 0, 0);	
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView imgError = new ImageView(context);
		imgError.setImageDrawable(NoticeImages.getDrawable(context, "images/retry_icon_s.png"));
		imgError.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiUtils.dp2Px(context,iconWidth), UiUtils.dp2Px(context,iconHeight));
		LinearLayout linearTextLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin sits on the text column, not on the icon, and is what makes the gap
		// between icon and text.
		llParams.setMargins(UiUtils.dp2Px(context, leftTextViewMargin), 0, 0, 0);
		linearTextLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView txtFailMessage = new TextView(context);
		txtFailMessage.setText("Sorry!");
		txtFailMessage.setTextSize(13);
		txtFailMessage.setTextColor(0xFF17181A);
		txtFailMessage.setTypeface(null,Typeface.BOLD);
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
	
		TextView txtFailExpaline = new TextView(context);
		txtFailExpaline.setText("The page can not be displayed.");
		txtFailExpaline.setTextSize(13);
		txtFailExpaline.setTextColor(0xFF17181A);
		LinearLayout.LayoutParams txtDescParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
		// A 1 dp top margin separates the description from the heading stacked above it.
		txtDescParams.setMargins(0 ,UiUtils.dp2Px(context, 1), 0, 0);
		
		linearTextLayout.addView(txtFailMessage, txtParams);
		linearTextLayout.addView(txtFailExpaline , txtDescParams);
		
		linearLayout.addView(imgError, layoutParams);
		linearLayout.addView(linearTextLayout, llParams);		
		addView(linearLayout, lp);
	}
}
