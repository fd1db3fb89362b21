/*
 * Drives the text editing bottom bar, which has a horizontal row of tabs and a collapsible grid of
 * saved text stamps. lazyInit must run before the click handlers, refreshTab or refreshHistory are
 * used, because it looks up the views and creates both adapters. setEnable may be called earlier:
 * its value is stored and applied at the end of lazyInit. Tapping a history item places a centred
 * stamp through the fragment's StampCtrl, collapses the popup and opens the text colour UI.
 */
package com.welsatra.camera.open.edit.bottom;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.edit.frame.SpacesItemDecoration;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.util.StampUtil;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.camera.open.resource.model.stamp.Stamp;

import java.util.ArrayList;

public class TextUICtrl implements RecyclerItemClickListener.OnItemClickListener {

    private final EditFragment fragment;
    private final EditModel editModel;

    private View historyLayout;
    /**
     * True while the history popup is open. showPopup and hidePopup check it, so a repeated call
     * does nothing and returns false.
     */
    private boolean isExtended;
    private boolean isInited;
    /**
     * Requested enabled state for the colour and font tabs, kept so that a setEnable call made
     * before lazyInit still reaches the tab adapter later.
     */
    private boolean enableDetail;

    private TextTabAdapter tabAdapter;
    private HistoryAdapter<TextHistory> historyAdapter;
    private RecyclerView tabList;
    private RecyclerView historyList;

    public TextUICtrl(EditFragment fragment) {
        this.fragment = fragment;
        editModel = fragment.getEditModel();
    }

    public void lazyInit() {
        // Runs only once, so the views are looked up and the decoration and touch listeners are
        // added a single time.
        if(isInited) {
            return;
        }
        isInited = true;

        historyLayout = fragment.findViewById(R.id.text_history_layout);

        historyList = (RecyclerView) fragment.findViewById(R.id.text_history_list);
        historyList.setLayoutManager(new GridLayoutManager(fragment.getActivity(), EditLayoutConst.STAMP_SPAN_COUNT));
        int padding = EditLayoutConst.PADDING;
        historyList.addItemDecoration(new SpacesItemDecoration(padding));
        historyList.setPadding(padding, padding, padding, padding);
        historyList.setClipToPadding(false);

        tabList = (RecyclerView) fragment.findViewById(R.id.text_tab_list);
        // The tab adapter receives the list's left padding taken from the layout.
        tabAdapter = new TextTabAdapter(tabList.getPaddingLeft());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tabList.setLayoutManager(layoutManager);
        tabList.setAdapter(tabAdapter);

        tabList.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), tabList, this));

        // The callback passed here runs refreshTab, so the history tab follows whether any saved
        // entries remain.
        historyAdapter = new HistoryAdapter<>(fragment.getActivity(), HistoryType.MYSTAMP_TEXT, () -> refreshTab());
        historyList.setAdapter(historyAdapter);
        historyList.setVisibility(View.VISIBLE);

        historyList.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), historyList,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The manage button position opens the manager screen instead of placing a
                        // stamp.
                        if(historyAdapter.isManageButton(position)) {
                            fragment.showManagerFragment(HistoryType.MYSTAMP_TEXT);
                            return;
                        }

                        TextHistory textHistory = historyAdapter.getItem(position);
                        StampCtrl stampCtrl = fragment.getStampCtrl();

                        String  imagePath = MyStampHelper.getImageFilePath(textHistory.name, false);
                        // With inJustDecodeBounds set, decodeFile only fills outWidth and
                        // outHeight without loading pixels; those sizes are passed to
                        // Stamp.valueOf below.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePath, options);

                        String fontPath = textHistory.fontId;
                        // Font ids that already contain a system font directory are used as paths
                        // directly; any other id is resolved through getFontPath.
                        if(!fontPath.contains("/system/fonts/")) {
                            fontPath = textHistory.getFontPath().getAbsolutePath();
                        }
                        float fontSize = textHistory.fontSize;
                        // The negated test also catches zero, negative and NaN sizes, which all
                        // fall back to 20.
                        if(!(fontSize > 0f)) {
                            fontSize = 20;
                        }
                        // The restored text always starts black, using the fill palette colour
                        // picker.
                        TextInfo textInfo = new TextInfo((ArrayList<String>)textHistory.getContentList(),
                                fontPath, fontSize, Color.BLACK, TextColorCtrl.ColorPickerType.FILL_PALETTE);
                        // selectStamp must come before addStamp, which places the selected stamp
                        // at the centre computed from the edit model.
                        stampCtrl.selectStamp(Stamp.valueOf(imagePath, textHistory.scale, options.outWidth, options.outHeight),
                                EditType.TEXT, textInfo);
                        stampCtrl.addStamp(StampUtil.getCenterPosition(editModel), true);

                        hidePopup(true);
                        fragment.getTextColorController().showTextColorUI(true);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }
        ));

        // Applies any enable state requested before the adapter existed.
        setEnable(enableDetail);
    }

    public boolean isExtended() {
        return isExtended;
    }

    @Override
    public void onItemClick(View view, int position) {
        final Tab tab = tabAdapter.getItem(position);
        // While detail is disabled, taps on COLOR and FONT are ignored; HISTORY and TEXT still
        // respond.
        if(!tabAdapter.isEnableDetail() && tab.ableToDisable()) {
            return;
        }

        switch(tab) {
        case HISTORY:
            // The history tab opens the popup only when entries exist, and it returns early so the
            // popup is not closed again at the end.
            if(!tabAdapter.hasHistory()) {
                return;
            }
            showPopup(true);
            return;
        case TEXT:
            // Choosing TEXT disables the colour and font tabs before handing off to the fragment.
            setEnable(false);
            fragment.clickText();
            break;
        case COLOR:
            fragment.onClickTextColorBtn();
            break;
        case FONT:
            fragment.onClickTextFontBtn();
            break;
        }

        // Every tab except HISTORY collapses the history popup after acting.
        hidePopup(true);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Updates the history tab's state, and closes an open popup once the last history entry is
     * gone.
     */
    public void refreshTab() {
        final boolean hasHistory;
        if(historyAdapter.getHistorySize() != 0) {
            hasHistory = true;
        } else {
            hasHistory = false;
        }
        tabAdapter.setHasHistory(hasHistory);
        if(!hasHistory && isExtended) {
            hidePopup(true);
        }
    }

    public void refreshHistory() {
        historyAdapter.refresh();
    }

    /**
     * Returns true only when the popup actually changed from closed to open.
     */
    private boolean showPopup(boolean isAnimation) {
        if(isExtended) {
            return false;
        }
        isExtended = true;
        updatePopup(isAnimation);
        return true;
    }

    /**
     * Safe to call before lazyInit; the value is only stored until the adapter exists.
     */
    public void setEnable(boolean enable) {
        enableDetail = enable;
        if(!isInited) {
            return;
        }
        tabAdapter.setEnableDetail(enableDetail);
    }

    public boolean hidePopup(boolean isAnimation) {
        if(!isExtended) {
            return false;
        }
        isExtended = false;
        updatePopup(isAnimation);
        return true;
    }

    /**
     * Animates the popup height between 0 and STAMP_BOTTOM_HEIGHT: opening runs 0 to that height,
     * and closing runs the reverse. With isAnimation false the duration is 0, so the height jumps
     * straight to the end value.
     */
    private void updatePopup(boolean isAnimation) {
        int value0, value1;
        if(isExtended) {
            value0 = 0;
            value1 = EditLayoutConst.STAMP_BOTTOM_HEIGHT;
        } else {
            value0 = EditLayoutConst.STAMP_BOTTOM_HEIGHT;
            value1 = 0;
        }
        ValueAnimator animator = ValueAnimator.ofInt(value0, value1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                // Each frame writes the height into the layout params and requests layout so the
                // change becomes visible.
                historyLayout.getLayoutParams().height = height;
                historyLayout.requestLayout();
            }
        });
        int millis;
        if(isAnimation) {
            millis = 300;
        } else {
            millis = 0;
        }
        animator.setDuration(millis);
        animator.start();
    }

    /**
     * Each tab pairs an icon drawable with a label string.
     */
    public static enum Tab {

        HISTORY(R.drawable.category_icon_history_skin_flat, R.string.btn_history),
        TEXT(R.drawable.text_btn_01text_skin_flat, R.string.btn_text),
        COLOR(R.drawable.text_btn_02color_skin_flat, R.string.btn_color),
        FONT(R.drawable.text_btn_03font_skin_flat, R.string.btn_font),
        ;

        final int drawbleId;
        final int stringId;

        private Tab(int drawbleId, int stringId) {
            this.drawbleId = drawbleId;
            this.stringId = stringId;
        }

        /**
         * COLOR and FONT are the only tabs that setEnable(false) makes unresponsive.
         */
        public boolean ableToDisable() {
            return this == COLOR ||
                   this == FONT;
        }
    }
}
