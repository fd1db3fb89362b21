/*
 * Names each collage control that opens a colour palette. Each constant records the history entry
 * its change produces, a click-area code, whether a border button is shown, and how the shared
 * palette list is trimmed before display.
 */
package com.welsatra.camera.open.edit.collage.model;

import com.welsatra.camera.open.edit.model.HistoryType;

import java.util.List;

public enum ColorPaletteUiType {

    FREE_BG_COLOR("clg_fbg") {

        @Override
        public HistoryType getHistoryType() {
            return HistoryType.COLLAGE_FREE_BG_COLOR;
        }
    },
    /**
     * Border palettes show the border button and keep NO_BRODER but drop GALLERY;
     * GRID_INNER_BORDER_COLOR does the same and shares the code clg_fcc with
     * GRID_OUTTER_BORDER_COLOR.
     */
    FREE_BORDER_COLOR(true, "clg_fbd") {

        @Override
        public void updatePaletteDataList(List<ColorPaletteType> dataList) {
            dataList.remove(ColorPaletteType.GALLERY);
        }

        @Override
        public HistoryType getHistoryType() {
            return HistoryType.COLLAGE_FREE_BORDER_COLOR;
        }
    },
    FREE_SHADOW_COLOR("clg_fsw") {

        @Override
        public HistoryType getHistoryType() {
            return HistoryType.COLLAGE_FREE_SHADOW_COLOR;
        }
    },
    GRID_OUTTER_BORDER_COLOR("clg_fcc") {

        @Override
        public HistoryType getHistoryType() {
            return HistoryType.COLLAGE_GRID_BORDER_COLOR;
        }
    },
    GRID_INNER_BORDER_COLOR(true, "clg_fcc") {

        @Override
        public void updatePaletteDataList(List<ColorPaletteType> dataList) {
            dataList.remove(ColorPaletteType.GALLERY);
        }

        @Override
        public HistoryType getHistoryType() {
            return HistoryType.COLLAGE_GRID_INNER_BORDER_COLOR;
        }
    };

    public final boolean needToShowBorderBtn;
    public final String nClickAreaCode;

    private ColorPaletteUiType(String nClickAreaCode) {
        this(false, nClickAreaCode);
    }

    private ColorPaletteUiType(boolean needToShowBorderBtn, String nClickAreaCode) {
        this.needToShowBorderBtn = needToShowBorderBtn;
        this.nClickAreaCode = nClickAreaCode;
    }

    /**
     * The default trim removes NO_BRODER, so only the two overriding kinds keep it. List.remove
     * drops just the first match and leaves the list unchanged when the entry is absent; the list
     * passed in must allow removal.
     */
    public void updatePaletteDataList(List<ColorPaletteType> dataList) {
        dataList.remove(ColorPaletteType.NO_BRODER);
    }

    public abstract HistoryType getHistoryType();
}
