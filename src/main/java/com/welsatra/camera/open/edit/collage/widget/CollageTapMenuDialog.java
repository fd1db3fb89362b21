/*
 * Shows a floating menu of collage photo actions, with a pointer ("picker") aimed at the point
 * that was touched. showTabMenu records where the menu was opened from and picks which action
 * items are visible. It then measures the content and places the window below or above the point,
 * drawing the picker on the near side and shifting it sideways near the screen edges, before
 * showing the dialog. Each action dismisses the menu, sends a stats event and calls CollageCtrl.
 * Delete and new collage first ask for confirmation.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageTapMenuDialog extends Dialog {
    /**
     * Logger used only for debug-build position traces in adjustPosition and
     * requestMenuPickerPosition.
     */
    protected static final LogObject LOG = new LogObject("collage");
    /**
     * Stats area code for camera and album taps when the menu came from the plus button, and for
     * every new-collage tap.
     */
    final String PLUS_AREA_CODE = "clg_pmu";

    Context context;
    private CollageModel model;
    final CollageCtrl controller;
    /**
     * Set on each showTabMenu call and read later by the click handlers, so the last opening
     * source decides the stats code and the album argument.
     */
    private MenuRunFrom menuRunFrom = MenuRunFrom.PLUS_BTN;

    View menuTopArea;
    View menuBottomArea;
    View bgLayoutView;
    View bgLeft;
    View bgMid;
    View bgRight;
    ViewGroup menuContainer;
    /**
     * Filled once in buildLayoutList with the FrameLayout children of the menu container;
     * adjustWidth stretches each of them and its first child.
     */
    ArrayList<ViewGroup> menuLayoutList = new ArrayList<>();

    private View takePhoto;
    private View takeAlbum;
    private View flip;
    private View cutting;
    private View delete;
    private View resetPhoto;
    private View newCollage;

    /**
     * Passed to GraphicUtils.dipsToPixels when the picker points down, then added to the top
     * margin area and subtracted from the bottom one.
     */
    final static float PICKER_BOTTOM_TOP_OFFSET_DP = -0.5f;

    public enum MenuRunFrom {
        PLUS_BTN,           // (+) 버튼으로 읽은 메뉴
        GRID_PHOTO_EXIST,   // 그리드 타입에서 사진이 있는 셀 터치로 연 메뉴
        GRID_PHOTO_NOTHING, // 그리드 타입에서 사진이 없는 셀 터치로 연 메뉴.
        FREE_PHOTO_EXIST,   // 자유 레이아웃 타입에서 사진을 터치로 연 메뉴.
        FREE_PHOTO_NOTHING  // 자유 레이아웃 타입에서 사진이 없는 곳을 터치로 연 메뉴.
    }

    /**
     * The setup calls run in this order because each looks up views in the layout set by
     * setContentView. Touching outside the window cancels the dialog.
     */
    public CollageTapMenuDialog(Context context, CollageCtrl controller) {
        super(context, R.style.CollagePopupMenuDialog);
        this.context = context;
        this.controller = controller;
        this.model = controller.getCollageModel();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_image_collage_tapmenu_layout);
        buildLayoutList(); //MenuItem이 있는 Layout들을 담아 놓습니다.
        initMenuPicker();        //MenuPicker 위치 조정하기 위한 layout 들을 담아 둡니다.
        initMenu();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Collects the direct FrameLayout children of tap_menu_layout and hides each one; other child
     * types are left out of the list and keep their visibility.
     */
    private void buildLayoutList(){
        menuContainer = (LinearLayout)findViewById(R.id.tap_menu_layout);
        for(int i = 0; i <menuContainer.getChildCount();i++){
            View v = menuContainer.getChildAt(i);
            if(v instanceof FrameLayout){
                menuLayoutList.add((ViewGroup) v);
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the base Dialog consumes the event, that result is returned. Otherwise only ACTION_UP
     * dismisses the menu and returns true; any other action returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (super.onTouchEvent(event)) {
            return true;
        }

        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        dismiss();
        return true;
    }

    /**
     * Stats area code used by the photo actions: "clg_pfx" when the model is a grid layout,
     * otherwise "clg_pfr".
     */
    String getMenuAreaCode(){
        return (model.isGridLayoutType())?"clg_pfx":"clg_pfr";
    }

    /**
     * Every handler calls dismiss before anything else, so the menu is already closed when the
     * controller reacts or a confirmation dialog appears.
     */
    private void initMenu(){
        takePhoto = findViewById(R.id.tap_menu_take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                // Camera and album report under PLUS_AREA_CODE when opened from the plus button,
                // otherwise under the layout-dependent code from getMenuAreaCode.
                NStatHelper.sendEvent((menuRunFrom == MenuRunFrom.PLUS_BTN)?PLUS_AREA_CODE:getMenuAreaCode(), "camera");
                controller.onTapMenuTakePhotoFromCamera();
            }
        });

        takeAlbum = findViewById(R.id.tap_menu_take_album);
        takeAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                NStatHelper.sendEvent((menuRunFrom == MenuRunFrom.PLUS_BTN)?PLUS_AREA_CODE:getMenuAreaCode(), "album");
                // The argument is true for PLUS_BTN, FREE_PHOTO_NOTHING and GRID_PHOTO_NOTHING,
                // and false only when the menu was opened on an existing photo (GRID_PHOTO_EXIST
                // or FREE_PHOTO_EXIST).
                controller.onTapMenuTakePhotoFromAlbum(menuRunFrom == MenuRunFrom.PLUS_BTN || menuRunFrom == MenuRunFrom.FREE_PHOTO_NOTHING || menuRunFrom == MenuRunFrom.GRID_PHOTO_NOTHING);
            }
        });

        flip = findViewById(R.id.tap_menu_flip);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                NStatHelper.sendEvent(getMenuAreaCode(), "flip");
                controller.onTapMenuFlipPhoto();
            }
        });

        cutting = findViewById(R.id.tap_menu_cutting);
        cutting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                NStatHelper.sendEvent(getMenuAreaCode(), "cut");
                controller.onTapMenuCuttingPhoto();
            }
        });

        delete = findViewById(R.id.tap_menu_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                NStatHelper.sendEvent(getMenuAreaCode(), "delete");
                // The delete reaches the controller only when the listener gets BUTTON_POSITIVE.
                // For any other id the confirmation just closes.
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            controller.onTapMenuDeletePhoto();
                        }
                        AlertDialogHelper.dismissDialogSafely(dialog);
                    }
                };
                // The outer context is used here because this menu has already been dismissed by
                // the time the alert is shown.
                String msg = context.getString(R.string.collage_plus_menu_delete_msg);
                AlertDialogHelper.showAlertDialog(context, msg
                        ,R.string.collage_plus_menu_delete_cancel
                        ,R.string.collage_plus_menu_delete_ok
                        ,ok, null);
            }
        });

        newCollage = findViewById(R.id.tap_menu_new_collage);
        newCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                NStatHelper.sendEvent(PLUS_AREA_CODE, "new");
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Same confirmation pattern as delete: only BUTTON_POSITIVE starts a new
                        // collage, and the alert is dismissed for every id.
                        if (id == DialogInterface.BUTTON_POSITIVE) controller.onTapMenuNewCollage();
                        AlertDialogHelper.dismissDialogSafely(dialog);
                    }
                };
                String msg = context.getString(R.string.collage_plus_menu_new_collage_msg);
                AlertDialogHelper.showAlertDialog(context, msg
                        ,R.string.collage_plus_menu_new_collage_cancel
                        ,R.string.collage_plus_menu_new_collage_ok
                        ,ok, null);
            }
        });

        resetPhoto = findViewById(R.id.tap_menu_reset_photo);
        resetPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageTapMenuDialog.this.dismiss();
                NStatHelper.sendEvent(getMenuAreaCode(), "resetposition");
                controller.onTapMenuResetPhoto();
            }
        });

        // Gives all seven action views the same COLLAGE_TAP_BG background style.
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, takePhoto);
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, takeAlbum);
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, flip);
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, cutting);
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, delete);
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, newCollage);
        ResType.BG.apply(StyleGuide.COLLAGE_TAP_BG, Option.DEFAULT, resetPhoto);

        // 각 메뉴별 Icon Style 적용.
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_take_photo_icon));
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_take_album_icon));
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_flip_icon));
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_cutting_icon));
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_reset_photo_icon));
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_delete_icon));
        ResType.IMAGE.apply(StyleGuide.FG05_01, Option.DEFAULT, findViewById(R.id.tap_menu_reset_icon));
    }

    /**
     * Only caches the picker-related views; their sizes, drawables and weights are set later by
     * setMenuPickerDirection and requestMenuPickerPosition.
     */
    private void initMenuPicker(){
        menuTopArea = findViewById(R.id.tap_menu_top_margin);
        menuBottomArea = findViewById(R.id.tap_menu_bottom_margin);
        bgLayoutView = findViewById(R.id.up_down_background_layout);
        bgLeft = findViewById(R.id.left_bg_image);
        bgMid = findViewById(R.id.center_bg_image);
        bgRight = findViewById(R.id.right_bg_image);
    }

    /**
     * Order matters: adjustMenuItem must run before adjustPosition, because items set to GONE take
     * no space and so change the size that adjustPosition measures.
     */
    public void showTabMenu(MenuRunFrom runFrom, Point pickerPoint){
        menuRunFrom = runFrom;
        adjustMenuItem();
        adjustPosition(pickerPoint);
        show();
    }

    /**
     * TOP puts the picker above the menu, for touches near the top; BOTTOM puts it below.
     */
    enum PICKER_DIRECTION{
        TOP,
        BOTTOM
    }

    /**
     * 현재 menuItem 과 touch 된 좌표를 비교하여 menu와 picker 위치를 정합니다.
     */
    @SuppressLint("RtlHardcoded")
    private void adjustPosition(Point pickerPoint){
        View contentView = findViewById(android.R.id.content);

        // Passing MeasureSpec.UNSPECIFIED (size 0, unspecified mode) lets the content report its
        // full wanted size with no limit from the screen.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = contentView.getMeasuredWidth();
        int menuHeight = contentView.getMeasuredHeight();
        if(AppConfig.isDebug()) LOG.info(String.format("adjustPosition - pickerPoint(%d, %d) menu(%d, %d", pickerPoint.x, pickerPoint.y,menuWidth,menuHeight  ));
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // With LEFT|TOP gravity, wlp.x and wlp.y are offsets from the top-left corner of the
        // screen area.
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres the menu on the touch point, where requestMenuPickerPosition puts the picker
        // (near a screen edge the window is kept on screen and the picker moves to the touch point).
        wlp.x = pickerPoint.x - (menuWidth / 2);
        // If the menu would not fit above the touch, it opens below it. Example with menuHeight
        // 300: y=200 gives TOP and wlp.y=200, while y=500 gives BOTTOM and wlp.y=200, so the
        // menu's bottom edge sits at 500.
        if(pickerPoint.y < menuHeight){
            setMenuPickerDirection(PICKER_DIRECTION.TOP);
            wlp.y = pickerPoint.y;
        }else{
            setMenuPickerDirection(PICKER_DIRECTION.BOTTOM);
            wlp.y = pickerPoint.y - menuHeight;
        }
        // The picker background is sized and shifted before the new attributes are applied to the
        // window.
        requestMenuPickerPosition(pickerPoint, menuWidth, menuHeight);
        window.setAttributes(wlp);

        // adjustWidth pins the container to the measured width so the layout keeps that width once
        // the items are stretched.
        adjustWidth(menuWidth);
    }

    /**
     * Each collected FrameLayout needs at least one child: getChildAt(0) returns null otherwise
     * and the width assignment throws.
     */
    private void adjustWidth(final int menuWidth){
        menuContainer.getLayoutParams().width = menuWidth;
        for(ViewGroup v: menuLayoutList){
            v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretching both levels to MATCH_PARENT makes every item as wide as the container,
            // which is the measured width of the widest content.
            v.getChildAt(0).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;;
        }
    }

    /**
     * The left and right strips around bgMid are resized so the picker lines up with the touch x.
     * When the menu would cross a screen edge, the strip widths are measured from that edge.
     */
    private void requestMenuPickerPosition(Point pickerPoint, int menuWidth, int menuHeight){
        int deviceWidth = DeviceUtils.getDisplayWidth();
        int pickerImageWidth = context.getResources().getDimensionPixelSize(R.dimen.collage_tab_menu_picker_width);

        //1. Adjust picker size
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)bgLayoutView.getLayoutParams();
        // The background layer covers exactly the measured menu area.
        layoutParam.height = menuHeight;
        layoutParam.width = menuWidth;
        bgLayoutView.setLayoutParams(layoutParam);

        //2. Adjust picekr position
        if(pickerPoint.x < menuWidth / 2){
            //set Left
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)bgLeft.getLayoutParams();
            // Touch near the left edge: the left strip gets a fixed width that puts the picker
            // centre at the touch x, and the right strip takes the rest by weight. Example: x=60
            // with a 40px picker gives a 40px strip; x=10 gives -10, which is raised to 5.
            param.weight = 0;
            param.width  = pickerPoint.x - (pickerImageWidth / 2);
            if(param.width < 5) param.width = 5;
            bgLeft.setLayoutParams(param);

            //set Right
            LinearLayout.LayoutParams rightParam = (LinearLayout.LayoutParams)bgRight.getLayoutParams();
            rightParam.weight = 1;
            rightParam.width = 0;
            bgRight.setLayoutParams(rightParam);
            if(AppConfig.isDebug()){
                LOG.info("adjustPosition picker leftWidth :" + param.width);
            }
        }else if(pickerPoint.x >  deviceWidth - menuWidth / 2){
            //set Left
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)bgLeft.getLayoutParams();
            param.weight = 1;
            param.width = 0;
            bgLeft.setLayoutParams(param);

            //set Right
            param = (LinearLayout.LayoutParams)bgRight.getLayoutParams();
            param.weight = 0;
            // Touch near the right edge, mirroring the left case. Example: device width 1080, menu
            // 600, x=1000 is over 780, so with a 40px picker the right strip is 1080-1000-20=60px,
            // with a 5px floor.
            param.width = deviceWidth - pickerPoint.x - (pickerImageWidth / 2);
            if(param.width < 5) param.width = 5;
            bgRight.setLayoutParams(param);
            if(AppConfig.isDebug()){
                LOG.info("adjustPosition picker rightWidth :" + param.width);
            }
        }else{
            //set Left
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)bgLeft.getLayoutParams();
            // Middle case: both strips take weight 1, so the picker stays centred in the menu.
            // Only this branch also sets the left strip height to MATCH_PARENT.
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            param.weight = 1;
            param.width = 0;
            bgLeft.setLayoutParams(param);

            //set Right
            param = (LinearLayout.LayoutParams)bgRight.getLayoutParams();
            param.weight = 1;
            param.width = 0;
            bgRight.setLayoutParams(param);
            if(AppConfig.isDebug()){
                LOG.info("adjustPosition picker center");
            }
        }
    }

    /**
     * In both directions one margin area gets the picker height and the other the no-picker
     * height, and the three background drawables are swapped to the pointing-up or pointing-down
     * set.
     */
    private void setMenuPickerDirection(final PICKER_DIRECTION dir){
        int mainHeight   = context.getResources().getDimensionPixelSize(R.dimen.collage_tab_menu_picker_height);
        int outerHeight  = context.getResources().getDimensionPixelSize(R.dimen.collage_tab_menu_nopicker_height);

        if(dir == PICKER_DIRECTION.TOP){
            //Top
            LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams)menuTopArea.getLayoutParams();
            topParam.height = mainHeight;
            menuTopArea.setLayoutParams(topParam);

            //Bottom
            LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams)menuBottomArea.getLayoutParams();
            bottomParam.height = outerHeight;
            menuBottomArea.setLayoutParams(bottomParam);

            //change Image
            bgLeft.setBackgroundResource(R.drawable.collage_tapmenu_top_left_layer);
            bgMid.setBackgroundResource(R.drawable.collage_tapmenu_top_pick_layer);
            bgRight.setBackgroundResource(R.drawable.collage_tapmenu_top_right_layer);
        }else{
            // This offset is added to the top area and subtracted from the bottom area, so the two
            // heights still add up to mainHeight plus outerHeight, the same total as in the TOP
            // case.
            int offset = GraphicUtils.dipsToPixels(PICKER_BOTTOM_TOP_OFFSET_DP);
            //Top
            LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams)menuTopArea.getLayoutParams();
            topParam.height = outerHeight + offset;
            menuTopArea.setLayoutParams(topParam);

            //Bottom
            LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams)menuBottomArea.getLayoutParams();
            bottomParam.height = mainHeight - offset;
            menuBottomArea.setLayoutParams(bottomParam);

            //change Image
            bgLeft.setBackgroundResource(R.drawable.collage_tapmenu_bottom_left_layer);
            bgMid.setBackgroundResource(R.drawable.collage_tapmenu_bottom_pick_layer);
            bgRight.setBackgroundResource(R.drawable.collage_tapmenu_bottom_right_layer);
        }

        // The same style pair is applied to all three picker pieces each time the direction is
        // set, after their background resources have been swapped.
        ResType.BG.apply(bgLeft, Option.DEFAULT, new StyleGuide[]{StyleGuide.FG01_01, StyleGuide.FG01_10_20});
        ResType.BG.apply(bgMid, Option.DEFAULT, new StyleGuide[]{StyleGuide.FG01_01, StyleGuide.FG01_10_20});
        ResType.BG.apply(bgRight, Option.DEFAULT, new StyleGuide[]{StyleGuide.FG01_01, StyleGuide.FG01_10_20});
    }

    /**
     * Every item is reset to the base state first (camera and album visible, all others gone), so
     * a second showTabMenu call keeps no items from the previous opening.
     */
    private void adjustMenuItem(){
        takePhoto.setVisibility(View.VISIBLE);
        takeAlbum.setVisibility(View.VISIBLE);
        flip.setVisibility(View.GONE);
        cutting.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        resetPhoto.setVisibility(View.GONE);
        newCollage.setVisibility(View.GONE);

        // Empty-area touches keep only camera and album. The plus button adds new collage.
        // Free-layout photos add flip, cut and delete. Grid photos add flip, reset position and
        // delete.
        switch(menuRunFrom){
            case FREE_PHOTO_NOTHING:
            case GRID_PHOTO_NOTHING:
                break;
            case PLUS_BTN:
                newCollage.setVisibility(View.VISIBLE);
                break;
            case FREE_PHOTO_EXIST:
                flip.setVisibility(View.VISIBLE);
                cutting.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                break;
            case GRID_PHOTO_EXIST:
                flip.setVisibility(View.VISIBLE);
                resetPhoto.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The click handlers and onTouchEvent all call dismiss. When the dialog is not showing, it
     * returns without calling the base dismiss.
     */
    @Override
    public void dismiss() {
        if (!this.isShowing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
