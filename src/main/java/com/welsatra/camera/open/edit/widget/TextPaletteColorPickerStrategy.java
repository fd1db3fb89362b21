/*
 * Drives the text color panel: a palette list of fixed colors, a thickness seekbar and the labels
 * around a transparency seekbar, all found in the owner activity's layout. The constructor fills
 * the palette from a resource array, attaches the adapter with a click listener, then styles both
 * seekbars. Palette clicks and thickness changes go to the single statusChangedListener, and
 * isFillType decides whether thickness is reported as stroke width or outline width. setColor and
 * palette clicks both lead into updatePaletteListViewSelectStatus, which keeps the adapter's
 * highlighted index in line with the current color.
 */
package com.welsatra.camera.open.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.adapter.ColorPickerAdapter;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.GradientSeekBar;
import com.welsatra.common.android.utils.widget.HsvColorPickerView;

import java.util.ArrayList;

public class TextPaletteColorPickerStrategy implements TextColorPicker {

    protected Activity owner;
    protected EditMode editMode;
    protected String areaCode;
    protected String itemCode;

    private View transparentSeekbarLabelLeft;
    private View transparentSeekbarLabelRight;
    private View seekbarLabelLeft;
    private View seekbarLabelRight;

    public TextPaletteColorPickerStrategy(Activity activity, EditMode editMode) {
        owner = activity;
        this.editMode = editMode;
        areaCode = "cmr_tcm";
        itemCode = "select";

        // Field initializers, including itemClickListener and the empty paletteColorList, run
        // before this body, so the listener is already set when it is handed to the adapter below.
        paletteColorPickerListView = (ListView) owner.findViewById(R.id.palette_color_picker_list_view);
        paletteColorPickerListView.setEnabled(false);
        paletteColorList = getPaletteColorList();
        int mItemWidth = owner.getResources().getDimensionPixelSize(R.dimen.text_color_picker_item_top_padding);
        paletteColorPickerAdapter = new ColorPickerAdapter(paletteColorList, true, true, mItemWidth, itemClickListener);
        // Starts with the first palette entry highlighted, before any color has been applied.
        paletteColorPickerAdapter.setSelectedIndex(0);
        paletteColorPickerListView.setAdapter(paletteColorPickerAdapter);

        // The four labels must be found before the two init calls, which call setSelected on them
        // without null checks.
        transparentSeekbarLabelLeft = getSeekBarLayout().findViewById(R.id.text_transparent_seekbar_left_img);
        transparentSeekbarLabelRight = getSeekBarLayout().findViewById(R.id.text_transparent_seekbar_right_img);
        seekbarLabelLeft = getSeekBarLayout().findViewById(R.id.text_thickness_seekbar_left_img);
        seekbarLabelRight = getSeekBarLayout().findViewById(R.id.text_thickness_seekbar_right_img);
        initTransparentSeekbar();
        initThicknessSeekbar();
    }

    protected ArrayList<Integer> paletteColorList = new ArrayList<Integer>();
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each item view's tag must hold an Integer color; a missing or differently typed tag
            // makes this cast or unboxing throw.
            int color = (Integer) v.getTag();
            // a tag of 1 marks the entry that opens the HSV color picker
            if (v.isSelected() && color != 1) {
                return;
            }
            // The color is sent as unsigned hex, e.g. 0xFFFF0000 becomes "ffff0000".
            NStatHelper.sendEvent(editMode, areaCode, itemCode, Integer.toHexString(color));
            if (statusChangedListener != null) {
                if (color == 1) {
                    statusChangedListener.onMoveHSVColorPicker();
                } else {
                    statusChangedListener.onColorChanged(color);
                }
            }

            // Runs even with no listener set, so the highlight follows every accepted click.
            updatePaletteListViewSelectStatus(color);
        }
    };
    protected ListView paletteColorPickerListView;
    protected ColorPickerAdapter paletteColorPickerAdapter;

    protected TextColorPicker.OnStatusChangedListener statusChangedListener;

    /**
     * Starts true to match the labels selected in the init methods; read by both the seekbar
     * callback and setThicknessSeekBarProperties.
     */
    private boolean isFillType = true;

    private void initTransparentSeekbar() {
        final GradientSeekBar paletteSeekbar = (GradientSeekBar) owner.findViewById(R.id.text_transparent_seekbar);
        // Without this seekbar the transparency labels keep their default look, since the styling
        // below is skipped.
        if (paletteSeekbar == null) {
            return;
        }

        SkinStyleHelper.updateSeekBarThumb(paletteSeekbar);

        transparentSeekbarLabelLeft.setSelected(true);
        transparentSeekbarLabelRight.setSelected(true);
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEEPCOPY, transparentSeekbarLabelLeft);
        ResType.IMAGE.apply(StyleGuide.FG02_09, Option.DEEPCOPY, transparentSeekbarLabelRight);
    }

    private void initThicknessSeekbar() {
        // Looked up inside the seekbar layout, unlike the transparency seekbar, which is searched
        // across the whole activity.
        final PopupSeekBar paletteSeekbar = (PopupSeekBar) getSeekBarLayout().findViewById(R.id.text_thickness_seekbar);
        if (paletteSeekbar == null) {
            return;
        }
        seekbarLabelLeft.setSelected(true);
        seekbarLabelRight.setSelected(true);
        ResType.IMAGE.apply(StyleGuide.FG02_05, seekbarLabelLeft, seekbarLabelRight);

        SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(), paletteSeekbar);
        paletteSeekbar.setOnSeekBarChangeListener(new PopupSeekBar.OnPopupSeekBarChangeListener() {

            @Override
            public void onUpdateView(View view, PopupSeekBar seekBar) {
                ((TextView) view).setText(paletteSeekbar.getPercent());
            }

            @Override
            public View onCreateView(Context context) {
                return PopupSeekBarHelper.inflatePopupLayout(context);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                NStatHelper.sendEvent(editMode, areaCode, "thickness", paletteSeekbar.getPercent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out programmatic setProgress calls, such as the one in
                // setThicknessSeekBarProperties, which reports through isNotify instead.
                if (statusChangedListener != null && fromUser) {
                    if (isFillType) {
                        statusChangedListener.onStrokeWidthChanged(progress);
                    } else {
                        statusChangedListener.onOutlineWidthChanged(progress);
                    }
                }
            }
        });

        // Starts at 25 of 50 without notifying; no listener is set yet during construction anyway.
        setThicknessSeekBarProperties(50, 25, false);
    }

    @Override
    public void setThicknessSeekBarProperties(int max, int progress, boolean isNotify) {
        SeekBar thicknessSeekbar = (SeekBar) getSeekBarLayout().findViewById(R.id.text_thickness_seekbar);
        if (thicknessSeekbar != null) {
            // Max is set before progress because SeekBar clamps progress to the current max: with
            // an old max of 50, setting 80 first would stick at 50.
            thicknessSeekbar.setMax(max);
            thicknessSeekbar.setProgress(progress);
        }
        // Notification happens even when the seekbar is absent, and it passes the requested
        // progress rather than a clamped value.
        if (isNotify && statusChangedListener != null) {
            if (isFillType) {
                statusChangedListener.onStrokeWidthChanged(progress);
            } else {
                statusChangedListener.onOutlineWidthChanged(progress);
            }
        }
    }

    private ArrayList<Integer> getPaletteColorList() {
        int[] colors;
        // Share mode draws its palette from a different color array; the list is rebuilt from the
        // ints in array order.
        if (editMode.isShare()) {
            colors = owner.getResources().getIntArray(R.array.instagram_background_color_array);
        } else {
            colors = owner.getResources().getIntArray(R.array.text_stamp_color_array);
        }
        ArrayList<Integer> colorList = new ArrayList<Integer>();
        for (int color : colors) {
            colorList.add(color);
        }
        return colorList;
    }

    private void updatePaletteListViewSelectStatus(int currentColor) {
        // 0 (transparent) is kept as is, any other color is matched with full alpha
        if (currentColor != 0) {
            currentColor |= 0xFF000000;
        }

        // indexOf gives -1 when the color is not in the palette, and that -1 is stored as the
        // selected index; the list redraws only when the index actually changes.
        int pos = paletteColorList.indexOf(currentColor);
        if (paletteColorPickerAdapter.getSelectedIndex() != pos) {
            paletteColorPickerAdapter.setSelectedIndex(pos);
            paletteColorPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the color exactly, without the alpha fill done in
     * updatePaletteListViewSelectStatus, and returns true for any color not in the palette list.
     */
    public boolean isNaturalColorSelected(int currentColor) {
        int pos = paletteColorList.indexOf(currentColor);

        return (pos == -1) ? true : false;
    }

    @Override
    public View getAnimationLayout() {
        // Both layouts are looked up afresh on every call; the constructor and setters dereference
        // getSeekBarLayout's result directly, so that view must exist.
        return owner.findViewById(R.id.text_bottom_palette_color_inflated_id);
    }

    @Override
    public View getSeekBarLayout() {
        return owner.findViewById(R.id.text_bottom_color_seekbar_inflated_id);
    }

    @Override
    public void setOnColorChangedListener(TextColorPicker.OnStatusChangedListener listener) {
        statusChangedListener = listener;
    }

    @Override
    public void setColor(int color) {
        // Only the inner picker is null-checked; the outer container must be present.
        HsvColorPickerView hsvPicker = (HsvColorPickerView) owner.findViewById(R.id.text_bottom_hsv_color_inflated_id).findViewById(
                R.id.hsv_color_picker);
        if (hsvPicker != null) {
            hsvPicker.setColor(color);
        }
        // Updates only the highlight; no listener callback fires for a color set this way.
        updatePaletteListViewSelectStatus(color);
    }

    @Override
    public void setFillTypeEnabled(boolean isFillType) {
        // The adapter is retyped and redrawn only on a real change, while the label states are
        // reapplied on every call.
        if (this.isFillType != isFillType) {
            this.isFillType = isFillType;
            paletteColorPickerAdapter.setColorPickerType(true, isFillType);
            paletteColorPickerAdapter.notifyDataSetChanged();
        }
        seekbarLabelLeft.setSelected(isFillType);
        seekbarLabelRight.setSelected(isFillType);
        transparentSeekbarLabelLeft.setSelected(isFillType);
        transparentSeekbarLabelRight.setSelected(isFillType);
    }

    @Override
    public void setSeekbarEnabled(boolean isEnabled) {
        SeekBar thicknessSeekbar = (SeekBar) getSeekBarLayout().findViewById(R.id.text_thickness_seekbar);
        if (thicknessSeekbar != null) {
            // Only the thickness seekbar is toggled; the transparency seekbar is left as it is.
            SkinStyleHelper.updateSeekBarEnbled(thicknessSeekbar, isEnabled);
        }
    }
}
