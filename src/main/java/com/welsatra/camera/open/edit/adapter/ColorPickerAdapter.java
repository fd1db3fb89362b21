/*
 * Supplies rows of color buttons to a list view for a text color picker, either as a palette of
 * seven colors per row or as a color history of four per row. The two flags set at construction or
 * through setColorPickerType choose the row layout and its item ids in init, which fix the column
 * count used by getCount and getView. getView inflates or recycles a row, resets each button's
 * skin drawables for the current type, then setColorItem maps the row's cells onto colorList by
 * flat index, tags each button with its color and marks the selected one. Clicks go to the
 * supplied listener, which can read the color from the button's tag.
 */
package com.welsatra.camera.open.edit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;

public class ColorPickerAdapter extends BaseAdapter {

    /**
     * Colors in display order; cell i of row p shows entry p * columnsNum + i.
     */
    private ArrayList<Integer> colorList;
    /**
     * Flat index into colorList of the selected color. It starts at -1, which equals
     * PALETTE_NATURAL_COLOR_INDEX, so in palette mode a NATURAL_COLOR cell shows as selected until
     * another index is set.
     */
    private int selectedIndex;
    /**
     * Cells per row, taken from the length of itemIdArray: 7 for the palette, 4 for the history.
     */
    private int columnsNum;

    /**
     * Fixed row count for the history grid, whatever colorList holds.
     */
    private static final int MAX_HSV_COLOR_HISTORY_ROW = 2;
    private int[] itemIdArray;
    private int layoutId;
    private boolean isPaletteType;
    private boolean isFillType;
    /**
     * Theme background color read once at construction; item colors similar to it get a white
     * outline layer so they stay visible against it.
     */
    private int themeBgColor;

    /**
     * Top padding applied to every row except the first.
     */
    private int topPadding;

    private View.OnClickListener itemClickListener;

    /**
     * Reserved values: a NATURAL_COLOR entry in colorList draws a picker button instead of a
     * color, and this selection index marks that cell as selected.
     */
    public static final int PALETTE_NATURAL_COLOR_INDEX = -1;
    public static final int NATURAL_COLOR = 1;

    public ColorPickerAdapter(ArrayList<Integer> colorList, boolean isPaletteType, boolean isFillType, int topPadding,
            View.OnClickListener itemClickListener) {
        this.colorList = new ArrayList<>();
        this.selectedIndex = -1;
        this.colorList = colorList;
        this.isPaletteType = isPaletteType;
        this.isFillType = isFillType;
        this.topPadding = topPadding;
        this.itemClickListener = itemClickListener;

        // init reads isPaletteType, so the flags must be assigned before this call.
        this.init();
        themeBgColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
    }

    private void init() {
        this.layoutId = this.getLayoutId();
        this.itemIdArray = this.getItemIdArray();
        this.columnsNum = this.itemIdArray.length;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Returns early when neither flag changes; otherwise it re-derives the layout, item ids and
     * column count, so later getView calls inflate rows for the new type.
     */
    public void setColorPickerType(boolean isPaletteType, boolean isFillType) {
        if (this.isPaletteType == isPaletteType && this.isFillType == isFillType) {
            return;
        }

        this.isPaletteType = isPaletteType;
        this.isFillType = isFillType;
        this.init();
    }

    /**
     * Replaces the list without notifying observers; the row count and cells change on the next
     * redraw.
     */
    public void setColorList(ArrayList<Integer> colorList) {
        this.colorList = colorList;
    }

    @Override
    public int getCount() {
        if (!this.isPaletteType) {
            return ColorPickerAdapter.MAX_HSV_COLOR_HISTORY_ROW;
        }

        // Rounds up to whole rows: 16 palette colors over 7 columns give 2 full rows plus 1
        // partial, so 3.
        int count = this.colorList.size() / this.columnsNum;
        if (this.colorList.size() % this.columnsNum > 0) {
            count++;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent; the row is reused later through the ViewHolder stored as
            // its tag.
            itemView = inflater.inflate(this.layoutId, null);

            viewHolder = new ViewHolder();
            viewHolder.layout = new View[this.columnsNum];
            viewHolder.imageBtn = new ImageButton[this.columnsNum];

            for (int i = 0; i < this.columnsNum; i++) {
                // Each cell's outline button sits inside its item layout; for history rows,
                // layout[i] is then narrowed to the inner color_history_layout, which is the view
                // that receives the solid color.
                viewHolder.layout[i] = itemView.findViewById(this.itemIdArray[i]);
                viewHolder.imageBtn[i] = (ImageButton) viewHolder.layout[i].findViewById(R.id.palette_outline);
                if (!this.isPaletteType) {
                    viewHolder.layout[i] = viewHolder.layout[i].findViewById(R.id.color_history_layout);
                }

                ResType.BG.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.BG01_01);
                ResType.IMAGE.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.COLOR_SELECTED);
            }
            viewHolder.isFillType = true;
            itemView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        // Reset the button drawables to the normal state first, so that setColorItem can then lay
        // white or empty layers over them for the current colors.
        if (this.isPaletteType) {
            this.updateBackgroundIfNecessary(position, viewHolder);
        }
        else {
            this.updateHSVBackgroundIfNecessary(viewHolder);
        }
        this.setColorItem(position, viewHolder);

        viewHolder.isFillType = isFillType;

        // The first row gets no top padding, so topPadding only spaces rows from one another.
        if (position == 0) {
            itemView.setPadding(0, 0, 0, 0);
        }
        else {
            itemView.setPadding(0, this.topPadding, 0, 0);
        }
        return itemView;
    }

    private void setColorItem(int position, ViewHolder viewHolder) {

        // The column count comes from the holder's own arrays, matching the layout this row was
        // inflated with.
        int columnsNum = viewHolder.imageBtn.length;
        for (int i = 0; i < columnsNum; i++) {
            // Example: row 2, column 3 of a 7-column palette maps to index 17.
            int index = position * columnsNum + i;
            if (this.colorList.size() > index) {
                int itemColor = this.colorList.get(index);
                // The tag carries the color so the shared click listener can tell which color was
                // tapped.
                viewHolder.imageBtn[i].setTag(itemColor);
                viewHolder.imageBtn[i].setEnabled(true);
                viewHolder.imageBtn[i].setOnClickListener(this.itemClickListener);
                viewHolder.imageBtn[i].setSelected(this.selectedIndex == index);

                if (this.isPaletteType) {
                    this.setPalleteTypeImageResource(viewHolder.layout[i], itemColor);

                    // While the selection index is -1, every NATURAL_COLOR cell shows as selected.
                    if ((itemColor == NATURAL_COLOR) && (this.selectedIndex == PALETTE_NATURAL_COLOR_INDEX)) {
                        viewHolder.imageBtn[i].setSelected(true);
                    }

                    // 背景色と同系色のアイテム色の場合、白枠をつける.
                    if (GraphicUtils.isSimilarColor(themeBgColor, itemColor)) {
                        int drawableResId = this.isFillType ? R.drawable.text_color_effect_white_layer
                                                            : R.drawable.text_color_effect2_white_layer;
                        viewHolder.imageBtn[i].setBackgroundResource(drawableResId);
                        ResType.BG.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_04);
                    }
                }
                else {
                    viewHolder.layout[i].setBackgroundColor(itemColor);

                    // 背景色と同系色のアイテム色の場合、白枠をつける.
                    if (GraphicUtils.isSimilarColor(themeBgColor, itemColor) && !viewHolder.imageBtn[i].isSelected()) {
                        int drawableResId = this.isFillType ? R.drawable.text_color_history_effect_white_layer
                                                            : R.drawable.text_color_history_effect2_white_layer;
                        viewHolder.imageBtn[i].setBackgroundResource(drawableResId);
                        ResType.BG.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_04);
                    }
                }
            }
            else {
                // Cells past the end of colorList are blanked, disabled and detached from the
                // listener; history rows always number two, so their trailing cells take this path
                // whenever fewer colors are stored.
                viewHolder.layout[i].setBackgroundColor(0);
                viewHolder.imageBtn[i].setEnabled(false);
                viewHolder.imageBtn[i].setOnClickListener(null);
                viewHolder.imageBtn[i].setSelected(false);
                int drawableResId = this.isFillType ? R.drawable.text_color_history_effect_none_layer
                                                    : R.drawable.text_color_history_effect2_none_layer;
                viewHolder.imageBtn[i].setBackgroundResource(drawableResId);
                ResType.BG.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_04);
            }
        }
    }

    /**
     * Restores the normal palette skin on each button for fill or stroke mode. The first cell of
     * row 0 is left untouched when the first color is 0, the no-color entry.
     */
    private void updateBackgroundIfNecessary(int position, ViewHolder viewHolder) {
        for (int i = 0; i < viewHolder.imageBtn.length; i++) {
            if (position == 0 && i == 0 && this.colorList.get(0) == 0) {
                continue;
            }

            if (this.isFillType) {
                viewHolder.imageBtn[i].setBackgroundResource(R.drawable.text_color_effect_normal_skin_flat);
                viewHolder.imageBtn[i].setImageResource(R.drawable.camera_selector_deco_text_palette_color_btn);
            }
            else {
                viewHolder.imageBtn[i].setBackgroundResource(R.drawable.text_color_effect2_normal_skin_flat);
                viewHolder.imageBtn[i].setImageResource(R.drawable.camera_selector_deco_text_palette_stroke_color_btn);
            }
            ResType.BG.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.BG01_01);
            ResType.IMAGE.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.COLOR_SELECTED);
        }
    }

    /**
     * Same reset for history rows, using the history drawables for fill or stroke mode.
     */
    private void updateHSVBackgroundIfNecessary(ViewHolder viewHolder) {
        for (int i = 0; i < this.columnsNum; i++) {

            if (this.isFillType) {
                viewHolder.imageBtn[i].setBackgroundResource(R.drawable.text_color_history_effect_normal_skin_flat);
                viewHolder.imageBtn[i].setImageResource(R.drawable.camera_selector_deco_text_hsv_color_history_btn);
            }
            else {
                viewHolder.imageBtn[i].setBackgroundResource(R.drawable.text_color_history_effect2_normal_skin_flat);
                viewHolder.imageBtn[i].setImageResource(R.drawable.camera_selector_deco_text_hsv_stroke_color_history_btn);
            }
            ResType.BG.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.BG01_01);
            ResType.IMAGE.apply(viewHolder.imageBtn[i], Option.DEEPCOPY, StyleGuide.COLOR_SELECTED);
        }
    }

    /**
     * Color 0 shows a none marker and NATURAL_COLOR the picker button drawable; any other value is
     * painted as a solid background color.
     */
    private void setPalleteTypeImageResource(View view, int itemColor) {
        switch (itemColor) {
            case 0:
                view.setBackgroundResource(R.drawable.text_color_effect_none_skin_flat);
                break;

            case NATURAL_COLOR:
                view.setBackgroundResource(R.drawable.camera_text_color_pickerbtn);
                break;

            default:
                view.setBackgroundColor(itemColor);
                break;
        }
    }

    /**
     * The array length sets columnsNum, so an id added here adds a column, and the row layout must
     * contain that id.
     */
    private int[] getItemIdArray() {
        if (this.isPaletteType) {
            return new int[] {R.id.palette_item_1, R.id.palette_item_2, R.id.palette_item_3, R.id.palette_item_4,
                    R.id.palette_item_5, R.id.palette_item_6, R.id.palette_item_7};
        }
        else {
            return new int[] {R.id.hsv_history_item_1, R.id.hsv_history_item_2, R.id.hsv_history_item_3,
                    R.id.hsv_history_item_4};
        }
    }

    /**
     * Palette and history rows use separate layouts whose item ids match getItemIdArray.
     */
    private int getLayoutId() {
        return this.isPaletteType ? R.layout.camera_image_deco_palette_color_item
                                  : R.layout.camera_image_deco_hsv_color_picker_history_item;
    }

    /**
     * Per-row cache: layout[i] takes the item background, and imageBtn[i] is the clickable outline
     * that carries the selection state.
     */
    class ViewHolder {
        public boolean isFillType;

        public View[] layout;
        public ImageButton[] imageBtn;
    }
}
