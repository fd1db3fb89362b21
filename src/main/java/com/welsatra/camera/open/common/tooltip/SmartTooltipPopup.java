/*
 * Shows a tooltip bubble in a PopupWindow next to an anchor view. The inflated layout and how it
 * is arranged depend on the picker side and on the screen rotation. The constructor records the
 * rotation on the chosen SmartPickerType constant and then calls init, which inflates and styles
 * the content once. show fills in the text and icon, measures the content, asks the picker
 * constant for x and y, sizes the background pieces and displays the window, then moves it
 * horizontally again after layout. The rotation is stored on the enum constant itself, so it is
 * shared by every popup built with that constant, and the last constructor to run sets it.
 */
package com.welsatra.camera.open.common.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.RotatableFrameLayoutEx;

import jp.naver.android.commons.lang.LogObject;

@SuppressLint("RtlHardcoded")
public class SmartTooltipPopup implements HidablePopup {
	static final LogObject LOG = new LogObject("njapp");

	/**
	 * Created and filled once in init; show, updateXPopupLocation and hide all act on this same
	 * window.
	 */
	PopupWindow popup;
	
	/**
	 * Background container whose size show sets from the measured content, with width and height
	 * swapped for 90 and 270 degree rotations.
	 */
	View tooltipBg;
	View tooltipBody;
	ImageButton closeBtn;
	ImageView iconImageView;
	TextView tooltipTextView;

	/**
	 * Horizontal inset passed to the picker's x clamp; init runs before this is assigned, which
	 * works because init does not read it.
	 */
	final int minLeftRightMargin;
	/**
	 * Gap in pixels passed to getYPopupLocation; BOTTOM and NONE subtract it so the bubble sits
	 * that far above the anchor, while TOP and RIGHT ignore it.
	 */
	private int yOffset;
	
	private SmartPickerType pickerType;
	private OrientationType orientationType;

	private Context context;
	/**
	 * View passed to showAtLocation; its width also bounds the x clamp in the pickers.
	 */
	private View parent;

	public SmartTooltipPopup(Context context, View parent, SmartTooltipPopup.SmartPickerType pickerType, int orientation) {
		this.context = context;
		this.pickerType = pickerType;
		this.orientationType = OrientationType.getOrientationTypeFromOrientation(orientation);
		// Must happen before init, because getLayoutResId and adjustOrientation read this
		// orientation to choose and arrange the layout.
		this.pickerType.setOrientationType(orientationType);
		
		// Instance field initializers, such as the two click listeners below, have already run at
		// this point, so init attaches non-null listeners.
		init(context);
		Resources resources = context.getResources();
		this.minLeftRightMargin = resources.getDimensionPixelSize(R.dimen.camera_tooltip_min_left_right_margin);
		this.yOffset = resources.getDimensionPixelSize(R.dimen.camera_smart_tooltip_y_offset);
		this.parent = parent;
	}

	/**
	 * Optional; with no listener set, a tap on the body does nothing.
	 */
	OnClickBodyListener onClickBodyListener;
	
	public void setOnClickBodyListener(OnClickBodyListener onClickBodyListener) {
		this.onClickBodyListener = onClickBodyListener;
	}

	/**
	 * Starts from the anchor's window position, or from grandParentLocation when anchor is null,
	 * in which case grandParentLocation must be non-null. A positive yPosForTooltip replaces the
	 * starting y, while zero or a negative value keeps it. An iconResId equal to
	 * TooltipConst.EMPTY_ICON_ID hides the icon.
	 */
	public void show(View anchor, int yPosForTooltip, int iconResId, int tooltipGuideMsgResId, final Point grandParentLocation) {
		
		final int startAnchorLocation[] = new int[2];
		if (anchor == null) {
			startAnchorLocation[0] = grandParentLocation.x;
			startAnchorLocation[1] = grandParentLocation.y;
		} else {
			anchor.getLocationInWindow(startAnchorLocation);
		}
		
		final View contentView = this.popup.getContentView();
		tooltipTextView.setText(tooltipGuideMsgResId);
		
		// Without an icon, the text gets its own max width and left margin from resources instead
		// of the icon being shown.
		if (iconResId == TooltipConst.EMPTY_ICON_ID) {
			iconImageView.setVisibility(View.GONE);
			tooltipTextView.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.camera_smart_tooltip_max_text_width_if_no_icon));
			MarginLayoutParams tooltipTextFlImgViewParams = (MarginLayoutParams) tooltipTextView.getLayoutParams();
			tooltipTextFlImgViewParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.camera_smart_tooltip_text_left_margin_if_no_icon);
		} else {
			iconImageView.setImageResource(iconResId);
			ResType.IMAGE.apply(iconImageView, StyleGuide.FG02_01);
		}
		
		
		// Only BOTTOM changes the text view here; the other pickers keep the default no-op.
		pickerType.adjustTextView(tooltipTextView);
		
		// An unspecified measure fills getMeasuredWidth and getMeasuredHeight before the window
		// exists. The position math and the background sizing below depend on these values.
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		if (yPosForTooltip > 0) {
			startAnchorLocation[1] = yPosForTooltip;
		}
		
		show( anchor, startAnchorLocation, contentView);
	}
	
	/**
	 * When anchor is null its size counts as zero, so the pickers treat the start point as a
	 * zero-size anchor.
	 */
	private void show(final View anchor, final int[] startAnchorLocation, final View contentView) {
		final int popupWidth = contentView.getMeasuredWidth();
		final int popupHeight = contentView.getMeasuredHeight();
		LOG.info(String.format("show popupWidth (%d) * popupHeight (%d) ", popupWidth, popupHeight));
		
		int anchorWidth = 0;
		int anchorHeight = 0;
		if (anchor != null) {
			anchorWidth = anchor.getWidth();
			anchorHeight = anchor.getHeight();
		}
		
		final int xPopupLocation = pickerType.getXPopupLocation(context, anchorWidth, startAnchorLocation[0], popupWidth, minLeftRightMargin, parent, this.closeBtn);
		int yPopupLocation = pickerType.getYPopupLocation(context, anchorHeight, startAnchorLocation[1], popupHeight, yOffset);
		
		// Under a 90 or 270 degree rotation the background's sides are swapped against the
		// measured content.
		if (orientationType.kindOf90) {
			tooltipBg.getLayoutParams().width = popupHeight;
			tooltipBg.getLayoutParams().height = popupWidth;
		} else {
			tooltipBg.getLayoutParams().width = popupWidth;
			tooltipBg.getLayoutParams().height = popupHeight;
		}
		
		// Must run after x is known, since the arrow piece is placed relative to xPopupLocation.
		pickerType.adjustLayout(context, this.popup, startAnchorLocation[0], xPopupLocation, popupWidth, anchorWidth);
		
		try {
			LOG.info( String.format("showAtLocation (xPopupLocation, yPopupLocation) = ( %d, %d) ", xPopupLocation, yPopupLocation));
			popup.showAtLocation(parent, Gravity.NO_GRAVITY, xPopupLocation, yPopupLocation);
			// Posted so it runs after the window has been laid out; it recomputes x from the
			// anchor's current position and keeps the current on-screen y.
			contentView.post(new Runnable() {
				
				@Override
				public void run() {
					updateXPopupLocation(anchor, 0);
				}
			});
		} catch (Exception e) {
			LOG.warn(e);
		}
	}

	/**
	 * Recomputes x from the anchor's current window position plus offset and moves the shown
	 * window there. It keeps the window's present screen y and size, since -1 leaves width and
	 * height unchanged. Does nothing for a null anchor.
	 */
	public void updateXPopupLocation(View anchor, int offset) {
		if (anchor == null) {
			return;
		}
		int[] anchorLocation = new int[2];
		anchor.getLocationInWindow(anchorLocation);
		
		View contentView = popup.getContentView();
		final int popupWidth = contentView.getMeasuredWidth();
		
		final int startX = anchorLocation[0];
		int ancorWidth = anchor.getWidth();
		int xPopupLocation = pickerType.getXPopupLocation(context, ancorWidth, startX, popupWidth, minLeftRightMargin, parent, this.closeBtn) + offset;
		
		// RIGHT sets x to anchorWidth - popupWidth, so a popup wider than its anchor gives a
		// negative x. For example, an anchor of 300 and a popup of 400 give -100, and the tooltip
		// is hidden instead of moved.
		if (SmartPickerType.RIGHT.equals(pickerType)) {
			if (xPopupLocation < 0) {
				hide();
				return;
			}
		}
		
		// Reuses the array to read the window's own screen position, so only x changes in the
		// update.
		contentView.getLocationOnScreen(anchorLocation);
		
		this.popup.update(xPopupLocation, anchorLocation[1], -1, -1);
	}
	
	@Override
	public boolean isShowing() {
		return this.popup.isShowing();
	}
	@Override
	public void hide() {
		// Only a showing window is dismissed; a failure to dismiss is logged and swallowed.
		if (!isShowing()) {
			return;
		}
		try {
			this.popup.dismiss();
		} catch (Exception e) {
			LOG.warn(e);
		}
	}

	/**
	 * Placement strategy per side. Each constant chooses the layout, computes x and y in window
	 * coordinates, and adjusts the background pieces and the close button for the recorded
	 * rotation.
	 */
	public enum SmartPickerType {
		
		TOP {
			@Override
			int getLayoutResId() {
				return R.layout.smart_tooltip_popup;
			}
			
			@Override
			public int getYPopupLocation(Context context, int anchorHeight, int anchorY, int popupHeight, int yPositionForTooltip) {
				// Places the popup directly under the anchor; popupHeight and the y offset are not
				// used.
				return anchorHeight + anchorY;
			}
			
			@Override
			public int getXPopupLocation(final Context context, int anchorWidth, int startAnchorX, int popupWidth, final int minLeftRightMargin, View parent, View closeBtn) {
				// Centers the popup on the anchor, then clamps it into [minLeftRightMargin, max];
				// if max is below the margin, the result is max. Example: an anchor at x 100 with
				// width 80 and a popup of 200 give 40; with a parent of 1080 and a margin of 16,
				// max is 864, so 40 stays. When the centered x lies past max, the close button's
				// gravity is cleared.
				int xPopupLocation = startAnchorX + anchorWidth/2 - popupWidth / 2;
				int max = parent.getWidth()-popupWidth - minLeftRightMargin;
				if (xPopupLocation > max) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
					layoutParams.gravity = Gravity.NO_GRAVITY;
				}
				return Math.min(Math.max(minLeftRightMargin, xPopupLocation), max);
			}
			
			@Override
			public void adjustLayout(Context context, PopupWindow popup, int startX, int xPopupLocation, int popupWidth, int anchorWidth) {
				View contentView = popup.getContentView();
				View bgLeft = contentView.findViewById(R.id.tooltip_bg_left_top);
				View bgCenter = contentView.findViewById(R.id.tooltip_bg_center);
				
				Resources resources = context.getResources();
				int minLeft = resources.getDimensionPixelSize(R.dimen.camera_tooltip_min_left_bg);
				int minRightCenter = resources.getDimensionPixelSize(R.dimen.camera_tooltip_min_right_bg);
				
				// Window x of the center piece's left edge when that piece is centered on the
				// anchor. It is then made relative to the popup and clamped between minLeft and
				// popupWidth - minRightCenter.
				int centerAnchor = startX + anchorWidth / 2 - bgCenter.getLayoutParams().width / 2;
				int bgLeftAnchor = centerAnchor - xPopupLocation;
				int bgLeftWidth = Math.min(Math.max( minLeft, bgLeftAnchor), popupWidth - minRightCenter);
		
				// TOP gives the left_top piece whatever remains after the offset and the center
				// piece, the mirror of BOTTOM. Example: popup 400, center 40, startX 500,
				// anchorWidth 80, x 300 give centerAnchor 520 and offset 220 (if it is within the
				// clamp), so the left width is 400-220-40 = 140.
				bgLeft.getLayoutParams().width = popupWidth - bgLeftWidth - bgCenter.getLayoutParams().width ;
			}

			@Override
			public void adjustOrientation(Context context, View contentView) {
				RotatableFrameLayoutEx rotatableLayout = (RotatableFrameLayoutEx) contentView.findViewById(R.id.smart_tooltip_rotatable_bg);
				// TOP always turns the background 180 degrees, whatever orientation is recorded,
				// and moves the close button and the body down by the picker margin.
				rotatableLayout.setOrientation(OrientationType.ORIENTATION_180.orientation, false);
				
				View closeBtnLayout = contentView.findViewById(R.id.close_tooltip_btn);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtnLayout.getLayoutParams();
				layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.camera_tooltip_picker_margin);
				
				View body = contentView.findViewById(R.id.tooltip_body);
				FrameLayout.LayoutParams bodyLayoutParams = (FrameLayout.LayoutParams) body.getLayoutParams();
				bodyLayoutParams.topMargin = layoutParams.topMargin;
			}
		},
		BOTTOM {
			@Override
			int getLayoutResId() {
				// Under 90 or 270 degrees BOTTOM switches to the right-hand layout; RIGHT does the
				// opposite.
				return super.orientationType.kindOf90 ? R.layout.smart_tooltip_popup_right : R.layout.smart_tooltip_popup;
			}
			
			@Override
			public int getYPopupLocation(Context context, int anchorHeight, int anchorY, int popupHeight, int yPositionForTooltip) {
				// Puts the popup's bottom edge yPositionForTooltip pixels above the anchor's top.
				return anchorY - popupHeight - yPositionForTooltip;
			}
			
			@Override
			public int getXPopupLocation(Context context, int anchorWidth, int startAnchorX, int popupWidth, final int minLeftRightMargin, View parent, View closeBtn) {
				int xPopupLocation = startAnchorX + anchorWidth/2 - popupWidth / 2;
				int max = parent.getWidth()-popupWidth - minLeftRightMargin;
				if (xPopupLocation > max) {
					// The close button gravity is cleared only when the layout is not rotated by
					// 90 or 270 degrees.
					if (!orientationType.kindOf90) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
						layoutParams.gravity = Gravity.NO_GRAVITY;
					}
				}
				return Math.min(Math.max(minLeftRightMargin, xPopupLocation), max);
			}
			
			@Override
			public void adjustLayout(Context context, PopupWindow popup, int startX, int xPopupLocation, int popupWidth, int anchorWidth) {
				// Rotated layouts keep their inflated background widths.
				if (super.orientationType.kindOf90) {
					return;
				}
				
				View contentView = popup.getContentView();
				View bgLeft = contentView.findViewById(R.id.tooltip_bg_left_top);
				View bgCenter = contentView.findViewById(R.id.tooltip_bg_center);

				
				Resources resources = context.getResources();
				int minLeft = resources.getDimensionPixelSize(R.dimen.camera_tooltip_min_left_bg);
				int minRightCenter = resources.getDimensionPixelSize(R.dimen.camera_tooltip_min_right_bg);
				
				int centerAnchor = startX + anchorWidth / 2 - bgCenter.getLayoutParams().width / 2;
				int bgLeftAnchor = centerAnchor - xPopupLocation;
				int bgLeftWidth = Math.min(Math.max( minLeft, bgLeftAnchor), popupWidth - minRightCenter);
				
				// Unlike TOP, the left piece's width is the clamped offset itself; with the
				// numbers from TOP, it becomes 220.
				bgLeft.getLayoutParams().width = bgLeftWidth;
			}

			@Override
			public void adjustOrientation(Context context, View contentView) {
				SmartPickerType.adjustOrientation(super.orientationType, contentView);
			}
			
			@Override
			public void adjustTextView(TextView tooltipTextView) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tooltipTextView.getLayoutParams();
				// Adds 20dp below the text, for this side only.
				layoutParams.bottomMargin = GraphicUtils.dipsToPixels(20);
			}
		},
		RIGHT {
			@Override
			int getLayoutResId() {
				return super.orientationType.kindOf90 ? R.layout.smart_tooltip_popup : R.layout.smart_tooltip_popup_right;
			}
			
			@Override
			public void adjustLayout(Context context, PopupWindow popupWindow, int startX, int xPopupLocation, int popupWidth, int anchorWidth) {
				if(!super.orientationType.kindOf90) {
					return;
				}
				
				View contentView = popupWindow.getContentView();
				View bgLeftTop = contentView.findViewById(R.id.tooltip_bg_left_top);
				// Under 90 or 270 degrees, both end pieces share the space equally through weight
				// 1.
				bgLeftTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				View bgRightBottom= contentView.findViewById(R.id.tooltip_bg_right_bottom);
				bgRightBottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}

			@Override
			public int getXPopupLocation(Context context, int anchorWidth, int startAnchorX, int popupWidth, int minLeftRightMargin, View parent, View closeBtn) {
				// Ignores the anchor's start x: the popup's right edge lands at anchorWidth
				// measured from the window origin.
				return anchorWidth - popupWidth;
			}

			@Override
			public int getYPopupLocation(Context context, int anchorHeight, int anchorY, int popupHeight, int yPositionForTooltip) {
				// Centers the popup on the anchor height measured from y 0, ignoring anchorY and
				// the offset.
				return anchorHeight/2 - popupHeight/2;
			}

			@Override
			public void adjustOrientation(Context context, View contentView) {
				// 세로 레이아웃에서 알림창 띄울때 close 버튼 위치 재조정 
				if (!super.orientationType.kindOf90) {
					// When not rotated by 90 or 270, only the close button moves to the left.
					View closeBtnLayout = contentView.findViewById(R.id.close_tooltip_btn);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtnLayout.getLayoutParams();
					layoutParams.gravity = Gravity.LEFT;
					return;
				}
				
				RotatableFrameLayoutEx rotatableLayout = (RotatableFrameLayoutEx) contentView.findViewById(R.id.smart_tooltip_rotatable_layout);
				 
				RotatableFrameLayoutEx bgLayout = (RotatableFrameLayoutEx) contentView.findViewById(R.id.smart_tooltip_rotatable_bg);
				
				rotatableLayout.setOrientation(super.orientationType.orientation, false);
				
				View closeBtnLayout = contentView.findViewById(R.id.close_tooltip_btn);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtnLayout.getLayoutParams();
				
				// At 90 degrees only the gravity is reset. At 270 the close button also moves to
				// the bottom right, the background turns 180 degrees and the text gets its own
				// margins.
				if (!OrientationType.ORIENTATION_270.equals(super.orientationType)) {
					// 270 도가 아니면 닫기 버튼 기본 위치
					layoutParams.gravity = Gravity.NO_GRAVITY;
					return;
				}

				Resources resources = context.getResources();
				layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.camera_tooltip_min_left_right_margin);
				layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				
				bgLayout.setOrientation(OrientationType.ORIENTATION_180.orientation, false);
				
				View tooltipTextView = contentView.findViewById(R.id.tooltip_tv);
				View iconImageView = contentView.findViewById(R.id.tooltip_icon_iv);
				
				MarginLayoutParams tooltipTextViewLayoutParams = (MarginLayoutParams) tooltipTextView.getLayoutParams();
				tooltipTextViewLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.camera_smart_tooltip_bottom_margin_right_270);
				tooltipTextViewLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.camera_smart_tooltip_top_margin_right_270);
				
				// Keeps the icon a fixed distance higher than the text's new top margin.
				int iconTopMargin = tooltipTextViewLayoutParams.topMargin - resources.getDimensionPixelSize(R.dimen.camera_smart_tooltip_top_margin_right_270_diff_for_iv);
				((MarginLayoutParams) iconImageView.getLayoutParams()).topMargin = iconTopMargin;
			}
		},
		NONE {
			@Override
			public void adjustLayout(Context context, PopupWindow popup, int startX, int xPopupLocation, int popupWidth, int anchorWidth) {
				
				// NONE has no arrow, so the center piece is hidden. Rotated layouts show one full
				// bubble drawable on left_top, while the others split the width between the two
				// end pieces.
				if (super.orientationType.kindOf90) {
					View contentView = popup.getContentView();
					contentView.findViewById(R.id.tooltip_bg_center).setVisibility(View.GONE);
					contentView.findViewById(R.id.tooltip_bg_right_bottom).setVisibility(View.GONE);
					View bgLeft = contentView.findViewById(R.id.tooltip_bg_left_top);
					bgLeft.setBackgroundResource(R.drawable.smarttooltip_bg);
					SkinStyleHelper.updateTooltipBG(bgLeft);
					return;
				}

				View contentView = popup.getContentView();
				contentView.findViewById(R.id.tooltip_bg_center).setVisibility(View.GONE);
				
				View bgLeftTop = contentView.findViewById(R.id.tooltip_bg_left_top);
				bgLeftTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				
				View bgRightBottom= contentView.findViewById(R.id.tooltip_bg_right_bottom);
				bgRightBottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}

			@Override
			public int getXPopupLocation(Context context, int anchorWidth, int startAnchorX, int popupWidth, int minLeftRightMargin, View parent, View closeBtn) {
				int xPopupLocation = startAnchorX + anchorWidth/2 - popupWidth / 2;
				int max = parent.getWidth()-popupWidth - minLeftRightMargin;
				if (xPopupLocation > max) {
					if (!orientationType.kindOf90) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
						layoutParams.gravity = Gravity.NO_GRAVITY;
					}
				}
				return Math.min(Math.max(minLeftRightMargin, xPopupLocation), max);
			}
			
			@Override
			int getLayoutResId() {
				return super.orientationType.kindOf90 ? R.layout.smart_tooltip_popup_right : R.layout.smart_tooltip_popup;
			}
			
			@Override
			public int getYPopupLocation(Context context, int anchorHeight, int anchorY, int popupHeight, int yPositionForTooltip) {
				// A positive anchorY places the popup above that y, as BOTTOM does; otherwise the
				// popup is centered on the anchor height from y 0.
				if (anchorY > 0) {
					return anchorY - popupHeight - yPositionForTooltip;
				}
				return anchorHeight/2 - popupHeight/2;
			}

			@Override
			public void adjustOrientation(Context context, View contentView) {
				SmartPickerType.adjustOrientation(super.orientationType, contentView);
			}
		}
		;
		
		/**
		 * Set by each SmartTooltipPopup constructor; because it lives on the enum constant, all
		 * popups using that constant share it.
		 */
		OrientationType orientationType = OrientationType.ORIENTATION_0;
		
		/**
		 * Rotation handling shared by BOTTOM and NONE; it does nothing at 0 and 180. At 90 the
		 * background turns 180 degrees and the icon's left margin grows by the text's right
		 * margin. Because of the +=, it must run only once per inflated view, which init ensures.
		 */
		static void adjustOrientation(final OrientationType type, View contentView) {
			if(!type.kindOf90) {
				return;
			}
			
			RotatableFrameLayoutEx rotatableLayout = (RotatableFrameLayoutEx) contentView.findViewById(R.id.smart_tooltip_rotatable_layout);
			RotatableFrameLayoutEx bgLayout = (RotatableFrameLayoutEx) contentView.findViewById(R.id.smart_tooltip_rotatable_bg);
			
			rotatableLayout.setOrientation(type.orientation, false);
			
			View closeBtnLayout = contentView.findViewById(R.id.close_tooltip_btn);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeBtnLayout.getLayoutParams();
			
			if (OrientationType.ORIENTATION_270.equals(type)) {
				 layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			} else {
				 layoutParams.gravity = Gravity.NO_GRAVITY;
				 bgLayout.setOrientation(OrientationType.ORIENTATION_180.orientation, false);
				 View iconImgVIew = contentView.findViewById(R.id.tooltip_icon_iv);
				 View tooltipTextView = contentView.findViewById(R.id.tooltip_tv);
				 MarginLayoutParams iconImageViewLayoutParams = (MarginLayoutParams) iconImgVIew.getLayoutParams();
				 MarginLayoutParams tooltipTextViewLayoutParams = (MarginLayoutParams) tooltipTextView.getLayoutParams();
				 iconImageViewLayoutParams.leftMargin += tooltipTextViewLayoutParams.rightMargin;
			}
		}
		
		public void setOrientationType(OrientationType orientationType) {
			this.orientationType = orientationType;
		}

		public abstract void adjustOrientation(Context context, View contentView);
		/**
		 * Default no-op; only BOTTOM overrides it.
		 */
		public void adjustTextView(TextView tooltipTextView) {};
		public abstract int getXPopupLocation(Context context, int anchorWidth, int startAnchorX, int popupWidth, int minLeftRightMargin,View parent, View closeBtn);
		public abstract int getYPopupLocation(Context context, int anchorHeight, int anchorY, int popupHeight, int yPositionForTooltip);
		abstract int getLayoutResId();
		public abstract void adjustLayout(Context context, PopupWindow popupWindow, int startX, int xPopupLocation, int popupWidth, int anchorWidth);
	}
	
	public enum OrientationType {
		ORIENTATION_0(0, false),
		ORIENTATION_90(90, true),
		ORIENTATION_180(180, false),
		ORIENTATION_270(270, true);

		int orientation;
		/**
		 * True for 90 and 270, the rotations that swap background sides and select alternate
		 * layouts.
		 */
		boolean kindOf90;

		OrientationType(int orientation, boolean kindOf90) {
			this.orientation = orientation;
			this.kindOf90 = kindOf90;
		}

		/**
		 * Normalizes the raw orientation and returns the constant with that exact degree value, or
		 * ORIENTATION_0 when none matches.
		 */
		public static OrientationType getOrientationTypeFromOrientation(int orientation) {
			int normalizedOrientation = OrientationUtil.getNormalizedOrientation(orientation);
			for (OrientationType type : values()) {
				if (type.orientation == normalizedOrientation) {
					return type;
				}
			}
			return ORIENTATION_0;
		}
	}
	
	/**
	 * Builds the window once. It picks and inflates the layout, applies the rotation changes
	 * before looking up child views, wires the close and body clicks, styles the close button and
	 * the background pieces, and sizes the window to wrap its content.
	 */
	private void init(Context context) {
		PopupWindow popup = new PopupWindow(context);
		popup.setBackgroundDrawable(null);
		
		int layoutId = pickerType.getLayoutResId();
		
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		
		this.pickerType.adjustOrientation(context, view);
		
		closeBtn = (ImageButton) view.findViewById(R.id.close_tooltip_btn);
		closeBtn.setOnClickListener(onClickListenerForCloseBtn);
		
		tooltipTextView = (TextView) view.findViewById(R.id.tooltip_tv);
		iconImageView = (ImageView) view.findViewById(R.id.tooltip_icon_iv);
		tooltipBody = view.findViewById(R.id.tooltip_body);
		tooltipBody.setOnClickListener(onClickListenerForBody);
		tooltipBg = view.findViewById(R.id.tooltip_bg);
		ResType.IMAGE.apply(closeBtn, Option.DEFAULT, StyleGuide.FG02_01_100, StyleGuide.BG01_01);
		SkinStyleHelper.updateTooltipBG(view.findViewById(R.id.tooltip_bg_left_top));
		SkinStyleHelper.updateTooltipBG(view.findViewById(R.id.tooltip_bg_center));
		SkinStyleHelper.updateTooltipBG(view.findViewById(R.id.tooltip_bg_right_bottom));
		
		popup.setContentView(view);
		popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setAnimationStyle(R.style.tooltipAnimation);
		
		this.popup = popup;
	}
	
	
	interface OnClickBodyListener {
		void onClickBody();
	}
	
	/**
	 * The close button only hides the popup; the body listener is not called.
	 */
	OnClickListener onClickListenerForCloseBtn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hide();
		}
	};
	
	OnClickListener onClickListenerForBody = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (onClickBodyListener != null) {
				onClickBodyListener.onClickBody();
			}
		}
	};
	
	/**
	 * Covers touches on the body only; the close button is not included.
	 */
	public void setTouchInterceptor(OnTouchListener otl) {
		this.tooltipBody.setOnTouchListener(otl);
	}

	/**
	 * Returns anchorHeight minus anchorY; show does not use it, because show takes y from the
	 * picker.
	 */
	int getYPopupLocation(View anchor, int anchorHeight, int anchorY) {
		return anchorHeight-anchorY;
	}
}
