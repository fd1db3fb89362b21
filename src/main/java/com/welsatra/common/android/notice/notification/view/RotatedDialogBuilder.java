/*
 * Builds an Android Dialog whose whole content is drawn rotated, as a DialogBuilder alongside the
 * platform alert dialog. The constructor assembles every view up front: a dark column holding a
 * title row, a divider, the message text and a bar of three buttons, centred in a full-size layout
 * that sits inside a RotatedFrameView. The setters only fill in text and listeners and switch
 * hidden parts to visible. create() hands back the one Dialog made in the constructor, so setters
 * called after create() still change that same dialog.
 */
package com.welsatra.common.android.notice.notification.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.res.NoticeImages;

public class RotatedDialogBuilder implements DialogBuilder {

	/**
	 * Assigned inside makeTitleLayout rather than in the constructor body, so setTitle depends on
	 * makeTitleLayout having run first.
	 */
	private TextView mTitleText;
	private TextView mMessageText;
	/**
	 * Both start GONE and only setTitle makes them visible, always together.
	 */
	private LinearLayout mTitleLayout, mTitleDivier;
	private LinearLayout mWrappedLinearLayout;
	private LinearLayout mBottomBarLayout;
	/**
	 * Created by makeBottomBarLayout and hidden until their own set*Button call.
	 */
	private Button mPositiveButton, mNeutralButton, mNegativeButton;
	/**
	 * Created once in the constructor; every create() call returns this same instance.
	 */
	private Dialog mDialog;

	public RotatedDialogBuilder(Context context, int rotation) {
		mTitleLayout = makeTitleLayout(context);
		mTitleDivier = makeTitleDivider(context);
		mMessageText = makeMessageTextView(context);
		mBottomBarLayout = makeBottomBarLayout(context);
		// The order of the addView calls below fixes the top-to-bottom order inside the dialog
		// box.
		LinearLayout contextContainer = makeDialogLayout(context);
		contextContainer.addView(mTitleLayout);
		contextContainer.addView(mTitleDivier);
		contextContainer.addView(mMessageText);
		contextContainer.addView(mBottomBarLayout);
		contextContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The wrapper fills the rotated frame and centres the wrap-content box, so the dialog sits
		// in the middle of the rotated area whatever its size.
		mWrappedLinearLayout = new LinearLayout(context);
		mWrappedLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mWrappedLinearLayout.setGravity(Gravity.CENTER);
		mWrappedLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWrappedLinearLayout.addView(contextContainer);

		// RotatedFrameView rotates for 1, 2 and 3 (its ROTATE_90, ROTATE_180 and ROTATE_270); any
		// other value draws the content unrotated.
		FrameLayout container = new RotatedFrameView(context, rotation);
		container.addView(mWrappedLinearLayout);

		mDialog = new Dialog(context, android.R.style.Theme_Dialog);
		// A window feature has to be requested before content is set, so this call must stay ahead
		// of setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setTitle(String title) {
		// A null or empty title leaves the title row and divider hidden; once shown, nothing in
		// this class hides them again.
		if(!StringUtils.isEmpty(title)) {
			mTitleText.setText(title);
			mTitleLayout.setVisibility(View.VISIBLE);
			mTitleDivier.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setMessage(String message) {
		mMessageText.setText(message);
	}

	@Override
	public void setCancelable(boolean flag) {
		mDialog.setCancelable(flag);
	}

	@Override
	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mPositiveButton.setText(text);
		// The wrapper reports BUTTON_POSITIVE as the which argument, matching what an AlertDialog
		// listener would receive.
		mPositiveButton.setOnClickListener(new WrappedOnClickListener(Dialog.BUTTON_POSITIVE, listener));
		mPositiveButton.setVisibility(View.VISIBLE);
		// Any one button call reveals the bar; buttons never set stay GONE and take no space, so
		// the visible ones share the bar.
		mBottomBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		mNeutralButton.setText(text);
		mNeutralButton.setOnClickListener(new WrappedOnClickListener(Dialog.BUTTON_NEUTRAL, listener));
		mNeutralButton.setVisibility(View.VISIBLE);
		mBottomBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(new WrappedOnClickListener(Dialog.BUTTON_NEGATIVE, listener));
		mNegativeButton.setVisibility(View.VISIBLE);
		mBottomBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mDialog.setOnCancelListener(listener);
	}

	@Override
	public Dialog create() {
		return mDialog;
	}

	private LinearLayout makeDialogLayout(Context context) {
		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setBackgroundColor(Color.argb(255, 56, 56, 57));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setGravity(Gravity.CENTER);
		return dialogLayout;
	}

	private LinearLayout makeTitleLayout(Context context) {
		DisplayMetrics mDM = context.getResources().getDisplayMetrics();
		float dipRatio = mDM.density;

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 13 dp to pixels rounded to nearest, e.g. at density 1.5: 13 * 1.5 + 0.5 = 20.0,
		// giving 20 px.
		titleLayout.setPadding((int)(dipRatio * 13 + 0.5f), 0, (int)(dipRatio * 13 + 0.5f), 0);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Drawable iconDrawable = NoticeImages.getDrawable(context, "images/popup_notice_icon.png");
		ImageView iconImageView = new ImageView(context);
		iconImageView.setImageDrawable(iconDrawable);
		iconImageView.setPadding(0, (int)(dipRatio * 10 + 0.5f), (int)(dipRatio * 7 + 0.5f), (int)(dipRatio * 8 + 0.5f));

		titleLayout.addView(iconImageView);

		mTitleText = makeTitleTextView(context);
		titleLayout.addView(mTitleText);
		// Hidden until setTitle receives a non-empty title.
		titleLayout.setVisibility(View.GONE);

		return titleLayout;
	}

	private TextView makeTitleTextView(Context context) {
		TextView titleTextView = new TextView(context);
		titleTextView.setSingleLine();
		// setTextSize(float) takes scaled pixels, so 22 here and 18 for the message follow the
		// user's font scale.
		titleTextView.setTextSize(22);
		titleTextView.setTextColor(0xFFFFFFFF);
		titleTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		return titleTextView;
	}


	private LinearLayout makeTitleDivider(Context context) {
		LinearLayout titleDividerLayout = new LinearLayout(context);
		titleDividerLayout.setBackgroundColor(Color.parseColor("#6c6c6c"));
		// The height of 2 is raw pixels, not scaled by density like the paddings around it.
		titleDividerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		titleDividerLayout.setVisibility(View.GONE);

		return titleDividerLayout;
	}

	private TextView makeMessageTextView(Context context) {
		TextView messageTextView = new TextView(context);
		DisplayMetrics mDM = context.getResources().getDisplayMetrics();
		float dipRatio = mDM.density;
		// The fractional dp values round the same way; e.g. at density 3, 14.33 * 3 + 0.5 = 43.49,
		// giving 43 px.
		messageTextView.setPadding((int)(dipRatio * 16 + 0.5f), (int)(dipRatio * 14.33 + 0.5), (int)(dipRatio * 16 + 0.5f), (int)(dipRatio * 16.67f + 0.5f));
		messageTextView.setTextSize(18);
		messageTextView.setTextColor(0xFFFFFFFF);
		messageTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		return messageTextView;
	}

	private Button makeButton(Context context){
		Button button = new Button(context);
		button.setVisibility(View.GONE);
		DisplayMetrics mDM = context.getResources().getDisplayMetrics();
		float dipRatio = mDM.density;
		// 145 dp is each button's base width, e.g. 290 px at density 2; with weight 1 any leftover
		// bar width is then split equally among the visible buttons.
		int buttonW = (int)(145 * dipRatio + 0.5f);
		LinearLayout.LayoutParams buttonLayoutParams =  new LinearLayout.LayoutParams(buttonW, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.weight = 1;
		button.setLayoutParams(buttonLayoutParams);

		return button;
	}

	private LinearLayout makeBottomBarLayout(Context context) {
		LinearLayout bottomBarLayout = new LinearLayout(context);
		bottomBarLayout.setBackgroundColor(Color.parseColor("#c6c3c6"));
		bottomBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomBarLayout.setGravity(Gravity.CENTER);
		bottomBarLayout.setVisibility(View.GONE);

		DisplayMetrics mDM = context.getResources().getDisplayMetrics();
		float dipRatio = mDM.density;
		// The bottom padding is zero so the buttons sit flush with the dialog's lower edge.
		bottomBarLayout.setPadding((int)(dipRatio * 4.67 + 0.5), (int)(dipRatio * 3.33 + 0.5), (int)(dipRatio * 4.67 + 0.5), 0);

		mPositiveButton = makeButton(context);
		mNeutralButton = makeButton(context);
		mNegativeButton = makeButton(context);

		bottomBarLayout.addView(mPositiveButton);
		bottomBarLayout.addView(mNeutralButton);
		bottomBarLayout.addView(mNegativeButton);

		return bottomBarLayout;
	}

	// Forwards a button click to the dialog listener together with the button id.
	private class WrappedOnClickListener implements View.OnClickListener {

		private DialogInterface.OnClickListener mListener;
		private int witch;

		private WrappedOnClickListener(int witch, DialogInterface.OnClickListener listener) {
			this.witch = witch;
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			// Passes the outer builder's dialog and the stored button constant; nothing in this
			// path dismisses the dialog, so the listener must do that if needed.
			mListener.onClick(mDialog, witch);
		}
	}

}
