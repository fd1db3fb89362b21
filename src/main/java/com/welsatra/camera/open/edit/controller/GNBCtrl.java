/*
 * Sets up the top menu bar of edit buttons inside a horizontally scrolling TabButtonScrollView.
 * initialize styles buttons by edit mode and shows only the EditType layouts whose group is in
 * that mode's list. It wires their clicks to the given listener and records the views so
 * releaseDecoGroup can detach them. View lookups go through the injected ViewFindableById, which
 * releaseDecoGroup nulls, so findViewById cannot be used afterwards. getScrollPositionX and
 * moveToX save and restore the scroll offset, and onTabChanged brings a selected tab into view.
 */
package com.welsatra.camera.open.edit.controller;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.TabButtonScrollView;
import com.welsatra.camera.open.edit.model.EditGroupType;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.PhotoInputType;

import java.util.ArrayList;
import java.util.Iterator;

public class GNBCtrl implements ViewFindableById {
    private static final long GNB_ANI_DURATION = 400;
    private ViewFindableById findableById;
    private ImageButton leftScrollBtn;
    private final EditParam editParam;
    private boolean scrollInited;
    private TabButtonScrollView scrollView;
    private ArrayList<View> viewList = new ArrayList<>();
    /**
     * The left-scroll button is visible unless the view is at its left end. The right-end flag is
     * ignored.
     */
    private TabButtonScrollView.OnScrollListener tabBtnScrollListener = new TabButtonScrollView.OnScrollListener() {
        @Override
        public void onScroll(int scrollX, int scrollY, int oldScrollX) {
        }

        @Override
        public void onScroll(boolean isLeftEnded, boolean isRightEnded) {
            GNBCtrl.this.leftScrollBtn.setVisibility(isLeftEnded ? View.GONE : View.VISIBLE);
        }
    };

    public GNBCtrl(ViewFindableById findableById, EditParam editParam) {
        this.findableById = findableById;
        this.editParam = editParam;
    }

    public void initialize(View.OnClickListener lis, boolean isCollage) {
        initGnbButtonsAndScroll(isCollage);
        // Collage mode shows the COLLAGE and BASIC_SBT groups. Beauty mode shows the BEAUTY group
        // plus close and next buttons. Every other mode shows the BASIC_FX, BASIC_SBT and
        // BEAUTY_ENABLE groups.
        switch (this.editParam.getEditMode()) {
            case COLLAGE:
                for (EditType bt : EditType.values()) {
                    if (bt.isCollageType()) {
                        ResType.IMAGE.apply(StyleGuide.SELECTABLE_FG, this, bt.btnId);
                    }
                }
                showDecoGroup(lis, EditGroupType.COLLAGE, EditGroupType.BASIC_SBT);
                break;
            case BEAUTY:
                for (EditType bt : EditType.values()) {
                    if (bt.isBeautyType()) {
                        ResType.TOP_DRAWABLE.apply(StyleGuide.SELECTABLE_FG, this, bt.btnId);
                    }
                }
                View beautyClose = findViewById(R.id.beauty_close_btn);
                ResType.IMAGE.apply(beautyClose, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
                beautyClose.setOnClickListener(lis);
                View beautyApply = findViewById(R.id.next_btn);
                ResType.IMAGE.apply(beautyApply, Option.DEEPCOPY, StyleGuide.CONFIRM_BTN);
                beautyApply.setOnClickListener(lis);
                showDecoGroup(lis, EditGroupType.BEAUTY, EditGroupType.BEAUTY);
                // Recorded so releaseDecoGroup also clears these two listeners.
                this.viewList.add(beautyClose);
                this.viewList.add(beautyApply);
                break;
            default:
                View beautyBtn = findViewById(R.id.beauty_btn);
                ResType.IMAGE.apply(StyleGuide.SELECTABLE_FG, beautyBtn);
                showDecoGroup(lis, EditGroupType.BASIC_FX, EditGroupType.BASIC_SBT, EditGroupType.BEAUTY_ENABLE);
                break;
        }
        // Sketch input hides the beauty button layout whatever the edit mode.
        if (this.editParam.photoInputType == PhotoInputType.SKETCH) {
            findViewById(R.id.beauty_btn_layout).setVisibility(View.GONE);
        }
    }

    private void initGnbButtonsAndScroll(boolean isCollage) {
        // The scroll hint animation runs only while this is false. It starts false only when
        // isCollage is true, and is set true after one run.
        this.scrollInited = !isCollage;
        this.scrollView = (TabButtonScrollView) findViewById(R.id.menubar_gnb_scrollview);
        this.leftScrollBtn = (ImageButton) findViewById(R.id.left_scroll_btn);
        ResType.IMAGE.apply(this.leftScrollBtn, StyleGuide.BG01_01);
        this.leftScrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GNBCtrl.this.scrollView.smoothScrollTo(0, 0);
            }
        });
        this.scrollView.setOnSizeChangedListener(new TabButtonScrollView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean isScrollable) {
                if (!isScrollable) {
                    GNBCtrl.this.leftScrollBtn.setVisibility(View.GONE);
                    return;
                }
                GNBCtrl.this.scrollView.setOnScrollListener(GNBCtrl.this.tabBtnScrollListener);
                GNBCtrl.this.startGnbAnimationForNormalAndBeauty();
            }
        });
    }

    private void startGnbAnimationForNormalAndBeauty() {
        // Skips unless the mode is edit or beauty and the hint has not yet run.
        if ((!this.editParam.getEditMode().isEdit() && !this.editParam.getEditMode().isBeauty()) || this.scrollInited) {
            return;
        }
        this.scrollInited = true;
        int scrollSize = this.scrollView.getChildWidth();
        View nextBtn = findViewById(R.id.next_btn);
        // Scrolls so the end of the buttons shows, leaving room for two next-button widths. For
        // example, child 1200, width 720 and next button 80 gives 1200 - (720 - 160) = 640.
        int scrolled = scrollSize - (this.scrollView.getWidth() - (nextBtn.getMeasuredWidth() * 2));
        this.scrollView.scrollTo(scrolled, 0);
        // After 800 ms, scrolls smoothly back to the start, so the user sees the bar move.
        this.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                GNBCtrl.this.scrollView.smoothScrollTo(0, 0);
            }
        }, GNB_ANI_DURATION * 2);
    }

    /**
     * Walks EditType in declaration order. A layout is included if its editGroupType equals any of
     * the given groups. Layouts not found in the scroll view are skipped.
     */
    private void showDecoGroup(View.OnClickListener lis, EditGroupType... editGroupTypes) {
        boolean include;
        for (EditType bt : EditType.values()) {
            // The first type without a layout id ends the whole walk, so types declared after it
            // are never shown or hidden here.
            if (bt.btnLayoutId == 0) {
                return;
            }
            EditGroupType[] localeGroupType = editGroupTypes;
            int length = localeGroupType.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    EditGroupType egrouptype = localeGroupType[i];
                    if (egrouptype != bt.editGroupType) {
                        i++;
                    } else {
                        include = true;
                        break;
                    }
                } else {
                    include = false;
                    break;
                }
            }
            View bview = this.scrollView.findViewById(bt.btnLayoutId);
            if (bview != null) {
                if (include) {
                    this.viewList.add(bview);
                    bview.setVisibility(View.VISIBLE);
                    bview.findViewById(bt.btnId).setOnClickListener(lis);
                } else {
                    bview.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears click listeners on the recorded views and empties the list. The view lookup source is
     * dropped too.
     */
    public void releaseDecoGroup() {
        this.findableById = null;
        Iterator<View> it = this.viewList.iterator();
        while (it.hasNext()) {
            View view = it.next();
            view.setOnClickListener(null);
        }
        this.viewList.clear();
    }

    @Override
    public View findViewById(int id) {
        return this.findableById.findViewById(id);
    }

    public int getScrollPositionX() {
        return this.scrollView.getScrollX();
    }

    /**
     * Negative positions are ignored. The scroll waits for the next global layout so it applies to
     * measured content.
     */
    public void moveToX(final int scrollPosX) {
        if (scrollPosX < 0) {
            return;
        }
        ViewTreeObserver vto = this.scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto2 = GNBCtrl.this.scrollView.getViewTreeObserver();
                // Removing the listener inside its callback makes the restore run once.
                vto2.removeGlobalOnLayoutListener(this);
                GNBCtrl.this.scrollView.scrollTo(scrollPosX, 0);
            }
        });
    }

    /**
     * Compares the button's window x position against the scroll view's width, treating window x
     * as an offset within the visible strip.
     */
    public void onTabChanged(EditType editType) {
        View view = findViewById(editType.btnLayoutId);
        if (view == null) {
            return;
        }
        int scrollViewWidth = this.scrollView.getWidth();
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        int left = loc[0];
        int right = loc[0] + view.getWidth();
        // When the button's right edge passes the visible width, it scrolls forward by the
        // overflow. For example, width 720 and right 800 adds 80 to scrollX.
        if (scrollViewWidth < right) {
            int scroll = this.scrollView.getScrollX() + (right - scrollViewWidth);
            if (this.scrollView.getScrollX() < scroll) {
                this.scrollView.scrollToWithEvent(scroll, 0);
            }
        }
        // When the button is cut off on the left, it scrolls to the button's left edge. TRANSFORM
        // instead scrolls fully to 0.
        if (left < 0 && this.scrollView.getScrollX() > view.getLeft()) {
            if (editType.equals(EditType.TRANSFORM)) {
                this.scrollView.scrollToWithEvent(0, 0);
            } else {
                this.scrollView.scrollToWithEvent(view.getLeft(), 0);
            }
        }
    }
}
