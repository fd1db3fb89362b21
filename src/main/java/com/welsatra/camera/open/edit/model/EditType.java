/*
 * Describes each editing tool of the edit screen as a fixed set of resource ids, a statistics
 * code, an optional new-mark type and a group. Callers pick a constant and call
 * activateUIWithHorizontalityAni or deactivateUIWithHorizontalityAni. Each looks up the constant's
 * panel by viewId in the given ViewFindableById and shows or hides it, animating only in portrait.
 * A static lookup maps a NewMarkType back to its tool, and the boolean helpers sort constants by
 * group or by identity.
 */
package com.welsatra.camera.open.edit.model;

import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.model.NewMarkType;

public enum EditType {
    TRANSFORM(R.id.deco_transform_bottom_layout_inflated_id,
            R.id.deco_transform_bottom_layout_stub,
            R.id.transform_btn_layout,
            R.id.transform_btn,
            "cmr_ecp",
            NewMarkType.TRANSFORM,
            EditGroupType.BASIC_FX),

    FILTER(R.id.deco_filter_bottom_list_layout_inflated_id,
            R.id.deco_filter_bottom_list_layout_stub,
            R.id.filter_btn_layout,
            R.id.filter_btn,
            "cmr_flt",
            NewMarkType.FILTER,
            EditGroupType.BASIC_FX),

    FILTER_FX2(R.id.deco_filter_ex_bottom_layout_inflated_id,
            R.id.deco_filter_fx2_bottom_layout_stub,
            R.id.filter_fx2_btn_layout,
            R.id.filter_fx2_btn,
            "cmr_vof",
            NewMarkType.FILTER_FX2,
            EditGroupType.BASIC_FX),

    WATERMARK(R.id.deco_filter_watermark_bottom_layout_inflated_id,
            R.id.deco_filter_watermark_bottom_layout_stub,
            R.id.watermark_btn_layout,
            R.id.watermark_btn,
            "cmr_wmk",
            NewMarkType.WATERMARK,
            EditGroupType.BASIC_SBT),

    FRAME(R.id.edit_bottom_frame_list_layout_inflated_id,
            R.id.edit_bottom_frame_list_layout_stub,
            R.id.frame_btn_layout,
            R.id.frame_btn,
            "cmr_frm",
            NewMarkType.FRAME,
            EditGroupType.BASIC_FX),

    STAMP(R.id.edit_bottom_stamp_list_layout_inflated_id,
            R.id.edit_bottom_stamp_list_layout_stub,
            R.id.stamp_btn_layout,
            R.id.stamp_btn,
            "cmr_stp",
            NewMarkType.STAMP,
            EditGroupType.BASIC_SBT),

    BRUSH(R.id.edit_bottom_bursh_list_layout_inflated_id,
            R.id.edit_bottom_bursh_list_layout_stub,
            R.id.brush_btn_layout,
            R.id.brush_btn,
            "cmr_brs",
            NewMarkType.BRUSH,
            EditGroupType.BASIC_SBT),

    TEXT(R.id.edit_bottom_text_ui_layout_inflated_id,
            R.id.edit_bottom_text_ui_layout_stub,
            R.id.text_btn_layout,
            R.id.text_btn,
            "cmr_txt",
            NewMarkType.TEXT,
            EditGroupType.BASIC_SBT),

    /**
     * BEAUTY_SKIN through BEAUTY_TOUCH_SKIN share one panel id and one stub id, so showing or
     * hiding any of these five acts on the same view. Only their button ids, code and group
     * differ, and BEAUTY_COLOR has a panel of its own.
     */
    BEAUTY_SKIN(R.id.deco_beauty_bottom_layout_inflated_id,
            R.id.deco_beauty_bottom_layout_stub,
            R.id.beauty_skin_btn_layout,
            R.id.beauty_skin_btn,
            "bty_skn",
            null,
            EditGroupType.BEAUTY),

    BEAUTY_FACE(R.id.deco_beauty_bottom_layout_inflated_id,
            R.id.deco_beauty_bottom_layout_stub,
            R.id.beauty_face_btn_layout,
            R.id.beauty_face_btn,
            "bty_fac",
            null,
            EditGroupType.BEAUTY),

    BEAUTY_EYES(R.id.deco_beauty_bottom_layout_inflated_id,
            R.id.deco_beauty_bottom_layout_stub,
            R.id.beauty_eyes_btn_layout,
            R.id.beauty_eyes_btn,
            "bty_eye",
            null,
            EditGroupType.BEAUTY),

    BEAUTY_TOUCH_SHAPE(R.id.deco_beauty_bottom_layout_inflated_id,
            R.id.deco_beauty_bottom_layout_stub,
            R.id.beauty_touch_shape_btn_layout,
            R.id.beauty_touch_shape_btn,
            "bty_tch",
            null,
            EditGroupType.BEAUTY),

    BEAUTY_TOUCH_SKIN(R.id.deco_beauty_bottom_layout_inflated_id,
            R.id.deco_beauty_bottom_layout_stub,
            R.id.beauty_touch_skin_btn_layout,
            R.id.beauty_touch_skin_btn,
            "bty_skc",
            null,
            EditGroupType.BEAUTY),

    BEAUTY_COLOR(R.id.deco_beauty_color_layout_inflated_id,
            R.id.deco_beauty_color_layout_stub,
            R.id.beauty_color_btn_layout,
            R.id.beauty_color_btn,
            "bty_col",
            null,
            EditGroupType.BEAUTY),

    /**
     * Both collage entries share the panel id, the stub id and the statistics code, and differ
     * only in their button ids.
     */
    COLLAGE_LIST(R.id.deco_collage_bottom_menu_layout_inflated_id,
            R.id.deco_collage_bottom_menu_stub,
            R.id.collage_layout_btn_layout,
            R.id.collage_layout_btn,
            "clg_cmn",
            null,
            EditGroupType.COLLAGE),

    COLLAGE_DETAIL(R.id.deco_collage_bottom_menu_layout_inflated_id,
            R.id.deco_collage_bottom_menu_stub,
            R.id.collage_detail_btn_layout,
            R.id.collage_detail_btn,
            "clg_cmn",
            null,
            EditGroupType.COLLAGE),

    /**
     * BEAUTY carries 0 for both panel ids and belongs to BEAUTY_ENABLE rather than BEAUTY, so
     * isBeautyType returns false for it.
     */
    BEAUTY(0,
            0,
            R.id.beauty_btn_layout,
            R.id.beauty_btn,
            "cmr_mnu",
            NewMarkType.BEAUTY,
            EditGroupType.BEAUTY_ENABLE),

    /**
     * NONE has every id set to 0, an empty statistics code, and a null new-mark type and group.
     */
    NONE(0,
            0,
            0,
            0,
            "",
            null,
            null),
    ;

    /**
     * Id of the inflated bottom panel that the activate and deactivate methods look up.
     */
    public final int viewId;
    public final int viewStubId;
    public final int btnLayoutId;
    public final int btnId;
    public final String nStatAreaCode;
    /**
     * Null for the beauty, collage and NONE entries, so getDecoTypeFromNewMarkType never returns
     * one of them through a match.
     */
    public final NewMarkType newMarkType;
    /**
     * Null only for NONE, so isBeautyType and isCollageType both return false for it.
     */
    public final EditGroupType editGroupType;

    private EditType(int viewId,
                     int viewStubId,
                     final int btnLayoutId,
                     final int btnId,
                     String nStatAreaCode,
                     NewMarkType newMarkType,
                     EditGroupType editGroupType) {
        this.viewId = viewId;
        this.viewStubId = viewStubId;
        this.btnLayoutId = btnLayoutId;
        this.btnId = btnId;
        this.nStatAreaCode = nStatAreaCode;
        this.newMarkType = newMarkType;
        this.editGroupType = editGroupType;
    }

    /**
     * Scans the constants in declaration order and returns the first whose newMarkType equals the
     * argument; for example, NewMarkType.STAMP yields STAMP. The argument must not be null,
     * because equals is called on it. When nothing matches, FILTER is returned rather than null.
     */
    public static EditType getDecoTypeFromNewMarkType(NewMarkType newMarkType) {
        for (EditType editType : EditType.values()) {
            if (newMarkType.equals(editType.newMarkType)) {
                return editType;
            }
        }

        return EditType.FILTER;
    }

    public void deactivateUIWithHorizontalityAni(ViewFindableById views, boolean isPortrait, boolean enableAni) {
        View editLayout;
        editLayout = views.findViewById(this.viewId);
        // The sliding animation runs only in portrait, but the panel is set to GONE in either
        // orientation.
        if (isPortrait) {
            AnimationHelper.switchHorizontalityAnimation(editLayout, false, enableAni, null);
        }
        editLayout.setVisibility(View.GONE);
    }

    public void activateUIWithHorizontalityAni(ViewFindableById p, boolean isPortrait, boolean enableAni) {
        View editLayout;
        editLayout = p.findViewById(this.viewId);
        if (isPortrait) {
            AnimationHelper.switchHorizontalityAnimation(editLayout, true, enableAni, null);
        }
        editLayout.setVisibility(View.VISIBLE);
        // After the panel is made visible, bringToFront raises it above its siblings in the
        // parent's drawing order and invalidate requests a redraw.
        editLayout.bringToFront();
        editLayout.invalidate();
    }

    public boolean isBeautyType() {
        return this.editGroupType == EditGroupType.BEAUTY;
    }

    public boolean isFilter() {
        return this == FILTER;
    }

    public boolean isCollageType() {
        return this.editGroupType == EditGroupType.COLLAGE;
    }

    public boolean hasDecoZoomBtnLayout() {
        // True for exactly these three tools; every other constant, TRANSFORM and FILTER included,
        // returns false.
        return (this == STAMP || this == BRUSH || this == TEXT);
    }

    //터치 하거나 스와이핑일때 원본을 보여줄것인가.
    public boolean ableToSeeOriginal() {
        // FILTER_FX2 counts here along with FILTER and FRAME; TRANSFORM and every other tool
        // return false.
        return this == FRAME || this == FILTER || this == FILTER_FX2;
    }
}
