/*
 * Manages an in-layout popup anchored to a list row. showPopup measures the popup from dimension
 * resources and the model list, picks the lower or upper popup layout depending on whether it
 * would run past the list's bottom, pads it to the row, and inserts one view per model into a
 * container that already holds fixed children. A press or drag on the list or either popup
 * dismisses it, which hides the visible layout and removes the inserted views. The scroll position
 * captured on open is restored by refreshListView after a new adapter is set. Static
 * setPopupButton overloads configure the fold, popup and intro buttons inside a separator row.
 */
package com.welsatra.camera.open.edit.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.model.SectionPopupModel;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;

import jp.naver.android.commons.util.CollectionUtils;

public class SectionPopupHelper {

    /**
     * Number of fixed children in the popup container. Dismissal removes only children beyond this
     * count.
     */
    private static final int DEFAULT_INCLUDE_IMAGE_VIEW_COUNT = 3;

    private final Activity owner;

    private final ListView listView;

    /**
     * Shown below the row. upperPopupView is used instead when the lower one would not fit above
     * the list's bottom.
     */
    private View popupView;

    private View upperPopupView;

    /**
     * List position and first child's top, captured when a popup opens and replayed by
     * refreshListView.
     */
    private int firstVisiblePosition = 0;

    private int topOfFirstVisibleView = 0;

    private View separatorView;

    public SectionPopupHelper(Activity owner, ListView listView) {
        this.owner = owner;
        this.listView = listView;
        // The list and both popups share one listener, so a touch anywhere among them dismisses an
        // open popup.
        this.listView.setOnTouchListener(onPopupViewTouchListener);
        initPopupView();
    }

    /**
     * Both popup layouts must exist in the owner's content view, or the findViewById results are
     * null and the calls that follow fail.
     */
    private void initPopupView() {
        popupView = owner.findViewById(R.id.popup_layout);

        View shopPopupView = popupView.findViewById(R.id.shop_more);
        ResType.IMAGE.apply(shopPopupView, Option.DEEPCOPY, StyleGuide.SHOP_SUB_MORE);

        upperPopupView = owner.findViewById(R.id.upper_popup_layout);
        View shopUpperPopupView = upperPopupView.findViewById(R.id.shop_upper_more);
        ResType.IMAGE.apply(shopUpperPopupView, Option.DEEPCOPY, StyleGuide.SHOP_SUB_MORE);

        popupView.setOnTouchListener(onPopupViewTouchListener);
        upperPopupView.setOnTouchListener(onPopupViewTouchListener);
    }

    /**
     * Row bounds in the coordinates of the row's parent. Both are trimmed by the row's top
     * padding, and the parent is passed on so its top can offset them.
     */
    public void showPopup(View origin, ArrayList<SectionPopupModel> modelList) {
        int top = origin.getTop() + origin.getPaddingTop();
        int bottom = origin.getBottom() - origin.getPaddingTop();
        showPopup(origin, (View) origin.getParent(), top, bottom, modelList);
    }

    public void setSeparatorView(View separatorView) {
        this.separatorView = separatorView;
        setFirstVisibleViewAndPosition();
    }

    public void setFirstVisibleViewAndPosition() {
        firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstVisibleView = listView.getChildAt(0);
        topOfFirstVisibleView = (firstVisibleView != null) ? firstVisibleView.getTop() : 0;
    }

    /**
     * Insert position for model views in the container: 2 for the lower layout and 1 for the
     * upper. dismissPopup removes from this same index, so it must not change between show and
     * dismiss.
     */
    int viewAddIndex = DEFAULT_INCLUDE_IMAGE_VIEW_COUNT - 1;

    /**
     * Does nothing for a null or empty list. Otherwise it saves the scroll position, measures,
     * chooses a layout, positions it with top padding, and adds the model views.
     */
    public void showPopup(View origin, View view, int top, int bottom, ArrayList<SectionPopupModel> modelList) {
        if (CollectionUtils.isEmpty(modelList)) {
            return;
        }
        setSeparatorView(view);
        setFirstVisibleViewAndPosition();

        int listViewBottom = listView.getBottom();
        final int viewTop = view.getTop();
        // Converts top from container coordinates to list coordinates.
        top += viewTop;
        Resources res = owner.getResources();
        int topViewHeight = res.getDimensionPixelSize(R.dimen.section_popup_top_view_hieght);
        int middleViewHeight = res.getDimensionPixelSize(R.dimen.section_popup_middle_view_hieght);
        int bottomViewHeight = res.getDimensionPixelSize(R.dimen.section_popup_bottom_view_hieght);
        int separatorHeight = res.getDimensionPixelSize(R.dimen.section_popup_separator_hieght);
        // Total height is the fixed more button, its padding, the top and bottom views, plus each
        // model's own contribution.
        int popupHeight = res.getDimensionPixelSize(R.dimen.section_popup_more_height) + res.getDimensionPixelSize(R.dimen.section_popup_more_padding)
                + topViewHeight + bottomViewHeight;
        for (SectionPopupModel model : modelList) {
            popupHeight += model.getViewHeight(middleViewHeight, separatorHeight, modelList);
        }

        View selectedView = popupView;
        // Example: with listViewBottom 1000, top 700 and popupHeight 350, 1050 is at least 1000,
        // so the upper layout is used.
        if (listViewBottom <= top + popupHeight) {
            selectedView = upperPopupView;
        }

        int marginTop = 0;
        if (selectedView == popupView) {
            viewAddIndex = DEFAULT_INCLUDE_IMAGE_VIEW_COUNT - 1;

            // When the row is partly scrolled above the list, a negative top becomes a negative
            // top margin and the padding drops to 0. For example, top -40 gives a margin of -40
            // and a padding of 0.
            if (top < 0) {
                marginTop = top;
                top = 0;
            }
        } else {
            viewAddIndex = DEFAULT_INCLUDE_IMAGE_VIEW_COUNT - 2;
            // Places the popup's bottom at the row's bottom. For example, viewTop 600, bottom 120
            // and height 350 give a padding of 370.
            top = viewTop - popupHeight + bottom;
        }
        selectedView.setPadding(selectedView.getPaddingLeft(), top, selectedView.getPaddingRight(), selectedView.getPaddingBottom());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedView.getLayoutParams();
        Display display = owner.getWindowManager().getDefaultDisplay();

        params.topMargin = marginTop;

        // The layout spans the full display height, so the top padding alone sets where the
        // content appears.
        params.height = display.getHeight();

        selectedView.setLayoutParams(params);

        final LinearLayout shopPopuplayout = (LinearLayout) selectedView.findViewById(R.id.section_popup_parent_layout);
        // Models are inserted in list order starting at viewAddIndex, so they sit between the
        // fixed children.
        for (int i = 0; i < modelList.size(); i++) {
            View v = modelList.get(i).getView(owner.getApplicationContext(), modelList);
            shopPopuplayout.addView(v, viewAddIndex + i);
        }
        selectedView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses first so no inserted views linger, then restores the saved position if it is
     * non-negative.
     */
    public void refreshListView(BaseAdapter adapter) {
        dismissPopup();
        listView.setAdapter(adapter);

        if (firstVisiblePosition >= 0) {
            listView.setSelectionFromTop(firstVisiblePosition, topOfFirstVisibleView);
        }
    }

    View.OnTouchListener onPopupViewTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the event continue to the list, so scrolling still works while
            // the popup closes.
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                dismissPopup();
            }
            return false;
        }
    };

    public void showAlertDialogWithDeleteMsg(DialogInterface.OnClickListener listener) {
        showAlertDialogWithDeleteMsg(listener, R.string.clear_all, R.string.alert_clear_all_positive, R.string.alert_common_cancel);
    }

    /**
     * Closes any open popup before showing the dialog. The positive button uses the red style.
     */
    public void showAlertDialogWithDeleteMsg(DialogInterface.OnClickListener listener, int contentTextId, int positiveTextId, int negativeTextId) {
        dismissPopup();
        new CustomAlertDialog.Builder(owner)
                .contentText(contentTextId)
                .positiveText(positiveTextId)
                .positiveStyle(StyleGuide.RED)
                .positiveListener(listener)
                .negativeText(negativeTextId).show();
    }

    /**
     * Each layout is checked separately, and only a visible one is hidden and emptied.
     */
    public void dismissPopup() {
        if (popupView.getVisibility() == View.VISIBLE) {
            popupView.setVisibility(View.GONE);
            dismissPopup(popupView);
        }
        if (upperPopupView.getVisibility() == View.VISIBLE) {
            upperPopupView.setVisibility(View.GONE);
            dismissPopup(upperPopupView);
        }
    }

    private void dismissPopup(View view) {
        final LinearLayout shopPopuplayout = (LinearLayout) view.findViewById(R.id.section_popup_parent_layout);

        // Example: 3 fixed children plus 4 model views make 7, so 4 views are removed starting at
        // viewAddIndex.
        if (shopPopuplayout.getChildCount() > DEFAULT_INCLUDE_IMAGE_VIEW_COUNT) {
            shopPopuplayout.removeViews(viewAddIndex, shopPopuplayout.getChildCount() - DEFAULT_INCLUDE_IMAGE_VIEW_COUNT);
        }
    }

    public View getSeparatorView() {
        return separatorView;
    }

    /**
     * Treats the row as foldable and not in intro mode. The overload below also passes an empty
     * name.
     */
    public static void setPopupButton(final Object sectionPosition, String name, final ViewGroup separator, final boolean isFold, boolean isVisible) {
        setPopupButton(sectionPosition, name, separator, isFold, true, isVisible, false);
    }

    public static void setPopupButton(final Object sectionPosition, final ViewGroup separator, final boolean isFold, boolean isVisible) {
        setPopupButton(sectionPosition, "", separator, isFold, true, isVisible, false);
    }

    /**
     * Intro mode shows only the intro button, hides the popup button and fold image, and disables
     * the fold button whatever isFold and isVisible say. Otherwise the popup button follows
     * isVisible. A foldable row gets a clickable fold button whose selected state is isFold and
     * whose tags hold the position and name.
     */
    public static void setPopupButton(final Object sectionPosition, String name, final ViewGroup separator, final boolean isFold, final boolean isFoldable,
            boolean isVisible,
            boolean isIntroOpen) {
        View popupButton = separator.findViewById(R.id.separator_popup_btn);
        View introOpenButton = separator.findViewById(R.id.separator_popup_intro_open_btn);
        View foldUnfoldButton = separator.findViewById(R.id.separator_popup_fold_unfold_btn);
        View foldUnfoldImg = separator.findViewById(R.id.separator_popup_fold_unfold_img);
        if (isIntroOpen) {
            introOpenButton.setVisibility(View.VISIBLE);
            popupButton.setVisibility(View.GONE);
            foldUnfoldImg.setVisibility(View.GONE);
            foldUnfoldButton.setClickable(false);
        } else {
            popupButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            introOpenButton.setVisibility(View.GONE);
            if (isFoldable) {
                foldUnfoldImg.setVisibility(View.VISIBLE);
                foldUnfoldButton.setClickable(true);
                foldUnfoldButton.setSelected(isFold);
                foldUnfoldButton.setTag(R.id.section_position_tag, sectionPosition);
                foldUnfoldButton.setTag(R.id.separator_name_tag, name);
            } else {
                foldUnfoldImg.setVisibility(View.GONE);
                foldUnfoldButton.setClickable(false);
            }
        }
    }

    /**
     * Leaves the intro button as it is. Only the fold button, fold image and popup button are
     * changed.
     */
    public static void disablePopupButton(ViewGroup separator) {
        View foldUnfoldButton = separator.findViewById(R.id.separator_popup_fold_unfold_btn);
        foldUnfoldButton.setClickable(false);
        View foldUnfoldImg = separator.findViewById(R.id.separator_popup_fold_unfold_img);
        View popupButton = separator.findViewById(R.id.separator_popup_btn);
        foldUnfoldImg.setVisibility(View.GONE);
        popupButton.setVisibility(View.GONE);
    }

}
