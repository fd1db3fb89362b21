/*
 * Shows the collage color palette as list rows of color swatches, each row holding columnsNum
 * swatches taken in order from a list of palette types. The column count and swatch size come from
 * dimension resources and the screen width at construction. The palette list is rebuilt from all
 * ColorPaletteType values, without the user photo entry when no palette thumbnail exists, then
 * filtered by the controller's UI type, both at construction and on every notifyDataSetChanged.
 * Each getView inflates a new row, marks the swatch matching the property now being edited as
 * selected and forwards swatch clicks to the registered listener.
 */
package com.welsatra.camera.open.edit.collage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class ColorPaletteListViewAdapter extends BaseAdapter {

    /**
     * These four defaults are replaced by initNumColumns in the constructor before any row is
     * built.
     */
    private int columnsNum = 7;

    private int itemWidth = 150;

    private int itemHeight = 125;

    private int itemPadding = 10;

    private Activity owner;
    /**
     * Theme background color; swatches whose color is similar to it get an extra layer so they
     * stay visible against the background.
     */
    private final int themeBgColor;

    private CollageCtrlImpl controller;
    private OnColorItemClickListener listener;

    private List<ColorPaletteType> paletteDataList = new ArrayList<ColorPaletteType>();

    public interface OnColorItemClickListener {
        void onClickItem(View view, ColorPaletteType type);
    }

    /**
     * initNumColumns runs before updateDataList, so the column count and sizes are set before the
     * list is first filled and counted.
     */
    public ColorPaletteListViewAdapter(Activity owner, CollageCtrlImpl controller) {
        this.owner = owner;
        this.controller = controller;
        initNumColumns(owner);

        updateDataList();

        themeBgColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_01);
    }

    public void setOnColorItemClickListener(OnColorItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A new list is built each time, the user photo entry is removed when no thumbnail is
     * available, and the UI type then edits that new list through updatePaletteDataList.
     */
    private void updateDataList() {
        paletteDataList = new ArrayList<ColorPaletteType>();

        paletteDataList.addAll(Arrays.asList(ColorPaletteType.values()));

        if (controller.getPalettePhotoThumb() == null) {
            // ユーザー画像未選択の場合は背景写真は表示しない
            paletteDataList.remove(ColorPaletteType.USER_PHOTO);
        }
        controller.getColorPaletteUiType().updatePaletteDataList(paletteDataList);
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is rebuilt before the base call notifies observers, so the list view reads the
        // new count.
        updateDataList();

        super.notifyDataSetChanged();
    }

    private void initNumColumns(Activity activity) {
        int dpItemWidth = activity.getResources().getDimensionPixelSize(R.dimen.collage_color_grid_item_width);
        int dpItemHeight = activity.getResources().getDimensionPixelSize(R.dimen.collage_color_grid_item_height);
        int dpGap = activity.getResources().getDimensionPixelSize(R.dimen.collage_color_grid_item_interval);
        int dpMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.collage_color_grid_margin_left);
        int dpMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.collage_color_grid_margin_right);

        int marginWidth = dpMarginLeft + dpMarginRight;
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int k = 0;
        columnsNum = screenWidth / dpItemWidth;
        itemPadding = dpGap / 2;
        itemWidth = (screenWidth - (columnsNum - 1) * dpGap - marginWidth) / columnsNum;
        k = dpItemWidth + dpGap;
        // 余白を除いた幅に収まるまで列を数え直す
        columnsNum = 0;
        // Counts columns by stepping k = item width + gap from 0 while the step plus both margins
        // stays below the screen width. With a screen of 1080, margins of 40 and k of 150, steps 0
        // to 900 pass and 1050 stops the loop, giving 7 columns.
        int i = 0;
        while (true) {
            if (i + marginWidth >= screenWidth)
                break;
            columnsNum++;
            i += k;
        }
        // The final swatch size is the plain dimension values; only the column count depends on
        // the screen width.
        itemWidth = dpItemWidth;
        itemHeight = dpItemHeight;
    }

    // ============override============//

    /** {@inheritDoc} */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // カラーの数
        int colorNum = paletteDataList.size();

        //コマ枠の数
        int viewNum = colorNum / columnsNum;

        // With 17 colors and 7 columns, 17 / 7 gives 2 full rows and the remainder 3 adds a third,
        // partly filled row.
        if (colorNum % columnsNum != 0) {
            // 中途半端な列に関しては、表示してあげる
            viewNum++;
        }

        return viewNum;
    }

    /**
     * The view's tag must already hold a ViewHolder; its position is updated to the row being
     * bound.
     */
    protected ViewHolder getHolderFromTag(int position, View convertView) {
        ViewHolder holder;
        holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convert view is passed on but never reused, so every call inflates a new row.
        return getColorPaletteView(position, (ViewGroup) convertView);
    }

    private View getColorPaletteView(final int position, final ViewGroup convertView) {
        ViewHolder holder;

        holder = new ViewHolder();
        final ViewGroup v = inflateColorPaletteView(position, holder);

        // 後ろのViewへのタッチイベントを下の層に伝えないようにするイベント処理
        v.setOnTouchListener(new View.OnTouchListener() {
            // 全てのイベントを受け付けないようにする //

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // return true;で、以降のイベント（MotionEvent.ACTION_UP等）を処理しない
                return true;
            }
        });

        ColorPaletteUiType uiType = controller.getCollageModel().getColorPaletteUiType();

        // The selected property is looked up once per row and compared with each swatch in it.
        ColorPaletteProperties property = getSelectedProperties();
        for (int n = 0; n < columnsNum; n++) {
            // Flat index into the palette list; row 2 with 7 columns puts column 3 at index 17.
            int pos = columnsNum * position + n;
            if (pos >= paletteDataList.size()) {
                // Cells past the end of the list are hidden but keep their space, so the last
                // row's swatches stay aligned with the rows above.
                holder.layout[n].setVisibility(View.INVISIBLE);
            } else {
                final ColorPaletteType colorPicker;

                colorPicker = paletteDataList.get(pos);
                final ColorPaletteProperties properties = colorPicker.properties;

                holder.properties[n] = properties;

                holder.imgView[n].setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imgView[n].setOnClickListener(new View.OnClickListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the click happens, so a listener set after the
                        // row was built still gets the click.
                        if (listener != null) {
                            listener.onClickItem(v, colorPicker);
                        }
                    }
                });
                holder.layout[n].setVisibility(View.VISIBLE);
                setItemSelection(holder.imgView[n], properties, property);

                // The border-style button is used when the UI type asks for it, except on the
                // no-border entry.
                boolean isBorderBtnEnabled = uiType.needToShowBorderBtn && !(ColorPaletteType.Type.NO_BORDER.equals(colorPicker.properties.type));
                if (isBorderBtnEnabled) {
                    holder.imgView[n].setBackgroundResource(R.drawable.text_color_history_effect2_normal_skin_flat);
                    holder.imgView[n].setImageResource(R.drawable.camera_selector_deco_text_palette_stroke_color_btn);
                } else {
                    holder.imgView[n].setBackgroundResource(R.drawable.text_color_history_effect_normal_skin_flat);
                    holder.imgView[n].setImageResource(R.drawable.camera_selector_deco_text_palette_color_btn);
                }

                ResType.BG.apply(holder.imgView[n], Option.DEEPCOPY, StyleGuide.BG01_01);
                ResType.IMAGE.apply(holder.imgView[n], Option.DEEPCOPY, StyleGuide.COLOR_SELECTED);
                final ColorPaletteType.Type type = properties.type;
                // The current palette thumbnail is passed to every type's thumbnail update and may
                // be null when no user photo is chosen.
                type.updateThumbnail(holder.layout[n], controller.getPalettePhotoThumb(), owner.getResources(), properties);

                // For color swatches close to the theme background, the background chosen above is
                // replaced by a white-layer drawable in the matching style.
                if (type.isColorType() && GraphicUtils.isSimilarColor(themeBgColor, properties.color)) {
                    holder.imgView[n].setBackgroundResource(isBorderBtnEnabled ? R.drawable.text_color_effect2_white_layer : R.drawable.text_color_effect_white_layer);
                    ResType.BG.apply(holder.imgView[n], Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_04);
                }
            }
        }

        return v;
    }

    /**
     * With nothing selected every swatch is cleared. The color picker swatch counts as selected
     * while the current choice is a reserved HSV color; otherwise a swatch is selected only when
     * its properties equal the current ones.
     */
    private void setItemSelection(ImageView imgView, ColorPaletteProperties properties, ColorPaletteProperties property) {
        if (property == null) {
            imgView.setSelected(false);
            return;
        }

        final ColorPaletteType.Type type = properties.type;
        if (type == ColorPaletteType.Type.SELECT_COLOR && property.type == ColorPaletteType.Type.RESERVED_HSV_COLOR) {
            // HSV色選択パレットの選択時に、リストでも選択状態を表現する。
            imgView.setSelected(true);
        } else {
            boolean isSelected = property.equals(properties);
            imgView.setSelected(isSelected);
        }
    }

    /**
     * Maps the palette now shown to the model property it edits; any other UI type returns null,
     * which leaves every swatch unselected.
     */
    private ColorPaletteProperties getSelectedProperties() {
        ColorPaletteProperties properties = null;
        CollageModel model = controller.getCollageModel();
        ColorPaletteUiType controlColorUiType = model.getColorPaletteUiType();
        // 表示中のパレットに応じて選択中の色を取得する
        if (controlColorUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
            properties = model.getGridOutterBorderProperties(false);
        } else if (controlColorUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
            properties = model.getGridInnerBorderProperties();
        } else if (controlColorUiType == ColorPaletteUiType.FREE_BG_COLOR) {
            properties = model.getFreeBgProperties();
        } else if (controlColorUiType == ColorPaletteUiType.FREE_BORDER_COLOR) {
            properties = model.getFreeBorderProperties();
        }
        return properties;
    }

    /**
     * Inflates a row and fills it with columnsNum swatch cells, sizing the holder's arrays to
     * match. Each cell gets itemPadding on every side, so two neighbours are 2 * itemPadding
     * apart; a gap of 10 gives 5 per side. The cast to LinearLayout params depends on itemLayout
     * being a LinearLayout, since addView gives the cell its parent's default params.
     */
    protected ViewGroup inflateColorPaletteView(int position, ViewHolder holder) {
        LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.camera_image_collage_bottom_detail_color_palette_grid_row_layout, null);
        ViewGroup itemLayout = (ViewGroup) v.findViewById(R.id.color_palette_grid_row_item_layout);

        holder.layout = new View[columnsNum];
        holder.imgView = new ImageView[columnsNum];
        holder.position = position;
        holder.properties = new ColorPaletteProperties[columnsNum];
        for (int n = 0; n < columnsNum; n++) {
            holder.layout[n] = inflater.inflate(R.layout.collage_color_item_layout, null);
            holder.imgView[n] = (ImageView) holder.layout[n].findViewById(R.id.collage_color_outline);
            itemLayout.addView(holder.layout[n]);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.layout[n].getLayoutParams();
            param.setMargins(itemPadding, itemPadding, itemPadding, itemPadding);
            param.width = itemWidth;
            param.height = itemHeight;
            holder.layout[n].setLayoutParams(param);
        }

        v.setTag(holder);

        return v;
    }

    /**
     * The three arrays are parallel and indexed by column, each holding columnsNum entries for one
     * row.
     */
    public class ViewHolder {
        public View[] layout; // layout
        public int position;
        public ImageView[] imgView; // image
        public ColorPaletteProperties[] properties;
    }
}
