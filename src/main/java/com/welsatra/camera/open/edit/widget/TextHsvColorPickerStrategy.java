/*
 * Runs a text-color panel made of views already in the owning activity: an HSV picker with
 * brightness and transparency bars, a thickness seek bar, and a list of recently used colors.
 * Color changes from the picker and from the history list go to one OnStatusChangedListener. The
 * fill/outline flag picks which of the two history lists the adapter shows, and whether thickness
 * drags are reported as stroke or outline width. History is read from the database by a background
 * task started in the constructor, and saveColorHistory updates the in-memory lists before writing
 * the same colors to the database.
 */
package com.welsatra.camera.open.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.adapter.ColorPickerAdapter;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.GradientSeekBar;
import com.welsatra.common.android.utils.widget.HsvColorPickerView;

import java.util.ArrayList;

import jp.naver.android.common.container.BeanContainerImpl;

/**
 * Construction looks up every widget by id and uses it straight away, so the activity layout,
 * including both inflated bottom panels, must already be present, or the first null view throws
 * NullPointerException.
 */
public class TextHsvColorPickerStrategy implements TextColorPicker, EditModeAware {
    protected Activity owner;
    protected EditMode editMode;
    protected String areaCode;
    protected TextColorPicker.OnStatusChangedListener statusChangedListener;
    protected HsvColorPickerView hsvColorPickerView;
    protected ListView hsvColorPickerHistoryListView;
    protected ColorPickerAdapter hsvColorPickerAdapter;
    /**
     * Fill and outline histories, newest first; the adapter holds a reference to one of them, so
     * they are cleared and refilled in place rather than replaced, and changes show after
     * notifyDataSetChanged.
     */
    protected ArrayList<Integer> hsvFillHistoryColorList = new ArrayList<>();
    protected ArrayList<Integer> hsvOutlineHistoryColorList = new ArrayList<>();
    GradientSeekBar colorValueSeekBar;
    GradientSeekBar transparentSeekBar;
    /**
     * When true, loading and saving use the separate Instagram color history for the fill list and
     * the outline list is never read from the database.
     */
    private final boolean isInstagramColorPicker;

    /**
     * Color changes are forwarded and the highlighted history entry is matched again; the three
     * stop callbacks only send usage events, and their casts need the seek bars handed to the
     * picker to be PopupSeekBar instances.
     */
    HsvColorPickerView.OnHSVStateChangedListener hsvStateChangedListener = new HsvColorPickerView.OnHSVStateChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (statusChangedListener != null) {
                statusChangedListener.onColorChanged(color);
            }
            updateHsvHistoryListViewSelectStatus(color);
        }

        @Override
        public void onStopPickerViewMoving() {
            NStatHelper.sendEvent(getEditMode(), areaCode, "picker");
        }

        @Override
        public void onStopColorSeekbarTracking(SeekBar seekbar) {
            NStatHelper.sendEvent(getEditMode(), areaCode, "brightness", ((PopupSeekBar) seekbar).getPercent());
        }

        @Override
        public void onStopTransparentSeekbarTacking(SeekBar seekbar) {
            NStatHelper.sendEvent(getEditMode(), areaCode, "transparency", ((PopupSeekBar) seekbar).getPercent());

        }
    };

    /**
     * Applies a history entry: notifies the listener, moves the highlight and moves the picker to
     * that color.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the already highlighted entry does nothing, so it resends neither the color
            // nor the usage event.
            if (v.isSelected()) {
                return;
            }
            NStatHelper.sendEvent(getEditMode(), areaCode, "history");

            // The item's tag must hold the color as an Integer; a null tag would fail on unboxing.
            int colorValue = (Integer) v.getTag();
            if (statusChangedListener != null) {
                statusChangedListener.onColorChanged(colorValue);
            }
            updateHsvHistoryListViewSelectStatus(colorValue);
            hsvColorPickerView.setColor(colorValue);
        }
    };

    /**
     * Starts as fill, matching the adapter, which is built on the fill list.
     */
    private boolean isFillType = true;
    private View transparentSeekbarLabelLeft;
    private View transparentSeekbarLabelRight;
    private View seekbarLabelLeft;
    private View seekbarLabelRight;

    public TextHsvColorPickerStrategy(Activity owner, EditMode editMode) {
        this(owner, editMode, false);
    }

    public TextHsvColorPickerStrategy(Activity owner, EditMode editMode, boolean isInstagramColorPicker) {
        this.owner = owner;
        this.editMode = editMode;
        areaCode = "cmr_tcm";

        this.isInstagramColorPicker = isInstagramColorPicker;

        hsvColorPickerView = (HsvColorPickerView) owner.findViewById(R.id.hsv_color_picker);
        hsvColorPickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        colorValueSeekBar = (GradientSeekBar) owner.findViewById(R.id.hsv_color_picker_value_seekbar);
        transparentSeekBar = (GradientSeekBar) owner.findViewById(R.id.text_transparent_seekbar);


        // The picker drives both the brightness bar and the transparency bar from here on.
        hsvColorPickerView.setSeekBar(colorValueSeekBar, transparentSeekBar);
        hsvColorPickerView.setOnStateChangedListener(hsvStateChangedListener);

        hsvColorPickerHistoryListView = (ListView) owner.findViewById(R.id.hsv_color_picker_history_list_view);
        hsvColorPickerHistoryListView.setEnabled(false);

        SkinStyleHelper.updateSeekBarThumb(colorValueSeekBar);

        int color_picker_item_top_padding = owner.getResources().getDimensionPixelSize(R.dimen.text_color_picker_item_top_padding);
        hsvColorPickerAdapter = new ColorPickerAdapter(hsvFillHistoryColorList, false, true, color_picker_item_top_padding, itemClickListener);
        // -1 leaves no entry highlighted until the loaded history is matched against the picker
        // color in onSucceeded.
        hsvColorPickerAdapter.setSelectedIndex(-1);

        hsvColorPickerHistoryListView.setAdapter(hsvColorPickerAdapter);


        // These labels must be found before the init methods run, because both of them set states
        // and images on the labels.
        transparentSeekbarLabelLeft = getSeekBarLayout().findViewById(R.id.text_transparent_seekbar_left_img);
        transparentSeekbarLabelRight = getSeekBarLayout().findViewById(R.id.text_transparent_seekbar_right_img);
        seekbarLabelLeft = getSeekBarLayout().findViewById(R.id.text_thickness_seekbar_left_img);
        seekbarLabelRight = getSeekBarLayout().findViewById(R.id.text_thickness_seekbar_right_img);

        // Asynchronous; both lists stay empty until the task completes.
        loadHsvColorHistory();
        initTransparentSeekbar();
        initThicknessSeekbar();
    }

    private void initTransparentSeekbar() {
        // Same view as transparentSeekBar; when it exists the panel's own transparency bar is used
        // and the picker's built-in one is hidden.
        GradientSeekBar seekbar = (GradientSeekBar) owner.findViewById(R.id.text_transparent_seekbar);
        if (seekbar != null) {
            SkinStyleHelper.updateSeekBarThumb(seekbar);
            transparentSeekbarLabelLeft.setSelected(true);
            transparentSeekbarLabelRight.setSelected(true);
            ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEEPCOPY, transparentSeekbarLabelLeft);
            ResType.IMAGE.apply(StyleGuide.FG02_09, Option.DEEPCOPY, transparentSeekbarLabelRight);
            owner.findViewById(R.id.hsv_color_picker_transp_seekbar).setVisibility(View.GONE);
        }
    }

    private void initThicknessSeekbar() {
        final PopupSeekBar hsvSeekbar = (PopupSeekBar) getAnimationLayout().findViewById(R.id.text_thickness_seekbar);
        if (hsvSeekbar != null) {
            SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(), hsvSeekbar);
            seekbarLabelLeft.setSelected(true);
            seekbarLabelRight.setSelected(true);
            ResType.IMAGE.apply(StyleGuide.FG02_05, seekbarLabelLeft, seekbarLabelRight);

            SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(), hsvSeekbar);
            hsvSeekbar.setOnSeekBarChangeListener(new PopupSeekBar.OnPopupSeekBarChangeListener() {

                @Override
                public
                void onStartTrackingTouch(SeekBar seekBar) {
                    // do nothing
                }

                @Override
                public
                void onStopTrackingTouch(SeekBar seekbar) {
                    NStatHelper.sendEvent(getEditMode(), areaCode, "thickness", hsvSeekbar.getPercent());
                }

                @Override
                public
                void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    // Only user drags are reported here; programmatic changes from
                    // setThicknessSeekBarProperties report through its notify flag instead.
                    if (statusChangedListener != null && fromUser) {
                        // Fill mode maps thickness to stroke width, outline mode to outline width.
                        if (isFillType) {
                            statusChangedListener.onStrokeWidthChanged(progress);
                        } else {
                            statusChangedListener.onOutlineWidthChanged(progress);
                        }
                    }
                }

                // Create new popup view
                @Override
                public
                View onCreateView(Context context) {
                    return PopupSeekBarHelper.inflatePopupLayout(context);
                }

                // Just update text
                @Override
                public
                void onUpdateView(View view, PopupSeekBar seekbar) {
                    TextView textView = (TextView) view;
                    textView.setText(hsvSeekbar.getPercent());
                }
            });
        }
        // Defaults to a 0–50 range at 25 without notifying; this runs even when the bar was not
        // found, and the listener is not yet set during construction.
        setThicknessSeekBarProperties(50, 25, false);
    }

    @Override
    public void setThicknessSeekBarProperties(int maxLength, int defaultProgress, boolean notify) {
        SeekBar seekbar = (SeekBar) getSeekBarLayout().findViewById(R.id.text_thickness_seekbar);
        if (seekbar != null) {
            seekbar.setMax(maxLength);
            seekbar.setProgress(defaultProgress);
        }
        if (notify && statusChangedListener != null) {
            if (isFillType) {
                statusChangedListener.onStrokeWidthChanged(defaultProgress);
            } else {
                statusChangedListener.onOutlineWidthChanged(defaultProgress);
            }
        }
    }

    private void loadHsvColorHistory() {
        // executeDbWork fills the lists from the history DAO, and onSucceeded reveals the list,
        // hides the loading view and refreshes the highlight.
        new DatabaseAsyncTask() {

            @Override
            protected boolean executeDbWork() {
                // Called before DBContainer.instance(); its return value is not used.
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();

                if (isInstagramColorPicker) {
                    hsvFillHistoryColorList.clear();
                    hsvFillHistoryColorList.addAll(dbContainer.historyDao.getInstagramColorList());
                } else {
                    hsvFillHistoryColorList.clear();
                    hsvFillHistoryColorList.addAll(dbContainer.historyDao.getColorList(false));
                    hsvOutlineHistoryColorList.clear();
                    hsvOutlineHistoryColorList.addAll(dbContainer.historyDao.getColorList(true));
                }

                return true;
            }

            @Override
            protected void onSucceeded() {
                // If the loading view is no longer in the activity, the panel views are left
                // untouched.
                if (owner.findViewById(R.id.hsv_color_picker_history_loading_view) == null) {
                    return;
                }
                hsvColorPickerHistoryListView.setVisibility(View.VISIBLE);
                owner.findViewById(R.id.hsv_color_picker_history_loading_view).setVisibility(View.GONE);
                hsvColorPickerAdapter.notifyDataSetChanged();

                // The picker may already show a color that is in the freshly loaded history, so
                // the highlight is matched again now that the data is present.
                updateHsvHistoryListViewSelectStatus(hsvColorPickerView.getColor());
            }

            @Override
            protected void onFailed() {
                super.onFailed();
            }
        }.execute();
    }

    private void updateHsvHistoryListViewSelectStatus(int newColorValue) {
        // Example: outline list [red, blue] with blue picked gives index 1; a color not in the
        // list gives -1, which clears the highlight. The adapter redraws only when the index
        // actually changes.
        ArrayList<Integer> list = isFillType ? hsvFillHistoryColorList : hsvOutlineHistoryColorList;
        int index = list.indexOf(newColorValue);
        if (hsvColorPickerAdapter.getSelectedIndex() != index) {
            hsvColorPickerAdapter.setSelectedIndex(index);
            hsvColorPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the panel is not in the layout; the thickness bar lookup in
     * initThicknessSeekbar dereferences it without a check.
     */
    @Override
    public View getAnimationLayout() {
        return owner.findViewById(R.id.text_bottom_hsv_color_inflated_id);
    }

    /**
     * Also dereferenced without a check by the constructor and by the seek bar methods.
     */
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
        // Setting the picker first keeps the picker and the history highlight showing the same
        // color.
        hsvColorPickerView.setColor(color);
        updateHsvHistoryListViewSelectStatus(color);
    }

    /**
     * Keeps a list newest first with no duplicates and at most HistoryType.COLOR.max entries.
     * Example: with a max of 10 and a full list, a new color removes the entry at index 9 and is
     * inserted at 0, so the size stays 10; a color already in the list just moves to the front.
     */
    private void addHistoryList(ArrayList<Integer> srcList, int color) {
        if (srcList.contains(color)) {
            // The Integer cast selects remove(Object); passing an int would call remove(int) and
            // treat the color as an index.
            srcList.remove((Integer) color);
            srcList.add(0, color);
        } else {
            int index = srcList.size();
            if (index >= HistoryType.COLOR.max) {
                index--;
                srcList.remove(index);
            }
            srcList.add(0, color);
        }
    }

    /**
     * A null argument skips that history; the in-memory lists and adapter update at once, and the
     * database write follows on a separate task.
     */
    public void saveColorHistory(final Integer fillColor, final Integer outlineColor) {
        // add colors to the in-memory history lists
        if (fillColor != null) {
            addHistoryList(hsvFillHistoryColorList, fillColor);
        }
        if (outlineColor != null) {
            addHistoryList(hsvOutlineHistoryColorList, outlineColor);
        }
        hsvColorPickerAdapter.notifyDataSetChanged();

        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();

                if (isInstagramColorPicker) {
                    // In Instagram mode only fillColor is written, passed as it is.
                    dbContainer.historyDao.addInstagram(fillColor);
                } else {
                    if (fillColor != null) {
                        dbContainer.historyDao.addColor(false, fillColor);
                    }
                    if (outlineColor != null) {
                        dbContainer.historyDao.addColor(true, outlineColor);
                    }
                }

                return true;
            }

            @Override
            protected void onSucceeded() {
            }
        }.execute();
    }

    @Override
    public void setFillTypeEnabled(boolean enabled) {
        // The adapter's type and list are swapped only when the mode actually changes, avoiding a
        // needless rebuild.
        if (isFillType != enabled) {
            isFillType = enabled;
            hsvColorPickerAdapter.setColorPickerType(false, isFillType);
            hsvColorPickerAdapter.setColorList(isFillType ? hsvFillHistoryColorList : hsvOutlineHistoryColorList);
            hsvColorPickerAdapter.notifyDataSetChanged();
        }
        // Labels are set on every call: selected in fill mode, unselected in outline mode, so they
        // stay in step even when the mode is unchanged.
        seekbarLabelLeft.setSelected(isFillType);
        seekbarLabelRight.setSelected(isFillType);
        transparentSeekbarLabelLeft.setSelected(isFillType);
        transparentSeekbarLabelRight.setSelected(isFillType);
    }

    @Override
    public void setSeekbarEnabled(boolean enabled) {
        // Only the thickness bar's enabled styling changes; the picker bars are left untouched.
        SeekBar seekbar = (SeekBar) getSeekBarLayout().findViewById(R.id.text_thickness_seekbar);
        if (seekbar != null) {
            SkinStyleHelper.updateSeekBarEnbled(seekbar, enabled);
        }
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }
}
