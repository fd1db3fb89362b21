/*
 * Builds and places a single tooltip popup window for one fixed orientation. The constructor
 * inflates a portrait or rotated layout. show then fills in the text and icon, lets the PickerType
 * restyle the arrow pieces and padding, and measures the content. Next it computes an x centred on
 * the anchor and clamped to the parent, takes y from the PickerType, sizes the background pieces
 * so the arrow sits under the anchor, and posts an automatic fade-out. hide dismisses the window
 * and cancels that fade-out, while the close button also notifies its listener.
 */
package com.welsatra.camera.open.common.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.welsatra.common.android.utils.widget.RotatableFrameLayoutEx;

import jp.naver.android.commons.lang.LogObject;

public class TooltipPopup implements HidablePopup {

    static final LogObject LOG = new LogObject("njapp");

    private View parent;
    private Context context;
    PopupWindow popup;

    OnClickCloseBtnListener onClickCloseBtnListener;
    OrientationType orienationType;

    ImageButton closeBtn;
    View closeBtnSeparator;
    TextView tooltipTextView;
    ImageView iconImageView;
    View tooltipBody;
    View tooltipBg;
    View tooltipBgLeft;
    View tooltipBgCenter;
    View tooltipBgRight;

    final int pickerMargin;
    final int minLeftRightMargin;
    final int minLeftBg;
    final int minRightBg;
    int defaultTextMaxWidth;
    int bodyPaddingLeft;

    /**
     * The orientation is fixed here, since init inflates the layout that matches it. The field
     * initializers for onClickCloseListener and fadeOutRunnable run before this body, so init can
     * wire them up.
     */
    public TooltipPopup(Context context, View parent, int orientation) {
        this.context = context;
        orienationType = OrientationType.getOrientationTypeFromOrientation(orientation);
        // Must run before show, because it creates popup and every child view field; it does not
        // use the dimensions read below.
        init(context);

        Resources res = context.getResources();
        pickerMargin = res.getDimensionPixelSize(R.dimen.camera_tooltip_picker_margin);
        minLeftRightMargin = res.getDimensionPixelSize(R.dimen.camera_tooltip_min_left_right_margin);
        minLeftBg = res.getDimensionPixelSize(R.dimen.camera_tooltip_min_left_bg);
        minRightBg = res.getDimensionPixelSize(R.dimen.camera_tooltip_min_right_bg);
        this.parent = parent;
    }

    /**
     * True for TOP at 90 and for BOTTOM at 270. In those cases show adds pickerMargin to the
     * measured height and keeps that full height for the background.
     */
    boolean needToAdjustPickerMargin(PickerType type) {
        return (type.equals(PickerType.TOP) && orienationType.equals(TooltipPopup.OrientationType.ORIENTATION_90)) ||
                (type.equals(PickerType.BOTTOM) && orienationType.equals(TooltipPopup.OrientationType.ORIENTATION_270));
    }

    public void setOnClickCloseBtnListener(OnClickCloseBtnListener onClickCloseBtnListener) {
        this.onClickCloseBtnListener = onClickCloseBtnListener;
    }

    private void showCloseBtn(boolean showCloseBtn) {
        if (showCloseBtn) {
            closeBtnSeparator.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtnSeparator.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With a null anchor the position comes from point; otherwise it comes from the anchor's
     * location in its window, and point is ignored.
     */
    public void show(final View anchor, int iconResId, int stringResId, final PickerType type, boolean showCloseBtn, int duration, Point point) {
        int[] location = new int[2];

        if (anchor == null) {
            location[0] = point.x;
            location[1] = point.y;
        } else {
            anchor.getLocationInWindow(location);
        }

        View body = popup.getContentView();
        tooltipTextView.setText(stringResId);
        // Without an icon the text gets the wider max width from resources. With an icon it
        // returns to the width saved from the layout in init, so the other case's width is not
        // kept.
        if (iconResId == TooltipConst.EMPTY_ICON_ID) {
            iconImageView.setVisibility(View.GONE);
            tooltipTextView.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.camera_tooltip_max_text_width_if_no_icon));
        } else {
            iconImageView.setVisibility(View.VISIBLE);
            tooltipTextView.setMaxWidth(defaultTextMaxWidth);
            iconImageView.setImageResource(iconResId);
            ResType.IMAGE.apply(iconImageView, StyleGuide.FG02_01);
        }
        showCloseBtn(showCloseBtn);
        // Restores the left padding captured in init before updateView adds pickerMargin to it, so
        // repeated shows do not pile up margin; top, right and bottom padding are left as they
        // are.
        tooltipBody.setPadding(bodyPaddingLeft, tooltipBody.getPaddingTop(), tooltipBody.getPaddingRight(), tooltipBody.getPaddingBottom());
        type.updateView(context.getResources(), pickerMargin, tooltipBody, tooltipBgLeft, tooltipBgRight, tooltipBgCenter, orienationType);

        // Measured without constraints so that the measured size below is the content's natural
        // size, which the placement math needs.
        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        show(anchor, type, location, body, duration);
    }

    private void show(final View anchor, final PickerType type, int[] location, View body, int duration) {
        int popupWidth = body.getMeasuredWidth();
        int popupHeight = body.getMeasuredHeight();
        LOG.info(String.format("show popupWidth (%d) * popupHeight (%d) ", popupWidth, popupHeight));

        // In the rotated layouts the arrow's margin is added to the height only when
        // needToAdjustPickerMargin holds.
        if (orienationType.kindOf90)
            popupHeight += needToAdjustPickerMargin(type) ? pickerMargin : 0;

        // Point-based tooltips have a zero-size anchor, so the math below centres on the point
        // itself.
        int anchorWidth = 0;
        int anchorHeight = 0;
        if (anchor != null) {
            anchorWidth = anchor.getWidth();
            anchorHeight = anchor.getHeight();
        }

        int xPopupLocation = getXPopupLocation(anchorWidth, location, popupWidth);
        int yPopupLocation = type.getYPopupLocation(anchorHeight, location[1], popupHeight);

        if (orienationType.kindOf90) {
            // Trace with measured height h and margin m: TOP at 90 and BOTTOM at 270 give h+m (m
            // was already added above), TOP at 270 gives h-m+m = h, and the other rotated cases
            // give h-m. Width and height are swapped because the layout root is turned a quarter
            // turn.
            int bgHeight = popupHeight - (needToAdjustPickerMargin(type) ? 0 : pickerMargin) + (type.equals(PickerType.TOP) && orienationType.equals(TooltipPopup.OrientationType.ORIENTATION_270) ? pickerMargin : 0);
            tooltipBg.getLayoutParams().width = bgHeight;
            tooltipBg.getLayoutParams().height = popupWidth;

            // In the rotated layout the arrow is centred along the popup's width rather than
            // following the anchor.
            int bgLeftWidth = popupWidth / 2 - tooltipBgCenter.getLayoutParams().width / 2;
            tooltipBgLeft.getLayoutParams().width = bgLeftWidth;
        } else {
            tooltipBg.getLayoutParams().width = popupWidth;
            tooltipBg.getLayoutParams().height = popupHeight;
            tooltipBgLeft.getLayoutParams().height = popupHeight;

            // Puts the arrow piece's centre under the anchor's centre, measured from the popup's
            // left edge. Example: anchor x 100, width 60, centre piece 20 and popup x 30 give
            // 100+30-10-30 = 90. The clamps keep at least minLeftBg on the left and minRightBg on
            // the right.
            int bgLeftWidth = location[0] + anchorWidth / 2 - tooltipBgCenter.getLayoutParams().width / 2 - xPopupLocation;
            bgLeftWidth = Math.max(minLeftBg, bgLeftWidth);
            bgLeftWidth = Math.min(bgLeftWidth, popupWidth - minRightBg);
            tooltipBgLeft.getLayoutParams().width = bgLeftWidth;
            tooltipBgRight.getLayoutParams().height = popupHeight;
            tooltipBgCenter.getLayoutParams().height = popupHeight;
        }

        // A failure to show is logged and not rethrown, so the skin updates and the fade-out post
        // below still run.
        try {
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, xPopupLocation, yPopupLocation);
        } catch (Exception e) {
            LOG.warn(e);
        }

        ResType.IMAGE.apply(closeBtn, Option.DEFAULT, StyleGuide.FG02_01);

        SkinStyleHelper.updateTooltipBG(tooltipBgLeft);
        SkinStyleHelper.updateTooltipBG(tooltipBgCenter);
        SkinStyleHelper.updateTooltipBG(tooltipBgRight);

        // Hides automatically after duration milliseconds; hide removes this callback so it does
        // not stay pending after a manual hide.
        tooltipBody.postDelayed(fadeOutRunnable, duration);
    }

    /**
     * Centres the popup on the anchor's centre, then clamps it inside the parent with
     * minLeftRightMargin on each side. Example: x 100, anchor 60, popup 200, margin 16, parent
     * 1080 give 100+30-100 = 30, then max(16, 30) = 30, then min(30, 864) = 30. When the popup is
     * wider than the parent minus both margins, the min wins and x can fall below the margin.
     */
    private int getXPopupLocation(int anchorWidth, int[] location, int popupWidth) {
        int xPopupLocation = location[0] + anchorWidth / 2 - popupWidth / 2;
        xPopupLocation = Math.max(minLeftRightMargin, xPopupLocation);
        xPopupLocation = Math.min(xPopupLocation, parent.getWidth() - popupWidth - minLeftRightMargin);
        return xPopupLocation;
    }

    @Override
    public boolean isShowing() {
        return popup.isShowing();
    }

    @Override
    public void hide() {
        // Returns at once when not showing, so a second hide does nothing.
        if (!isShowing()) {
            return;
        }
        tooltipBody.removeCallbacks(fadeOutRunnable);
        // A failure to dismiss is logged rather than thrown.
        try {
            popup.dismiss();
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    /**
     * Close button path: hides first and then tells the listener, which TooltipCtrl uses to clear
     * the show flag. The automatic fade-out does not call the listener.
     */
    View.OnClickListener onClickCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hide();
            if (onClickCloseBtnListener != null)
                onClickCloseBtnListener.onClickCloseBtn();
        }
    };

    /**
     * Runs once the show duration has passed; it sets the tooltip animation style so the dismissal
     * uses it, and then hides.
     */
    Runnable fadeOutRunnable = new Runnable() {

        @Override
        public void run() {
            popup.setAnimationStyle(R.style.tooltipAnimation);
            hide();
        }
    };

    /**
     * Builds the window and caches its child views. For 90 and 270 the landscape layout is used,
     * and orienationType.init rotates its root. The text max width and the body's left padding are
     * read here from the inflated layout as the defaults that show restores.
     */
    private void init(Context context) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        View content = LayoutInflater.from(context).inflate(orienationType.kindOf90 ? R.layout.tooltip_popup_land : R.layout.tooltip_popup, null);
        orienationType.init(content);
        closeBtn = (ImageButton) content.findViewById(R.id.close_tooltip_btn);
        closeBtn.setOnClickListener(onClickCloseListener);
        closeBtnSeparator = content.findViewById(R.id.close_tooltip_btn_separator);
        tooltipTextView = (TextView) content.findViewById(R.id.tooltip_tv);
        defaultTextMaxWidth = tooltipTextView.getMaxWidth();
        iconImageView = (ImageView) content.findViewById(R.id.tooltip_icon_iv);
        tooltipBody = content.findViewById(R.id.tooltip_body);
        bodyPaddingLeft = tooltipBody.getPaddingLeft();

        tooltipBg = content.findViewById(R.id.tooltip_bg);
        tooltipBgLeft = content.findViewById(R.id.tooltip_bg_left);
        tooltipBgCenter = content.findViewById(R.id.tooltip_bg_center);
        tooltipBgRight = content.findViewById(R.id.tooltip_bg_right);

        popupWindow.setContentView(content);
        // The window wraps its content in both directions, so its size follows the measured body.
        popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.tooltipAnimation);
        popup = popupWindow;
    }

    /**
     * Which side the arrow sits on and where the popup goes vertically. Each constant restyles the
     * background pieces in updateView and computes y in getYPopupLocation.
     */
    public static enum PickerType {
        TOP {
            @Override
            public void updateView(Resources res, int pickerMargin, View tooltipBody, View tooltipBgLeft, View tooltipBgRight, View tooltipBgCenter, OrientationType orientationType) {
                // At 90, TOP keeps the pieces unflipped and only swaps the centre drawable.
                if (OrientationType.ORIENTATION_90.equals(orientationType)) {
                    tooltipBgCenter.setBackgroundResource(R.drawable.smarttooltip_bg_center01);
                    return;
                }

                // In every other orientation, including 0 and 180, the pieces are flipped and the
                // top padding is set to pickerMargin.
                reverseBg(pickerMargin, tooltipBody, tooltipBgLeft, tooltipBgRight, tooltipBgCenter, orientationType);
                // In this branch setPadding also zeroes top, right and bottom, which drops the top
                // padding reverseBg just set.
                if (OrientationType.ORIENTATION_270.equals(orientationType)) {
                    // Adds to the current left padding; this is safe only because show
                    // restores the layout's original left padding before each updateView.
                    tooltipBody.setPadding(tooltipBody.getPaddingLeft() + pickerMargin, 0, 0, 0);
                }
            }

            @Override
            public int getYPopupLocation(int anchorHeight, int yLocation, int popupHeight) {
                return yLocation + anchorHeight;
            }

        },
        BOTTOM {

            @Override
            public void updateView(Resources res, int pickerMargin, View tooltipBody, View tooltipBgLeft, View tooltipBgRight, View tooltipBgCenter, OrientationType orientationType) {
                // Only 90 changes anything; the other orientations keep the pieces as inflated.
                // Here setPadding replaces reverseBg's top padding with 0 and adds pickerMargin on
                // the left and right.
                if (OrientationType.ORIENTATION_90.equals(orientationType)) {
                    reverseBg(pickerMargin, tooltipBody, tooltipBgLeft, tooltipBgRight, tooltipBgCenter, orientationType);
                    tooltipBody.setPadding(tooltipBody.getPaddingLeft() + pickerMargin, 0, pickerMargin, 0);
                    return;
                }
            }

            @Override
            public int getYPopupLocation(int anchorHeight, int yLocation, int popupHeight) {
                return yLocation - popupHeight;
            }

        },
        NONE {

            @Override
            public void updateView(Resources res, int pickerMargin, View tooltipBody, View tooltipBgLeft, View tooltipBgRight, View tooltipBgCenter, OrientationType orientationType) {
                // No arrow: the centre piece is hidden, and the left and right pieces get equal
                // weight so they split the width.
                tooltipBgCenter.setVisibility(View.GONE);
                tooltipBgLeft.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                tooltipBgRight.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            }

            @Override
            public int getYPopupLocation(int anchorHeight, int yLocation, int popupHeight) {
                return yLocation + anchorHeight - popupHeight / 2;
            }

        };

        /**
         * A 180 degree rotation turns each piece upside down and also mirrors it left to right.
         * The left piece therefore takes the right drawable, and the right piece the left one, so
         * each edge shape stays on its own side.
         */
        void reverseBg(int pickerMargin, View tooltipBody, View tooltipBgLeft, View tooltipBgRight, View tooltipBgCenter, OrientationType orientationType) {
            updateTopPadding(pickerMargin, tooltipBody);
            tooltipBgCenter.setRotation(180);
            tooltipBgLeft.setRotation(180);
            tooltipBgLeft.setBackgroundResource(R.drawable.smarttooltip_bg_right);
            tooltipBgRight.setRotation(180);
            tooltipBgRight.setBackgroundResource(R.drawable.smarttooltip_bg_left);
        }

        /**
         * Sets the top padding, zeroes the bottom and keeps left and right.
         */
        private void updateTopPadding(int topPadding, View body) {
            body.setPadding(body.getPaddingLeft(), topPadding, body.getPaddingRight(), 0);
        }

        /**
         * The body's params must be MarginLayoutParams, or the cast throws; only the params object
         * is edited.
         */
        void updateTopMargin(int topMargin, View body) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) body.getLayoutParams();
            params.bottomMargin = 0;
            params.topMargin = topMargin;
        }

        public abstract void updateView(Resources res, int pickerMargin, View tooltipBody, View tooltipBgLeft, View tooltipBgRight, View tooltipBgCenter, OrientationType orientationType);

        public abstract int getYPopupLocation(int anchorHeight, int yLocation, int popupHeight);

    }

    /**
     * The four quarter turns; kindOf90 marks 90 and 270, where width and height swap and the
     * landscape layout is used.
     */
    public static enum OrientationType {
        ORIENTATION_0(0, false),
        ORIENTATION_90(90, true),
        ORIENTATION_180(180, false),
        ORIENTATION_270(270, true);

        int orientation;
        boolean kindOf90;

        private OrientationType(int orientation, boolean kindOf90) {
            this.orientation = orientation;
            this.kindOf90 = kindOf90;
        }

        /**
         * A value that matches none of the four after normalization falls back to ORIENTATION_0.
         */
        public static OrientationType getOrientationTypeFromOrientation(int orientation) {
            orientation = OrientationUtil.getNormalizedOrientation(orientation);
            for (OrientationType type : values()) {
                if (type.orientation == orientation)
                    return type;
            }
            return ORIENTATION_0;
        }

        /**
         * Portrait types leave the layout alone. Rotated types require the root to be a
         * RotatableFrameLayoutEx and set it to these degrees.
         */
        public void init(View content) {
            if (!kindOf90)
                return;
            RotatableFrameLayoutEx layout = (RotatableFrameLayoutEx) content;
            layout.setOrientation(orientation, false);
        }

    }

}
