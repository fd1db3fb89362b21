/*
 * Sets up and drives the overlay buttons of the collage editor: ratio, plus, custom-layout, custom
 * reset and grid seek-bar reset, along with a left spacer. The constructor inflates the overlay
 * stub, sizes it to the given parent dimensions, finds each button in the owner activity, wires
 * clicks to CollageCtrlImpl calls and applies skin styles. Afterwards visibility is recomputed
 * from CollageModel state when callers invoke updateOverlayButton or updateCustomModeUI. The
 * spacer is driven separately by EditModel.LayerEnabled events arriving over the edit model's Otto
 * bus.
 */
package com.welsatra.camera.open.edit.collage.view;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Space;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.squareup.otto.Subscribe;

import jp.naver.android.commons.lang.LogObject;

public class CollageOverlayButtonUI {
    /**
     * Shares the controller's log object rather than creating its own.
     */
    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    private Activity owner;
    private CollageCtrlImpl ctrl;
    private ImageButton ratioBtn;
    private View plusBtn;
    private Space leftSpace;
    private ImageButton customBtn;
    private Button resetBtn;
    private Button gridMenuSeekbarResetBtn;
    /**
     * Root of the inflated overlay layout; its size is forced to the parent dimensions and it can
     * be raised above its siblings.
     */
    private View inflatedView;
    private int parentWidth;
    private int parentHeight;

    /**
     * The dimensions must be stored before init runs, because inflateView reads them to size the
     * overlay.
     */
    public CollageOverlayButtonUI(Activity owner, CollageCtrlImpl ctrl, int parentWidth, int parentHeight) {
        this.owner = owner;
        this.ctrl = ctrl;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        init();
    }

    /**
     * Otto calls this for each LayerEnabled event posted on the edit model bus after init
     * registers this object.
     */
    @Subscribe
    public void update(EditModel.LayerEnabled event) {
        // The spacer shows only when the layout is not a grid type and layers are enabled;
        // otherwise it is GONE and takes no space.
        boolean show = ctrl.getCollageModel().isGridLayoutType() == false && ctrl.editModel.isLayerEnabled();
        leftSpace.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void init() {
        ctrl.editModel.getBus().register(this);
        // Inflation has to happen before the lookups below, since the buttons live inside the
        // stub's layout.
        inflateView();

        leftSpace = (Space) owner.findViewById(R.id.left_space);

        ratioBtn = (ImageButton) owner.findViewById(R.id.ratio_btn);
        ratioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ratio changes are ignored in custom mode and while the layout list is still
                // scrolling.
                if (ctrl.getCollageModel().isCustomMode()) {
                    return;
                }

                HorizontalListView collageLayoutListView = (HorizontalListView) owner
                        .findViewById(R.id.collage_layout_list);
                if (collageLayoutListView.isScrollingNow()) {
                    return;
                }

                ctrl.changeNextCollageLayoutRatio();

                // Restyles the button after the controller has changed the ratio.
                ResType.IMAGE.apply(ratioBtn, Option.DEFAULT, StyleGuide.SELECTABLE_FG);
            }
        });
        ResType.IMAGE.apply(ratioBtn, Option.DEFAULT, StyleGuide.SELECTABLE_FG);
        ResType.BG.apply(ratioBtn, Option.DEFAULT, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);

        plusBtn = owner.findViewById(R.id.plus_btn);
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap menu is anchored at the button's bottom center in screen coordinates;
                // e.g. a 60x40 button at (100, 400) yields (130, 440).
                Point p = new Point();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                p.x = location[0] + v.getWidth() / 2;
                p.y = location[1] + v.getHeight();

                ctrl.showTapMenu(CollageTapMenuDialog.MenuRunFrom.PLUS_BTN, p);
                NStatHelper.sendEvent("clg_cmn", "plusbutton");
            }
        });
        ResType.IMAGE.apply(plusBtn, Option.DEFAULT, StyleGuide.FG01_01);
        ResType.BG.apply(plusBtn, Option.DEFAULT, StyleGuide.P2_01_100);

        customBtn = (ImageButton) owner.findViewById(R.id.custom_btn);
        customBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Custom mode is entered only for grid-type layouts; other layouts ignore the tap.
                if (ctrl.getCollageModel().isGridLayoutType() == false) {
                    return;
                }

                ctrl.changeCustomMode(v);

                NStatHelper.sendEvent("clg_cmn", "customlayouteditbutton");
            }
        });
        ResType.IMAGE.apply(customBtn, Option.DEFAULT, StyleGuide.SELECTABLE_FG);
        ResType.BG.apply(customBtn, Option.DEFAULT, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);

        resetBtn = (Button) owner.findViewById(R.id.custom_reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent("clg_fcd", "reset");
                ctrl.resetCustomMode();
            }
        });
        ResType.BG.apply(resetBtn, Option.DEFAULT, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.TEXT.apply(resetBtn, Option.DEFAULT, StyleGuide.SIMPLE_FG);

        gridMenuSeekbarResetBtn = (Button) owner.findViewById(R.id.grid_menu_reset_btn);
        // Hidden at startup; showGridMenuSeekbarResetBtn or updateIfGnbTypeIsDetail later decides
        // whether it appears.
        gridMenuSeekbarResetBtn.setVisibility(View.GONE);
        gridMenuSeekbarResetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After resetting the seek bar there is nothing left to reset, so the button hides
                // itself.
                ctrl.resetGridMenuSeekBar();
                showGridMenuSeekbarResetBtn(false);
            }
        });
        ResType.BG.apply(gridMenuSeekbarResetBtn, Option.DEFAULT, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.TEXT.apply(gridMenuSeekbarResetBtn, StyleGuide.SIMPLE_FG);
    }

    private void inflateView() {
        ViewStub stub = (ViewStub) owner.findViewById(R.id.collage_overlay_buttons_layout_stub);
        // A ViewStub leaves the hierarchy once inflated, so a second call finds null and reuses
        // the existing view by its inflated id.
        if (stub != null) {
            stub.inflate();
        }
        inflatedView = owner.findViewById(R.id.collage_overlay_buttons_layout_inflated_id);
        // The inflated view gets FrameLayout params matching the parent width and height passed to
        // the constructor.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentWidth, parentHeight);
        inflatedView.setLayoutParams(params);
    }

    public void setRatioBtnImage(int resId) {
        // setImageResource puts in a fresh drawable, so the skin style is applied again right
        // after it.
        ratioBtn.setImageResource(resId);
        ResType.IMAGE.apply(ratioBtn, Option.DEFAULT, StyleGuide.SELECTABLE_FG);
    }

    /**
     * Recomputes every overlay button's visibility from the current model; callers must invoke it
     * after model changes, since nothing here listens for them.
     */
    public void updateOverlayButton() {
        CollageModel model = ctrl.getCollageModel();

        // With the bottom menu open, four buttons are hidden; resetBtn is left as it was.
        if (model.bottomMenuVisible) {
            plusBtn.setVisibility(View.GONE);
            ratioBtn.setVisibility(View.GONE);
            customBtn.setVisibility(View.GONE);
            gridMenuSeekbarResetBtn.setVisibility(View.GONE);
        } else {
            // Other GNB types leave the ratio, custom and grid reset buttons unchanged.
            plusBtn.setVisibility(model.getGnbType() != CollageGnbType.NO_COLLAGE ? View.VISIBLE : View.GONE);
            if (model.getGnbType() == CollageGnbType.LIST) {
                // Within the LIST path, updateCustomModeUI runs last and can override the plus and
                // ratio visibility set here.
                updateIfGnbTypeIsList(model);
            } else if (model.getGnbType() == CollageGnbType.DETAIL) {
                updateIfGnbTypeIsDetail(model);
            }
        }
    }

    /**
     * In the detail view the ratio and custom buttons never show; the grid reset button appears
     * only for a grid layout whose seek bar has changed.
     */
    private void updateIfGnbTypeIsDetail(CollageModel model) {
        ratioBtn.setVisibility(View.GONE);
        customBtn.setVisibility(View.GONE);

        if (model.isGridLayoutType()) {
            if (ctrl.getCollageModel().isChangedGridSeekBar()) {
                gridMenuSeekbarResetBtn.setVisibility(View.VISIBLE);
            } else {
                gridMenuSeekbarResetBtn.setVisibility(View.GONE);
            }
        } else {
            gridMenuSeekbarResetBtn.setVisibility(View.GONE);
        }
    }

    /**
     * In the list view the grid reset button is hidden, ratio shows outside custom mode and custom
     * shows only for grid layouts.
     */
    private void updateIfGnbTypeIsList(CollageModel model) {
        gridMenuSeekbarResetBtn.setVisibility(View.GONE);
        ratioBtn.setVisibility(model.isCustomMode() ? View.GONE : View.VISIBLE);
        customBtn.setVisibility(model.isGridLayoutType() ? View.VISIBLE : View.GONE);
        updateCustomModeUI();
    }

    public void showGridMenuSeekbarResetBtn(boolean show) {
        if (show) {
            gridMenuSeekbarResetBtn.setVisibility(View.VISIBLE);
        } else {
            gridMenuSeekbarResetBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the modified flag from the current layout model and custom mode from the collage
     * model, then applies them through the overload.
     */
    public void updateCustomModeUI() {
        CollageModel model = ctrl.getCollageModel();
        updateCustomModeUI(ctrl.getCurrentLayoutModel().modified(), model.isCustomMode());
    }

    /**
     * NO_COLLAGE hides all five buttons. In custom mode, plus and ratio are hidden and reset shows
     * only if the layout is modified. Otherwise plus shows, reset hides, and ratio shows only for
     * LIST. customBtn's selected state is updated here, but its visibility is not.
     */
    public void updateCustomModeUI(boolean modified, boolean customMode) {
        CollageGnbType type = ctrl.getCollageModel().getGnbType();
        if (type == CollageGnbType.NO_COLLAGE) {
            hideAll();
            return;
        }
        customBtn.setSelected(customMode);
        if (customMode) {
            plusBtn.setVisibility(View.GONE);
            resetBtn.setVisibility(modified ? View.VISIBLE : View.GONE);
            ratioBtn.setVisibility(View.GONE);
        } else {
            plusBtn.setVisibility(View.VISIBLE);
            resetBtn.setVisibility(View.GONE);
            ratioBtn.setVisibility(CollageGnbType.LIST.equals(type) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Hides all five buttons; leftSpace keeps its current visibility.
     */
    public void hideAll() {
        ratioBtn.setVisibility(View.GONE);
        plusBtn.setVisibility(View.GONE);
        customBtn.setVisibility(View.GONE);
        resetBtn.setVisibility(View.GONE);
        gridMenuSeekbarResetBtn.setVisibility(View.GONE);
    }

    /**
     * Moves the overlay container to the end of its parent's child order so it draws above its
     * siblings.
     */
    public void brinToToFrontOverlayView() {
        inflatedView.bringToFront();
    }
}
