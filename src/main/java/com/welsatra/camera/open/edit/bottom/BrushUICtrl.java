/*
 * Drives the brush panel of the edit screen: a tab bar with history and brush tabs, and a
 * collapsible grid of previously used brush stamps. The views and adapters are built only on the
 * first lazyInit call, which must come before refreshTab, refreshHistory or any tab click, since
 * those use the adapters it creates. Picking a history cell reads the image's size and gives the
 * fragment's StampCtrl a brush stamp placed at the image centre, while the manage cell opens the
 * manager screen. Whether the popup is open is held in isExtended, and changes are animated by
 * growing or shrinking the history layout's height. refreshTab is handed to the history adapter so
 * the HISTORY tab can follow the history count.
 */
package com.welsatra.camera.open.edit.bottom;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.edit.frame.SpacesItemDecoration;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.util.StampUtil;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.stamp.Stamp;

/**
 * Brush UI Control
 */

public class BrushUICtrl implements RecyclerItemClickListener.OnItemClickListener {
    /**
     * Declaration order sets adapter positions, so HISTORY is position 0 and BRUSH is 1, and the
     * number of constants sets each tab's width.
     */
    public enum Tab {
        HISTORY(R.drawable.category_icon_history_skin_flat, R.string.btn_history),
        BRUSH(R.drawable.category_icon_paint_skin_flat, R.string.btn_stamp_draw);

        final int drawbleId, stringId;

        Tab(int drawbleId, int stringId) {
            this.drawbleId = drawbleId;
            this.stringId = stringId;
        }
    }

    private final EditFragment fragment;
    private RecyclerView tabList;
    private View historyLayout;
    private RecyclerView historyList;

    private final EditModel editModel;
    private HistoryAdapter<HistoryDao.HistoryDaoItem> historyAdapter;
    private BrushTabAdapter tabAdapter;
    /**
     * Guards lazyInit so adapters and touch listeners are never attached twice.
     */
    private boolean isInited;
    /**
     * True while the history popup is open; showPopup and hidePopup check it so repeated calls do
     * nothing.
     */
    private boolean isExtended;

    /**
     * Initializes an BrushUICtrl instance
     * @param fragment the EditFragment
     */
    @SuppressWarnings("ConstantConditions")
    public BrushUICtrl(EditFragment fragment) {
        this.fragment = fragment;
        this.editModel = fragment.getEditModel();
    }

    public void lazyInit() {
        if (isInited) return;
        isInited = true;
        // main bar init
        tabList = (RecyclerView) fragment.findViewById(R.id.brush_main_list);
        // Only the left padding is read, and the adapter subtracts it for both sides when
        // splitting the width.
        tabAdapter = new BrushTabAdapter(tabList.getPaddingLeft());
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tabList.setLayoutManager(layoutManager);
        tabList.setAdapter(tabAdapter);
        tabList.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), tabList, this));

        // history init
        historyLayout = fragment.findViewById(R.id.brush_history_layout);
        historyAdapter = new HistoryAdapter<>(
                fragment.getActivity(),
                HistoryType.MYSTAMP_BRUSH,
                this::refreshTab
        );
        historyList = (RecyclerView) fragment.findViewById(R.id.brush_history_list);
        GridLayoutManager historyLayoutManager = new GridLayoutManager(fragment.getActivity(), EditLayoutConst.STAMP_SPAN_COUNT);
        historyList.setLayoutManager(historyLayoutManager);
        final int padding = EditLayoutConst.PADDING;
        historyList.addItemDecoration(new SpacesItemDecoration(padding));
        historyList.setPadding(padding, padding, padding, padding);
        historyList.setClipToPadding(false);
        historyList.setAdapter(historyAdapter);
        historyList.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), historyList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The manage cell is checked first, because it is not a history entry and must not
                // go through getItem.
                if (historyAdapter.isManageButton(position)) {
                    fragment.showManagerFragment(HistoryType.MYSTAMP_BRUSH);
                } else {
                    HistoryDao.HistoryDaoItem item = historyAdapter.getItem(position);
                    StampCtrl stampCtrl = fragment.getStampCtrl();
                    String fullUri = item.getFullUri(false);
                    // read only the image bounds to size the stamp
                    BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                    imageOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fullUri, imageOptions);
                    // The stamp is selected as a brush before it is added at the centre position
                    // computed from the edit model.
                    stampCtrl.selectStamp(Stamp.valueOf(fullUri, 1, imageOptions.outWidth, imageOptions.outHeight), EditType.BRUSH);
                    stampCtrl.addStamp(StampUtil.getCenterPosition(editModel), true);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    public boolean isExtended() {
        return isExtended;
    }

    /**
     * Mark if there're histories
     */
    public void refreshTab() {
        // With no history the HISTORY tab is disabled, and an open popup is closed at once with
        // animation so an empty grid is not left showing.
        if (historyAdapter.getHistorySize() != 0) {
            tabAdapter.setHasHistory(true);
        } else {
            tabAdapter.setHasHistory(false);
            if (isExtended) {
                hidePopup(true);
            }
        }
    }

    /**
     * Refresh History list
     */
    public void refreshHistory() {
        historyAdapter.refresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (tabAdapter.getItem(position)) {
            case HISTORY:
                // The flag is checked here as well, so a tap on HISTORY with no history does
                // nothing.
                if (tabAdapter.hasHistory()) {
                    showPopup(true);
                }
                break;

            case BRUSH:
                // Any open history popup is collapsed before control passes to the fragment's
                // stamp draw action.
                hidePopup(true);
                fragment.onClickStampDrawBtn();
                break;
        }
    }

    /**
     * Show stamp history popup
     * @return if succeeded
     */
    private boolean showPopup(boolean animate) {
        // Returns false when the popup is already open, so a second tap starts no new animation.
        if (isExtended) return false;
        isExtended = true;
        updatePopup(animate);
        return true;
    }

    /**
     * Hide stamp history popup
     * @return if succeeded
     */
    public boolean hidePopup(boolean animate) {
        if (!isExtended) return false;
        isExtended = false;
        updatePopup(animate);
        return true;
    }

    private void updatePopup(boolean animate) {
        // Opening animates the height from 0 up to STAMP_BOTTOM_HEIGHT, and closing runs the
        // reverse; the direction is read from isExtended, so the flag must be flipped before this
        // call.
        ValueAnimator anim = ValueAnimator.ofInt(
                isExtended ? 0 : EditLayoutConst.STAMP_BOTTOM_HEIGHT,
                isExtended ? EditLayoutConst.STAMP_BOTTOM_HEIGHT : 0
        );
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = historyLayout.getLayoutParams();
            // The height is written each frame and requestLayout is needed to make the layout
            // re-measure with it.
            layoutParams.height = val;
            historyLayout.requestLayout();
        });
        // Without animation the duration is 0, so the final height is still set through the same
        // update listener.
        anim.setDuration(animate ? 300 : 0);
        anim.start();
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
