/*
 * Runs a collage HSV color picker panel. It joins the picker view to its value and transparency
 * seek bars, passes picker events on to one outside listener, and keeps a recent-color history for
 * each palette type in a list next to the picker. Five in-memory lists hold those histories, and
 * historyList points at the one for the current colorUiType, which is also the list the adapter
 * draws. At construction and on reload, a background task reads the histories from the database,
 * then merges them on the UI thread with any colors saved while it ran.
 */
package com.welsatra.camera.open.edit.collage.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.edit.adapter.ColorPickerAdapter;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.widget.GradientSeekBar;
import com.welsatra.common.android.utils.widget.HsvColorPickerView;

import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;

public class ColorHsvUI {
	public static final LogObject LOG = CollageCtrlImpl.LOG;
	private ViewGroup parent;
	private View hsvColorPickerLayout;
	private HsvColorPickerView hsvColorPickerView;
	private ListView hsvColorPickerHistoryListView;
	private ColorPickerAdapter hsvColorPickerAdapter;
	private HsvColorPickerView.OnHSVStateChangedListener colorChangeListener;

	/**
	 * Starts as a separate empty list for the adapter; setHistoryList later points it at one of
	 * the five lists below, so it always shares a list object instead of copying one.
	 */
	private ArrayList<Integer> historyList = new ArrayList<Integer>();
	private ArrayList<Integer> freeBgColorList = new ArrayList<Integer>();
	private ArrayList<Integer> freeBorderColorList = new ArrayList<Integer>();
	private ArrayList<Integer> freeShadowColorList = new ArrayList<Integer>();
	private ArrayList<Integer> gridBorderColorList = new ArrayList<Integer>();
	private ArrayList<Integer> gridInnerBorderColorList = new ArrayList<Integer>();

	private ColorPaletteUiType colorUiType;

	public ColorHsvUI(ViewGroup aParent, ColorPaletteUiType aColorUiType) {
		parent = aParent;
		colorUiType = aColorUiType;
		
		hsvColorPickerLayout = parent.findViewById(R.id.collage_color_hsv_layout);
		
		hsvColorPickerView = (HsvColorPickerView) parent.findViewById(R.id.hsv_color_picker);
		hsvColorPickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		GradientSeekBar colorValueSeekBar = (GradientSeekBar) parent.findViewById(R.id.hsv_color_picker_value_seekbar);
		GradientSeekBar transparentSeekBar = (GradientSeekBar) parent.findViewById(R.id.hsv_color_picker_transp_seekbar);
		hsvColorPickerView.setSeekBar(colorValueSeekBar, transparentSeekBar);
		hsvColorPickerView.setOnStateChangedListener(hsvStateChangedListener);

		hsvColorPickerHistoryListView = (ListView) parent.findViewById(R.id.hsv_color_picker_history_list_view);
		// Taps on history entries reach itemClickListener, which the adapter receives below.
		hsvColorPickerHistoryListView.setEnabled(false);

		SkinStyleHelper.updateSeekBarThumb(colorValueSeekBar);
		SkinStyleHelper.updateSeekBarThumb(transparentSeekBar);


		int topPadding = parent.getResources().getDimensionPixelSize(R.dimen.text_color_picker_item_top_padding);
		hsvColorPickerAdapter = new ColorPickerAdapter(historyList, false, true, topPadding, itemClickListener);
		// -1 means no entry is selected, the same value indexOf gives for a color that is not in
		// the list.
		hsvColorPickerAdapter.setSelectedIndex(-1);
		hsvColorPickerHistoryListView.setAdapter(hsvColorPickerAdapter);
		// The load is asynchronous, so the history lists stay empty, apart from colors saved
		// meanwhile, until onSucceeded fills them.
		loadHsvColorHistory();
	}

	public void setOnColorChangeListener(HsvColorPickerView.OnHSVStateChangedListener listener) {
		colorChangeListener = listener;
	}

	public void setColor(int color) {
		hsvColorPickerView.setColor(color);
		updateHsvHistoryListViewSelectStatus(color);
	}

	/**
	 * indexOf returns -1 for a color not in the history, which clears the selection; the adapter
	 * is refreshed only when the index actually changes.
	 */
	private void updateHsvHistoryListViewSelectStatus(int color) {
		int index = historyList.indexOf(color);
		if (hsvColorPickerAdapter.getSelectedIndex() != index) {
			hsvColorPickerAdapter.setSelectedIndex(index);
			hsvColorPickerAdapter.notifyDataSetChanged();
		}
	}

	public void setColorUiType(ColorPaletteUiType aColorUiType) {
		colorUiType = aColorUiType;
		
		GradientSeekBar transparentSeekBar = (GradientSeekBar) parent.findViewById(R.id.hsv_color_picker_transp_seekbar);
		// Only free and inner grid border colors show the transparency bar; every other type hides
		// it and switches the adapter's picker flags to match. This method does not swap the
		// history list.
		boolean flag = (colorUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR || colorUiType == ColorPaletteUiType.FREE_BORDER_COLOR);
		if (flag == true) {
			hsvColorPickerAdapter.setColorPickerType(false, false);
			transparentSeekBar.setVisibility(View.VISIBLE);
		} else {
			hsvColorPickerAdapter.setColorPickerType(false, true);
			transparentSeekBar.setVisibility(View.GONE);
		}
		hsvColorPickerAdapter.notifyDataSetChanged();
	}

	public void showColorPicker(ColorPaletteUiType aColorUiType) {
		// The type has to be set first, because setHistoryList reads colorUiType to choose the
		// list.
		setColorUiType(aColorUiType);
		setHistoryList();
		AnimationHelper.switchHorizontalityAnimation(hsvColorPickerLayout, true, false, null);
		hsvColorPickerLayout.setVisibility(View.VISIBLE);
	}

	public void hideColorPicker() {
		AnimationHelper.switchHorizontalityAnimation(hsvColorPickerLayout, false, true, null);
		hsvColorPickerLayout.setVisibility(View.INVISIBLE);
	}

	public void setVisibility(boolean bVisible) {
		hsvColorPickerLayout.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * If colorUiType matches none of the five types, historyList keeps its current list, and the
	 * adapter is handed that list again.
	 */
	public void setHistoryList() {
		if (colorUiType == ColorPaletteUiType.FREE_BG_COLOR) {
			historyList = freeBgColorList;
		} else if (colorUiType == ColorPaletteUiType.FREE_BORDER_COLOR) {
			historyList = freeBorderColorList;
		} else if (colorUiType == ColorPaletteUiType.FREE_SHADOW_COLOR) {
			historyList = freeShadowColorList;
		} else if (colorUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
			historyList = gridBorderColorList;
		} else if (colorUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
			historyList = gridInnerBorderColorList;
		}
		hsvColorPickerAdapter.setColorList(historyList);
		hsvColorPickerAdapter.notifyDataSetChanged();
	}

	/**
	 * Updates only the in-memory history; saveColorHistory does the database write.
	 */
	private void addHistoryColor(int color) {
		if (colorUiType == ColorPaletteUiType.FREE_BG_COLOR) {
			addHistoryItem(freeBgColorList, color);
		} else if (colorUiType == ColorPaletteUiType.FREE_BORDER_COLOR) {
			addHistoryItem(freeBorderColorList, color);
		} else if (colorUiType == ColorPaletteUiType.FREE_SHADOW_COLOR) {
			addHistoryItem(freeShadowColorList, color);
		} else if (colorUiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
			addHistoryItem(gridBorderColorList, color);
		} else if (colorUiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
			addHistoryItem(gridInnerBorderColorList, color);
		}
	}

	// Fills the list with the loaded colors; colors saved while loading stay on top of them
	private void replaceHistoryItems(ArrayList<Integer> list, ArrayList<Integer> loaded) {
		ArrayList<Integer> savedWhileLoading = new ArrayList<Integer>(list);
		// clear and addAll keep the same list object, so historyList and the adapter still point
		// at it after the merge.
		list.clear();
		list.addAll(loaded);
		// Walking backwards re-adds the newest saved color last, so it ends up in front. With
		// saved [A,B] and loaded [C,D], adding B gives [B,C,D], then adding A gives [A,B,C,D].
		// Duplicates move to the front instead of repeating.
		for (int i = savedWhileLoading.size() - 1; i >= 0; i--) {
			addHistoryItem(list, savedWhileLoading.get(i));
		}
	}

	// Moves the color to the front, dropping the oldest entry when the list is full
	private void addHistoryItem(ArrayList<Integer> list, int color) {
		if (list.contains(color)) {
			// The cast selects remove(Object). Without it, the int would choose remove(int) and
			// delete by position.
			list.remove((Integer) color);
			list.add(0, color);
		} else {
			int size = list.size();
			// When the list is full at HistoryType.COLOR.max, the last (oldest) entry is dropped
			// before the insert, so the size stays at max.
			if (size >= HistoryType.COLOR.max) {
				list.remove(size - 1);
			}
			list.add(0, color);
		}
	}







	/**
	 * Reads all five histories off the UI thread and hands them to replaceHistoryItems on the UI
	 * thread.
	 */
	private void loadHsvColorHistory() {
		new DatabaseAsyncTask() {
			private ArrayList<Integer> loadedFreeBg;
			private ArrayList<Integer> loadedFreeBorder;
			private ArrayList<Integer> loadedFreeShadow;
			private ArrayList<Integer> loadedGridBorder;
			private ArrayList<Integer> loadedGridInnerBorder;

			@Override
			protected boolean executeDbWork() {
				DBContainer db = DBContainer.instance();

				// The DAO lists are read here and copied into the fields in onSucceeded(), on the
				// UI thread, so the adapter never sees a list changed in the background.
				loadedFreeBg = db.historyDao.getCollageColorList(ColorPaletteUiType.FREE_BG_COLOR);

				loadedFreeBorder = db.historyDao.getCollageColorList(ColorPaletteUiType.FREE_BORDER_COLOR);

				loadedFreeShadow = db.historyDao.getCollageColorList(ColorPaletteUiType.FREE_SHADOW_COLOR);	

				loadedGridBorder = db.historyDao.getCollageColorList(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR);	

				loadedGridInnerBorder = db.historyDao.getCollageColorList(ColorPaletteUiType.GRID_INNER_BORDER_COLOR);		

				return true;
			}

			@Override
			protected void onSucceeded() {
				// The merge, not a plain replace, keeps colors that saveColorHistory added before
				// the load finished.
				replaceHistoryItems(freeBgColorList, loadedFreeBg);
				replaceHistoryItems(freeBorderColorList, loadedFreeBorder);
				replaceHistoryItems(freeShadowColorList, loadedFreeShadow);
				replaceHistoryItems(gridBorderColorList, loadedGridBorder);
				replaceHistoryItems(gridInnerBorderColorList, loadedGridInnerBorder);
				hsvColorPickerHistoryListView.setVisibility(View.VISIBLE);
				// Shows the history list and hides its loading indicator, which stays visible
				// until this first success.
				parent.findViewById(R.id.hsv_color_picker_history_loading_view).setVisibility(View.GONE);
				setHistoryList();
				// The list contents changed, so the selection is checked again against the color
				// the picker currently shows.
				updateHsvHistoryListViewSelectStatus(hsvColorPickerView.getColor());
			}

			@Override
			protected void onFailed() {
				super.onFailed();
			}
		}.execute();
	}


	public void saveColorHistory(final Integer color) {
		// A null color is ignored, with no history or database change.
		if (color == null) {
			return;
		}
		addHistoryColor(color);
		// The history in memory and on screen updates at once; the database write below runs later
		// in the background and does not wait on it.
		setHistoryList();

		new DatabaseAsyncTask() {
			@Override
			protected boolean executeDbWork() {
				DBContainer db = DBContainer.instance();
				// colorUiType is read when this work runs, not when saveColorHistory was called.
				db.historyDao.addCollageColor(colorUiType, color);
				return true;
			}

			@Override
			protected void onSucceeded() {}
		}.execute();
	}

	/**
	 * Passes each picker event to colorChangeListener when one is set; a color change also
	 * re-syncs which history entry is highlighted.
	 */
	HsvColorPickerView.OnHSVStateChangedListener hsvStateChangedListener = new HsvColorPickerView.OnHSVStateChangedListener() {

		@Override
		public void onColorChanged(int color) {
			if (colorChangeListener != null) {
				colorChangeListener.onColorChanged(color);
			}
			updateHsvHistoryListViewSelectStatus(color);
		}

		@Override
		public void onStopPickerViewMoving() {
			if (colorChangeListener != null) {
				colorChangeListener.onStopPickerViewMoving();
			}
		}

		@Override
		public void onStopColorSeekbarTracking(SeekBar seekBar) {
			if (colorChangeListener != null) {
				colorChangeListener.onStopColorSeekbarTracking(seekBar);
			}
		}

		@Override
		public void onStopTransparentSeekbarTacking(SeekBar seekBar) {
			if (colorChangeListener != null) {
				colorChangeListener.onStopTransparentSeekbarTacking(seekBar);
			}

		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.isSelected()) {
				// 現在選択されている色をもう一度押された場合
				return;
			}
			// The tapped view's tag holds the color. The outside listener is told first, then the
			// highlight and the picker are moved to that color.
			int color = (Integer) v.getTag();
			if (colorChangeListener != null) {
				colorChangeListener.onColorChanged(color);
			}
			updateHsvHistoryListViewSelectStatus(color);
			hsvColorPickerView.setColor(color);
		}

	};

	public void reload() {
		loadHsvColorHistory();
		// This refresh runs right away, before the new load finishes; the reloaded data is shown
		// by setHistoryList in onSucceeded.
		hsvColorPickerAdapter.notifyDataSetChanged();
	}

}
