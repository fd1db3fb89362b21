/*
 * Shows one reusable tooltip PopupWindow over a parent view, created lazily on the first show.
 * show first clears leftover state, then fills the icon and text from a Param, measures the
 * content, centres it horizontally and places it above or below an anchor view, and schedules
 * fadeOut after the requested duration. reserveHide hides the tooltip after 100 ms unless a new
 * show clears the flag first, and preventHide turns reserveHide into a no-op. A back press hides
 * the tooltip when it is visible.
 */
package com.welsatra.camera.open.common.tooltip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

import jp.naver.android.commons.lang.LogObject;

public class SimpleTooltipCtrl implements BackPressable {

    static final int TOOLTIP_DURATION = 1000;
    static final LogObject LOG = new LogObject("Tooltip");
    PopupWindow popup;
    /**
     * Cleared by clear() on every show, so a show within 100 ms cancels a pending reserved hide.
     */
    boolean reserveHide = false;
    boolean inited = false;
    private View parent;
    private Context context;
    private ImageView icon;
    private TextView text;
    private Space space;
    /**
     * Copied from the Param on each show and reset by clear().
     */
    private boolean preventHide;

    public SimpleTooltipCtrl(Context context, View parent) {
        this.context = context;
        this.parent = parent;
    }

    enum LocationType {
        ABOVE_ON_VIEW, BELOW_OF_VIEW
    }

    public void reserveHide() {
        if (preventHide) {
            return;
        }

        reserveHide = true;
        // The delay gives a following show the chance to cancel the hide by resetting the flag.
        MainHandler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (reserveHide) {
                    hide();
                }
            }
        }, 100);
    }

    private void initIfNotInited() {
        if (inited) {
            return;
        }

        // Built only once. The content is inflated with no parent root and sized to wrap its
        // content.
        PopupWindow p = new PopupWindow(context);
        p.setBackgroundDrawable(null);

        View tooltip = LayoutInflater.from(context).inflate(R.layout.simple_tooltip, null);
        space = (Space) tooltip.findViewById(R.id.space);
        icon = (ImageView) tooltip.findViewById(R.id.tooltip_icon);
        text = (TextView) tooltip.findViewById(R.id.tooltip_text);
        p.setContentView(tooltip);
        p.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        popup = p;
        inited = true;
    }

    @Override
    public boolean onBackPressed() {
        // The popup is still null before the first show, so isShowing() would fail. This guard
        // returns false instead.
        if (!inited) {
            return false;
        }

        if (isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    public void show(Param param) {
        initIfNotInited();
        // Resets text colour, icon size, flags and the pending fadeOut so nothing from the
        // previous tooltip carries over.
        clear();

        this.preventHide = param.preventHide;

        int yPos = param.yPosition;
        int[] location = new int[2];
        // The fixed yPosition is used only when there is no anchor view. Otherwise the anchor's
        // top in window coordinates is used.
        if (param.position != null) {
            param.position.getLocationInWindow(location);
            yPos = location[1];
        }

        View contentView = popup.getContentView();

        popup.setOnDismissListener(param.onDismissListener);

        text.setText(param.text);

        icon.setSelected(param.iconSelected);
        // A drawable takes precedence over a resource id, and an icon id of 0 means no icon.
        if (param.iconDrawable != null) {
            // A size of 0 keeps the WRAP_CONTENT size that clear() restored.
            if (param.iconSize != 0) {
                icon.getLayoutParams().width = param.iconSize;
                icon.getLayoutParams().height = param.iconSize;
            }
            icon.setImageDrawable(param.iconDrawable);
            showIcon(true);
            icon.setVisibility(View.VISIBLE);
        } else {
            showIcon(param.icon != 0);
            if (param.icon != 0) {
                icon.setImageResource(param.icon);
            }
        }

        if (param.fillWidth) {
            text.setMaxWidth(DeviceUtils.getDisplayWidth());
        }

        // With no style guide, the text keeps the white colour that clear() set.
        if (param.styleGuide != null) {
            ResType.TEXT.apply(param.styleGuide, text);
            ResType.IMAGE.apply(param.styleGuide, Option.DEEPCOPY, icon);
        }

        // Measuring with no constraints gives the content's natural size, which the centring below
        // needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        // Centred horizontally: a parent 1080 wide and a tooltip 400 wide give x = 340.
        int xPos = parent.getWidth() / 2 - width / 2;

        if (param.center) {
            yPos = parent.getHeight() / 2 - height / 2;
        } else {
            LocationType locType = LocationType.BELOW_OF_VIEW;
            // An anchor in the lower half puts the tooltip above it. With a parent 1920 tall and
            // an anchor at 1500, y becomes 1500 minus the tooltip height minus the gap.
            if (yPos > parent.getHeight() / 2) {
                locType = LocationType.ABOVE_ON_VIEW;
            }

            // The gap is offsetInDp plus 8 dp, converted to pixels.
            int ARROW_HEIGHT = GraphicUtils.dipsToPixels(param.offsetInDp + 8.0F);
            // With no anchor, yPos stays at the given yPosition whichever side was chosen.
            if (param.position != null) {
                if (locType.equals(LocationType.ABOVE_ON_VIEW)) {
                    yPos -= height + ARROW_HEIGHT;
                } else {
                    yPos += param.position.getHeight() + ARROW_HEIGHT;
                }
            }

        }

        LOG.debug(String.format("show (x %d, y %d, showing %s)", xPos, yPos, isShowing()));

        try {
            if (isShowing()) {
                // Passing -1 for width and height keeps the current size while moving the popup.
                popup.update(xPos, yPos, -1, -1);
            } else {
                popup.setAnimationStyle(R.style.tooltipAnimation);
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
            }

            // fadeOut is rescheduled on every show, after duration milliseconds. Any failure while
            // showing is swallowed, so the tooltip simply does not appear.
            parent.postDelayed(fadeOut, param.duration);
        } catch (Exception e) {
        }

    }

    /**
     * Without an icon, the spacer is shown and the text gets 7 dp of padding. With an icon, the
     * text padding is removed.
     */
    private void showIcon(boolean show) {
        if (!show) {
            icon.setVisibility(View.GONE);
            space.setVisibility(View.VISIBLE);

            int padding = GraphicUtils.dipsToPixels(7.0F);
            text.setPadding(padding, padding, padding, padding);
        } else {
            icon.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);

            text.setPadding(0, 0, 0, 0);
        }
    }

    private void clear() {
        preventHide = false;
        reserveHide = false;

        // Opaque white is the default text colour that a style guide may override.
        text.setTextColor(0xffffffff);
        icon.setImageDrawable(null);
        icon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        icon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        parent.removeCallbacks(fadeOut);
    }

    /**
     * A single shared instance, so that clear() can cancel the pending post with removeCallbacks.
     */
    Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void hide() {
        if (!inited) {
            return;
        }

        if (!isShowing()) {
            return;
        }

        try {
            // Setting the animation style before dismiss makes the exit use the tooltip animation.
            popup.setAnimationStyle(R.style.tooltipAnimation);
            this.popup.dismiss();
        } catch (Exception e) {
        }
    }

    public static class Param extends BaseParam {
        public final Drawable iconDrawable;
        public boolean iconSelected;
        public final int iconSize;
        public float offsetInDp;
        public View position;
        public int yPosition;
        public boolean center;
        public boolean fillWidth;
        public boolean preventHide;
        public int duration;

        public PopupWindow.OnDismissListener onDismissListener;

        /**
         * Copies every builder field, with iconDrawable and iconSize fixed for the Param's
         * lifetime.
         */
        private Param(Builder builder) {
            icon = builder.icon;
            text = builder.text;
            position = builder.position;
            offsetInDp = builder.offsetInDp;
            iconDrawable = builder.iconDrawable;
            iconSelected = builder.iconSelected;
            iconSize = builder.iconSize;
            center = builder.center;
            styleGuide = builder.styleGuide;
            this.onDismissListener = builder.onDismissListener;
            this.yPosition = builder.yPosition;
            this.fillWidth = builder.fillWidth;
            this.duration = builder.duration;
            this.preventHide = builder.preventHide;
        }

        /**
         * Defaults: text R.string.btn_text, duration 2000 ms, no icon, no anchor and no style
         * guide.
         */
        public static final class Builder {
            private int icon;
            private int text = R.string.btn_text;
            private View position;
            private float offsetInDp;
            private Drawable iconDrawable;
            private boolean iconSelected;
            private int iconSize;
            private boolean center;
            private StyleGuide styleGuide;
            public PopupWindow.OnDismissListener onDismissListener;
            public int yPosition;
            private boolean fillWidth;
            private int duration = 2000;
            private boolean preventHide;

            public Builder() {
            }

            /**
             * Copies only icon, text and style guide. Any other builder settings are left
             * unchanged.
             */
            public Builder baseParam(BaseParam param) {
                icon = param.icon;
                text = param.text;
                styleGuide = param.styleGuide;
                return this;
            }

            public Builder icon(int val) {
                icon = val;
                return this;
            }

            public Builder text(int val) {
                text = val;
                return this;
            }

            public Builder offsetInDp(float val) {
                offsetInDp = val;
                return this;
            }

            public Builder position(View val) {
                position = val;
                return this;
            }

            public Param build() {
                return new Param(this);
            }

            public Builder iconDrawable(Drawable val) {
                iconDrawable = val;
                return this;
            }

            public Builder iconSeleted(boolean val) {
                iconSelected = val;
                return this;
            }

            public Builder iconSize(int val) {
                iconSize = val;
                return this;
            }

            public Builder center(boolean val) {
                center = val;
                return this;
            }

            public Builder fillWidth(boolean val) {
                fillWidth = val;
                return this;
            }

            public Builder duration(int val) {
                duration = val;
                return this;
            }

            public Builder yPosition(int val) {
                yPosition = val;
                return this;
            }

            public Builder preventHide(boolean val) {
                preventHide = val;
                return this;
            }

            public Builder onDismissListener(PopupWindow.OnDismissListener onDismissListener) {
                this.onDismissListener = onDismissListener;
                return this;
            }

        }
    }

    /**
     * Icon and text are resource ids. The two-argument constructor supplies StyleGuide.CM02_01,
     * while the no-argument one leaves everything zero or null.
     */
    public static class BaseParam {

        public int icon;
        public int text;
        public StyleGuide styleGuide;
        public BaseParam() {

        }

        public BaseParam(int icon, int text) {
            this(icon, text, StyleGuide.CM02_01);
        }

        public BaseParam(int icon, int text, StyleGuide styleGuide) {
            this.icon = icon;
            this.text = text;
            this.styleGuide = styleGuide;
        }
    }
}
