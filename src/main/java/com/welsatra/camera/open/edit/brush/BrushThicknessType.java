/*
 * Maps each brush mode to the thickness buttons it shows, pairing each button's view id with a
 * BrushThickness level. Each call to getThicknessInfoList builds a new list, so callers can change
 * it without affecting other callers.
 */
package com.welsatra.camera.open.edit.brush;

import com.welsatra.camera.open.R;

import java.util.ArrayList;

public enum BrushThicknessType {
    NORMAL {
        @Override
        public ArrayList<ThicknessInfo> getThicknessInfoList() {
            ArrayList<ThicknessInfo> list = new ArrayList<ThicknessInfo>();
            list.add(new ThicknessInfo(R.id.brush_thickness_0, BrushThickness.THICKNESS_0));
            list.add(new ThicknessInfo(R.id.brush_thickness_1, BrushThickness.THICKNESS_1));
            list.add(new ThicknessInfo(R.id.brush_thickness_2, BrushThickness.THICKNESS_2));
            list.add(new ThicknessInfo(R.id.brush_thickness_3, BrushThickness.THICKNESS_3));
            list.add(new ThicknessInfo(R.id.brush_thickness_4, BrushThickness.THICKNESS_4));
            list.add(new ThicknessInfo(R.id.brush_thickness_5, BrushThickness.THICKNESS_5));
            list.add(new ThicknessInfo(R.id.brush_thickness_6, BrushThickness.THICKNESS_6));
            return list;
        }
    },

    /**
     * Lists the same views and levels as NORMAL. The dashed sizes come from
     * BrushThickness.getIntThickness, which returns the dash column when it is passed DASH.
     */
    DASH {
        @Override
        public ArrayList<ThicknessInfo> getThicknessInfoList() {
            ArrayList<ThicknessInfo> list = new ArrayList<ThicknessInfo>();
            list.add(new ThicknessInfo(R.id.brush_thickness_0, BrushThickness.THICKNESS_0));
            list.add(new ThicknessInfo(R.id.brush_thickness_1, BrushThickness.THICKNESS_1));
            list.add(new ThicknessInfo(R.id.brush_thickness_2, BrushThickness.THICKNESS_2));
            list.add(new ThicknessInfo(R.id.brush_thickness_3, BrushThickness.THICKNESS_3));
            list.add(new ThicknessInfo(R.id.brush_thickness_4, BrushThickness.THICKNESS_4));
            list.add(new ThicknessInfo(R.id.brush_thickness_5, BrushThickness.THICKNESS_5));
            list.add(new ThicknessInfo(R.id.brush_thickness_6, BrushThickness.THICKNESS_6));
            return list;
        }
    },

    /**
     * Uses its own set of view ids and shifts the range up one level, covering THICKNESS_1 through
     * THICKNESS_7. THICKNESS_7, the largest level, is offered only here.
     */
    ERASER {
        @Override
        public ArrayList<ThicknessInfo> getThicknessInfoList() {
            ArrayList<ThicknessInfo> list = new ArrayList<ThicknessInfo>();
            list.add(new ThicknessInfo(R.id.brush_thickness_er_1, BrushThickness.THICKNESS_1));
            list.add(new ThicknessInfo(R.id.brush_thickness_er_2, BrushThickness.THICKNESS_2));
            list.add(new ThicknessInfo(R.id.brush_thickness_er_3, BrushThickness.THICKNESS_3));
            list.add(new ThicknessInfo(R.id.brush_thickness_er_4, BrushThickness.THICKNESS_4));
            list.add(new ThicknessInfo(R.id.brush_thickness_er_5, BrushThickness.THICKNESS_5));
            list.add(new ThicknessInfo(R.id.brush_thickness_er_6, BrushThickness.THICKNESS_6));
            list.add(new ThicknessInfo(R.id.brush_thickness_er_7, BrushThickness.THICKNESS_7));
            return list;
        }
    };

    public abstract ArrayList<ThicknessInfo> getThicknessInfoList();

    /**
     * Pairs a button view id with the thickness level selected when that button is chosen.
     */
    public static class ThicknessInfo {
        public int viewId;
        public BrushThickness thickness;

        public ThicknessInfo(int viewId, BrushThickness thickness) {
            this.viewId = viewId;
            this.thickness = thickness;
        }
    }
}
