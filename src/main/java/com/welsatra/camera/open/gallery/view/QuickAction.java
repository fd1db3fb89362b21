/*
 * A popup list of sort actions shown on the PopupWindows window. Each addActionItem records an
 * ActionItem and inflates one row into the track. The row's position indexes actionItems and is
 * passed to the listener with the item's SortType. Clicking a row clears every row's selection,
 * notifies the listener, selects that row and dismisses unless the item is sticky. show places the
 * popup centered under the anchor and sizes the rows' horizontal lines to the cached root width.
 * onDismiss forwards only dismissals that did not follow a non-sticky action.
 */
package com.welsatra.camera.open.gallery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.enums.SortType;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
    private View mRootView;
    private RelativeLayout quickLayout;
    private LayoutInflater mInflater;
    private ViewGroup mTrack;
    private ScrollView mScroller;
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    private List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private View container;
    /**
     * mChildPos counts action items and is the position given to listeners; mInsertPos counts
     * track children, separators included.
     */
    private int mChildPos;
    private int mInsertPos;

    /**
     * Set when a non-sticky action dismisses the popup; cleared at each show and read by
     * onDismiss.
     */
    private boolean mDidAction;
    private int mOrientation;
    /**
     * Taken from the first measurement in show and reused afterwards; 0 means not measured yet.
     */
    private int rootWidth = 0;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(Context context, int orientation) {
        super(context);

        mOrientation = orientation;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Always inflates the vertical popup layout, whatever the orientation. Calling
        // setRootViewId again replaces mTrack, and items added earlier stay in the old root.
        setRootViewId(R.layout.gallery_popup_vertical);

        mChildPos = 0;
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public void setRootViewId(int id) {
        mRootView = mInflater.inflate(id, null);
        mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
        mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quickLayout = (RelativeLayout) mRootView.findViewById(R.id.gallery_quickaction_layout);
        ResType.BG.apply(quickLayout, Option.DEFAULT, new StyleGuide[]{StyleGuide.BG01_01, StyleGuide.LINE01_01});

        setContentView(mRootView);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void addActionItem(ActionItem action) {

        // Added before the row is built, so getActionItem(pos) in the click handler finds this
        // item; pos matches the list index as long as items are only appended here.
        actionItems.add(action);

        String title = action.getTitle();
        Drawable icon = action.getIcon();

        container = mInflater.inflate(R.layout.gallery_action_item_vertical, null);

        final ImageView iv = (ImageView) container.findViewById(R.id.iv_icon);
        final AutoFitTextView text = (AutoFitTextView) container.findViewById(R.id.tv_title);
        final LinearLayout actionLayout = (LinearLayout) container.findViewById(R.id.action_layout);
        // Captured per row so the handler reports this row's position, not the counter's later
        // value.
        final int pos = mChildPos;
        final SortType actionId = action.getActionId();

        if (icon != null) {
            iv.setImageDrawable(icon);
        }
        else {
            iv.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        }
        else {
            text.setVisibility(View.GONE);
        }

        // The initial selection comes from the item; later changes are made only by clicks and
        // setUnselect.
        actionLayout.setSelected(action.isSelected());
        text.setSelected(action.isSelected());
        ResType.TEXT.apply(StyleGuide.SELECTABLE_FG, text);

        actionLayout.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears all rows first so only the clicked row ends up selected.
                    QuickAction.this.setUnselect();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                    }

                    text.setSelected(true);
                    actionLayout.setSelected(true);

                    // Sticky items keep the popup open. mDidAction is set before dismiss so
                    // onDismiss skips the dismiss listener.
                    if (!getActionItem(pos).isSticky()) {
                        mDidAction = true;
                        dismiss();
                    }
                }
            }
        );

        actionLayout.setFocusable(true);
        actionLayout.setClickable(true);

        // Separators go only between items in horizontal mode. They take track slots, so
        // mInsertPos passes them but mChildPos does not. Example with three items: track indices
        // are item 0, separator 1, item 2, separator 3, item 4, with positions 0, 1, 2.
        if (mOrientation == HORIZONTAL && mChildPos != 0) {
            View separator = mInflater.inflate(R.layout.gallery_horiz_separator, null);

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            separator.setLayoutParams(params);
            separator.setPadding(5, 0, 5, 0);

            mTrack.addView(separator, mInsertPos);

            mInsertPos++;
        }

        mTrack.addView(container, mInsertPos);
        mChildPos++;
        mInsertPos++;
    }

    public void show(View anchor) {

        preShow();
        mDidAction = false;

        int xPos, yPos;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Measured on every show, but the width is kept only the first time, so items added later
        // do not change rootWidth.
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (rootWidth == 0) {
            rootWidth = mRootView.getMeasuredWidth();
        }
        // Example: an anchor at x 100 with width 200 has centerX 200; with rootWidth 160, xPos =
        // 120. With top 500 and height 100, yPos = 500 + 80 = 580.
        xPos = anchorRect.centerX() - (rootWidth / 2);
        yPos = anchorRect.top;
        yPos = (int) (yPos + (anchorRect.bottom - anchorRect.top) * 0.8);

        mWindow.setAnimationStyle(R.style.animations_popDownMenu_center);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        // Runs after showing, so line widths use the rootWidth fixed above.
        horizontalLineInit();
    }

    public void setUnselect() {
        int childCount = mTrack.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children that are RelativeLayouts are treated as action rows; all other children are
            // skipped.
            if (mTrack.getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) mTrack.getChildAt(i);
                ((LinearLayout) relativeLayout.findViewById(R.id.action_layout)).setSelected(false);
                ((AutoFitTextView) relativeLayout.findViewById(R.id.tv_title)).setSelected(false);
            }
        }
    }

    public void setOnDismissListener(QuickAction.OnDismissListener listener) {
        // Registers this object as the window's dismiss listener so onDismiss can filter; the
        // caller's listener is kept separately.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    public void onDismiss() {
        // Only dismissals that did not come from a non-sticky action reach the listener.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Called after all rows are unselected and before the clicked row is marked selected.
     */
    public interface OnActionItemClickListener {
        public abstract void onItemClick(QuickAction source, int pos, SortType actionId);
    }

    public interface OnDismissListener {
        public abstract void onDismiss();
    }

    public void horizontalLineInit() {
        int childCount = mTrack.getChildCount();
        // The loop stops before the last child, so that row's line keeps its layout width.
        for (int i = 0; i < childCount - 1; i++) {
            if (mTrack.getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout action = (RelativeLayout) mTrack.getChildAt(i);
                View horizontalLine = action.findViewById(R.id.gallery_quickaction_horizontalLine);
                ViewGroup.LayoutParams lineLayoutParams = horizontalLine.getLayoutParams();
                lineLayoutParams.width = rootWidth;
                horizontalLine.setLayoutParams(lineLayoutParams);
            }
        }
    }
}
