/*
 * Holds the whole editing state of a collage: aspect ratio, chosen layout, style settings for
 * free-form and grid layouts, palette selection, background bitmaps, UI flags and the album images
 * passed in. Most style getters and setters forward to the FreeTypeModel and GridTypeModel it
 * owns, so replacing those two objects, as reset and state restore do, swaps every style value at
 * once. layoutList must be assigned before the first getCurrentLayoutModel or reset. onSaveState
 * and onRestoreState move the state through a CollageModelState parcel plus the current layout's
 * own entries, and the simple pair does the same through CollageSimpleState.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.util.SafeBitmapChecker;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.attribute.StateRestorable;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageModel implements StateRestorable {

    /**
     * Index into layoutList of the layout used when none is selected and after reset, so
     * layoutList needs at least two entries.
     */
    public static final int DEFAULT_LAYOUT_MODEL_INDEX = 1;

    /**
     * Marks reservedLayoutListSelectionIndex as holding no reserved selection. reset writes the
     * same -1 directly.
     */
    public static final int INVALID_LIST_SELECTION_INDEX = -1;

    /**
     * Prefix handed to the current layout's save and restore overloads in the simple-state pair.
     */
    static final String PARAM_PREFIX = "simple";

    /**
     * Shares the controller's log object rather than creating its own.
     */
    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    public CollageLayoutRatioType layoutRatio = CollageLayoutRatioType.THREE_TO_FOUR;

    /** 선택된 리스트 아이템 UI의 타입 */
    ColorPaletteUiType colorPaletteUiType = ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR;
    /** 그리드가 아닌 레이아웃셋을 더블클릭한 후의 'grid 레이아웃셋에서 선택된 색상 아이템들'의 색상 프리셋타입 */
    private ColorPaletteUiType lastSelectedGridColorPaletteUiType = ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR;

    private FreeTypeModel freeTypeModel = new FreeTypeModel();
    /** freeType 의 배경 비트맵 */
    private SafeBitmap freeBGBitmap = null;

    private GridTypeModel gridTypeModel = new GridTypeModel();
    /** grid 레이아웃셋에서 사용되는 배경 비트맵 */
    private SafeBitmap gridBorderBitmap = null;

    /** 콜라쥬 메뉴 타입 */
    private CollageGnbType gnbType = CollageGnbType.LIST;
    //saveState 대상 아님
    private boolean customMode = false;
    public boolean bottomMenuVisible = false;
    /** 콜라쥬 화면에서 전역으로 전달되는 터치이벤트 처리를 무시할것인지 여부를 설정한다
     *  ex) ColorPickerView 영역에서의 터치시 이것이 true로 설정되어 전역터치처리 이벤트를 발생시키지 않게 만든다 **/
    private boolean ignoreGlobalTouchEventFlag = false;

    /** 외부 사용: 콜라쥬접근시 갤러리에서 넘어온 이미지들 */
    public ArrayList<MediaItem> albumMediaList = new ArrayList<MediaItem>();

    /** 왼쪽 하단의 LeftLayoutListView가 visible 상태일때만 가지고 있다가 tab fragment로 넘어갈때 사용하는 index **/
    public int reservedLayoutListSelectionIndex = INVALID_LIST_SELECTION_INDEX;

    public int layoutModelIndex = DEFAULT_LAYOUT_MODEL_INDEX;

    /**
     * Must be assigned from outside before any layout lookup. The copy constructor shares this
     * list, and CollageModelState stores and restores the current layout as an index into it.
     */
    public ArrayList<CollageLayoutModel> layoutList;

    private CollageLayoutModel currentLayoutModel;

    /**
     * Checked first by equals(CollageModel). Only setFirstCreated changes it, and neither
     * CollageModelState nor reset touches it.
     */
    boolean firstCreated = false;

    public boolean showShadowUI;

    public String bottomLayoutListIndicatedId;

    public CollageModel() {

    }
    
    /**
     * Copies the ratio and builds new free, grid and layout model objects through their copy
     * constructors, while layoutList is shared by reference. Every other field keeps its declared
     * default, so the album list starts empty and firstCreated is false. Calling
     * getCurrentLayoutModel on the source selects its default layout if it had none.
     */
    public CollageModel(CollageModel other) {
        this.layoutRatio = other.layoutRatio;
        this.freeTypeModel = new FreeTypeModel(other.freeTypeModel);
        this.gridTypeModel = new GridTypeModel(other.gridTypeModel);
        this.currentLayoutModel = new CollageLayoutModel(other.getCurrentLayoutModel());
        this.layoutList = other.layoutList;
    }

    public FreeTypeModel getFreeTypeModel() {
        return this.freeTypeModel;
    }

    void setFreeTypeModel(FreeTypeModel freeTypeModel) {
        this.freeTypeModel = freeTypeModel;
    }

    public GridTypeModel getGridTypeModel() {
        return gridTypeModel;
    }

    void setGridTypeModel(GridTypeModel gridTypeModel) {
        this.gridTypeModel = gridTypeModel;
    }

    public boolean isCustomMode() {
        return customMode;
    }

    public void setCustomMode(boolean customMode) {
        this.customMode = customMode;

        //customMode가 true일때는 전역적인 터치이벤트를 무시하도록 지정한다
        setIgnoreGlobalTouchEventFlag(customMode);
    }

    /**
     * Because the parameter type is CollageModel, this overloads rather than overrides
     * Object.equals and runs only when called with that static type. It compares firstCreated,
     * then the ratio, then only the style model matching this model's current layout type, then
     * the current layout. Album images, palette selection, bitmaps and UI flags are not compared.
     */
    public boolean equals(CollageModel modelForSave) {
        if (this.firstCreated != modelForSave.firstCreated) {
            return false;
        }

        if (!layoutRatio.equals(modelForSave.layoutRatio)) {
            return false;
        }

        if (getCurrentLayoutModel().isGridLayoutType()) {
            if (!gridTypeModel.equals(modelForSave.gridTypeModel)) {
                return false;
            }
        } else {
            if (!freeTypeModel.equals(modelForSave.freeTypeModel)) {
                return false;
            }
        }

        if (!getCurrentLayoutModel().equals(modelForSave.currentLayoutModel)) {
            return false;
        }

        return true;
    }

    public void setAlbumMediaItems(List<MediaItem> items) {
        albumMediaList.clear();
        albumMediaList.addAll(items);
    }

    public void addAlbumMediaItem(MediaItem item) {
        albumMediaList.add(item);
    }

    /**
     * Removes only the first item whose path matches. The break is required, because continuing a
     * for-each over an ArrayList after removing from it throws ConcurrentModificationException.
     */
    public void deleteAlbumMediaItem(String filePath) {
        for (MediaItem mediaItem : albumMediaList) {
            if (mediaItem.mFilePath.equals(filePath)) {
                albumMediaList.remove(mediaItem);
                break;
            }
        }

    }

    public boolean isGridLayoutType() {
        return getCurrentLayoutModel().isGridLayoutType();
    }

    public CollageGnbType getGnbType() {
        return gnbType;
    }

    public void setGnbType(CollageGnbType type) {
        gnbType = type;
    }

    //=======================
    // FREE_TYPE
    //=======================
    public void setFreeBgProperties(ColorPaletteProperties props) {
        this.freeTypeModel.freeBgColorProperties = props;
    }

    public ColorPaletteProperties getFreeBgProperties() {
        return this.freeTypeModel.freeBgColorProperties;
    }

    public void setFreeBorderMarginValue(int margin) {
        this.freeTypeModel.freeBorderMarginValue = margin;
    }

    public int getFreeBorderMarginValue() {
        return this.freeTypeModel.freeBorderMarginValue;
    }

    public int getFreeBorderMarginPixel(boolean isResultSaving) {
        return this.freeTypeModel.getFreeBorderMarginPixel(isResultSaving);
    }

    public void setFreeBorderProperties(ColorPaletteProperties props) {
        // The enabled flag is derived from the palette type, so choosing a NO_BORDER palette turns
        // the free border off without a separate call.
        this.setFreeBorderEnabled(props.type != ColorPaletteType.Type.NO_BORDER);
        this.freeTypeModel.freeBorderProperties = props;
    }

    public ColorPaletteProperties getFreeBorderProperties() {
        return this.freeTypeModel.freeBorderProperties;
    }

    public void setFreeCornerRoundValue(int roundValue) {
        this.freeTypeModel.freeCornerRoundValue = roundValue;
    }

    public int getFreeCornerRoundValue() {
        return this.freeTypeModel.freeCornerRoundValue;
    }

    public int getFreeCornerRoundPixel(boolean isResultSaving) {
        return this.freeTypeModel.getFreeCornerRoundPixel(isResultSaving);
    }

    public void setFreeShadowBlurValue(int blurValue) {
        this.freeTypeModel.setFreeShadowBlurValue(blurValue);
    }

    public int getFreeShadowProgressValue() {
        return this.freeTypeModel.getFreeShadowProgressValue();
    }

    public void setFreeShadowDistance(float dx, float dy) {
        this.freeTypeModel.freeShadowDistance.set(dx, dy);
    }

    public void setFreeShadowColor(int shadowColor) {
        this.freeTypeModel.freeShadowColor = shadowColor;
    }

    //=======================
    // GRID_TYPE
    //=======================
    public void setGridCornerRoundValue(int roundValue) {
        this.gridTypeModel.gridCornerRoundValue = roundValue;
    }

    public int getGridCornerRoundValue() {
        return this.gridTypeModel.gridCornerRoundValue;
    }

    public int getGridCornerRoundPixel(boolean isResultSaving) {
        return this.gridTypeModel.getGridCornerRoundPixel(isResultSaving);
    }

    public void setGridOutlineMarginValue(int margin) {
        this.gridTypeModel.gridOutlineMarginValue = margin;
    }

    public int getGridOutlineMarginValue() {
        return this.gridTypeModel.gridOutlineMarginValue;
    }

    public int getGridOutlineMarginPixel(boolean isResultSaving) {
        return this.gridTypeModel.getGridOutlineMarginPixel(isResultSaving);
    }

    public void setGridFulllineMarginValue(int margin) {
        this.gridTypeModel.gridFulllineMarginValue = margin;
    }

    public int getGridFulllineMarginValue() {
        return this.gridTypeModel.gridFulllineMarginValue;
    }

    public int getGridFulllineMarginPixel(boolean isResultSaving) {
        return this.gridTypeModel.getGridFulllineMarginPixel(isResultSaving);
    }

    public void setGridInlineMarginValue(int margin) {
        this.gridTypeModel.gridInlineMarginValue = margin;
    }

    public int getGridInlineMarginValue() {
        return this.gridTypeModel.gridInlineMarginValue;
    }

    public int getGridInlineMarginPixel(boolean isResultSaving) {
        return this.gridTypeModel.getGridInlineMarginPixel(isResultSaving);
    }

    public void setGridInnerBorderProperties(ColorPaletteProperties props) {
        // As with the free border, a NO_BORDER palette also clears the grid inner border flag.
        this.setGridInnerBorderEnabled(props.type != ColorPaletteType.Type.NO_BORDER);
        this.gridTypeModel.gridInnerBorderProperties = props;
    }

    public ColorPaletteProperties getGridInnerBorderProperties() {
        return this.gridTypeModel.gridInnerBorderProperties;
    }

    // for SelectedColor, ColorPaletteProperties
    public void setColorPaletteUiType(ColorPaletteUiType type) {
        this.colorPaletteUiType = type;
    }

    public ColorPaletteUiType getColorPaletteUiType() {
        return colorPaletteUiType;
    }

    public void setGridOutterBoarderProperties(ColorPaletteProperties props) {
        this.gridTypeModel.gridOutterLayoutBorderProperties = props;
    }

    public ColorPaletteProperties getGridOutterBorderProperties(boolean bSplashType) {
        // The splash type yields the fixed COLOR01 palette and ignores the stored outer border
        // setting.
        if (bSplashType) {
            return ColorPaletteType.COLOR01.properties;
        } else {
            return this.gridTypeModel.gridOutterLayoutBorderProperties;
        }
    }

    public void setGridBorderBitmap(SafeBitmap bmp) {
        // SafeBitmap holders are reference counted. The old bitmap is released before it is
        // replaced, and the new one is increased so this model keeps its own reference. Each step
        // runs only when SafeBitmapChecker returns a bitmap for the held object.
        if (getGridBorderBitmap() != null) {
            gridBorderBitmap.release();
        }

        gridBorderBitmap = bmp;
        if (getGridBorderBitmap() != null) {
            gridBorderBitmap.increase();
        }
    }

    public Bitmap getGridBorderBitmap() {
        return SafeBitmapChecker.getBitmapSafely(gridBorderBitmap);
    }

    public void setFreeBGBitmap(SafeBitmap bmp) {
        // Same release-then-increase handoff as setGridBorderBitmap, applied to the free-layout
        // background.
        if (getFreeBGBitmap() != null) {
            freeBGBitmap.release();
        }

        freeBGBitmap = bmp;

        if (getFreeBGBitmap() != null) {
            freeBGBitmap.increase();
        }
    }

    public Bitmap getFreeBGBitmap() {
        return SafeBitmapChecker.getBitmapSafely(freeBGBitmap);
    }

    public boolean isChangedGridSeekBar() {

        return gridTypeModel.isChangedGridSeekBar();

    }

    public ColorPaletteUiType getLastSelectedGridColorPaletteUiType() {
        return lastSelectedGridColorPaletteUiType;
    }

    public void setLastSelectedGridColorPaletteUiType(ColorPaletteUiType lastSelectedGridColorPaletteUiType) {
        this.lastSelectedGridColorPaletteUiType = lastSelectedGridColorPaletteUiType;
    }

    public boolean isGridInnerBorderEnabled() {
        return this.gridTypeModel.gridInnerBorderEnabled;
    }

    public void setGridInnerBorderEnabled(boolean bEnabled) {
        this.gridTypeModel.gridInnerBorderEnabled = bEnabled;
    }

    public boolean getIgnoreGlobalTouchEventFlag() {
        return ignoreGlobalTouchEventFlag;
    }

    public void setIgnoreGlobalTouchEventFlag(boolean ignoreGlobalTouchEventFlag) {
        this.ignoreGlobalTouchEventFlag = ignoreGlobalTouchEventFlag;
    }

    public boolean isFreeBorderEnabled() {
        return this.freeTypeModel.freeBorderEnabled;
    }

    public void setFreeBorderEnabled(boolean bEnabled) {
        this.freeTypeModel.freeBorderEnabled = bEnabled;
    }

    public void setReservedLayoutListSelectionIndex(int reservedLayoutListSelectionIndex) {
        this.reservedLayoutListSelectionIndex = reservedLayoutListSelectionIndex;
    }

    public int getReservedLayoutListSelectionIndex() {
        return this.reservedLayoutListSelectionIndex;
    }

    /**
     * Fills both style models with fixed margins, corner rounds and palettes. The two
     * border-property setters used here also set their matching enabled flags.
     */
    public void setTestMode() {
        this.gridTypeModel.gridFulllineMarginValue = 30;
        this.gridTypeModel.gridInlineMarginValue = 50;
        this.gridTypeModel.gridOutlineMarginValue = 15;
        this.setGridOutterBoarderProperties(ColorPaletteType.COLOR10.properties);
        this.setGridInnerBorderProperties(ColorPaletteType.COLOR11.properties);
        this.gridTypeModel.gridCornerRoundValue = 30;

        this.setFreeBgProperties(ColorPaletteType.COLOR10.properties);
        this.setFreeBorderProperties(ColorPaletteType.PATTERN09.properties);
        this.freeTypeModel.freeBorderMarginValue = 100;
        this.freeTypeModel.freeCornerRoundValue = 100;
    }

    public void reset() {
        // Returns settings to their declared defaults, with fresh style models and the default
        // layout. firstCreated, both bitmaps, layoutModelIndex and bottomLayoutListIndicatedId are
        // left as they are.
        layoutRatio = CollageLayoutRatioType.THREE_TO_FOUR;
        colorPaletteUiType = ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR;
        freeTypeModel = new FreeTypeModel();
        gridTypeModel = new GridTypeModel();
        lastSelectedGridColorPaletteUiType = ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR;
        gnbType = CollageGnbType.LIST;
        customMode = false;
        bottomMenuVisible = false;
        showShadowUI = false;
        this.setIgnoreGlobalTouchEventFlag(false);
        albumMediaList.clear();
        reservedLayoutListSelectionIndex = -1;
        setCurrentLayoutModel(layoutList.get(DEFAULT_LAYOUT_MODEL_INDEX));

        // Clears the user-transformed flag on every layout in the list, not only the current one.
        for (CollageLayoutModel layout : layoutList) {
            layout.setUserTransformed(false);
        }
    }

    public CollageLayoutModel getCurrentLayoutModel() {
        // Lazily falls back to the default layout, so this throws if layoutList is null or has
        // fewer than two entries.
        if (currentLayoutModel == null) {
            setCurrentLayoutModel(layoutList.get(DEFAULT_LAYOUT_MODEL_INDEX));
        }
        return currentLayoutModel;
    }

    public void setCurrentLayoutModel(CollageLayoutModel layoutModel) {
        if (currentLayoutModel == layoutModel) {
            return;
        }

        this.currentLayoutModel = layoutModel;
    }

    /*
     * @see com.welsatra.common.android.utils.attribute.StateRestorable#onRestoreState(android.os.Bundle)
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // When no CollageModelState was saved, the method returns without touching the current
        // layout.
        CollageModelState collageModelState = (CollageModelState)savedInstanceState.getParcelable(CollageModelState.PARAM_COLLAGE_MODEL_STATE);
        if (collageModelState == null) {
            return;
        }
        // restoreState must run first. It selects the current layout from the saved index, and the
        // next line then restores that newly selected layout's own entries from the same bundle.
        collageModelState.restoreState(this);

        currentLayoutModel.onRestoreState(savedInstanceState);

        if (AppConfig.isDebug()) {
            LOG.info("=== currentLayoutModel restored === " + currentLayoutModel);
        }
    }

    /*
     * @see com.welsatra.common.android.utils.attribute.StateRestorable#onSaveState(android.os.Bundle)
     */
    @Override
    public void onSaveState(Bundle outState) {
        // The state object holds references to this model's album list and style models, not
        // copies, as its constructor shows.
        CollageModelState state = new CollageModelState(this);
        outState.putParcelable(CollageModelState.PARAM_COLLAGE_MODEL_STATE, state);

        // The current layout writes its own entries into the same bundle, and onRestoreState reads
        // them back after the layout has been reselected.
        currentLayoutModel.onSaveState(outState);

        if (AppConfig.isDebug()) {
            LOG.info("=== currentLayoutModel stored === " + currentLayoutModel);
        }
    }

    public void setFirstCreated(boolean bFirst) {
        this.firstCreated = bFirst;
    }

    public boolean isFirstCreated() {
        return firstCreated;
    }

    public void onRestoreSimpleState(Bundle savedInstanceState) {
        // Uses its own key, distinct from PARAM_COLLAGE_MODEL_STATE, and a separate state class.
        CollageSimpleState state = (CollageSimpleState)savedInstanceState.getParcelable("CollageSimpleState");
        if (state == null) {
            return;
        }
        state.restoreState(this);

        // Layout entries are read with PARAM_PREFIX, matching the prefixed write in
        // onSaveSimpleState.
        currentLayoutModel.onRestoreState(PARAM_PREFIX, savedInstanceState);
    }

    public void onSaveSimpleState(Bundle outState) {
        CollageSimpleState state = new CollageSimpleState(this);
        outState.putParcelable("CollageSimpleState", state);

        currentLayoutModel.onSaveState(PARAM_PREFIX, outState);
    }
}
