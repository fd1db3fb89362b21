/*
 * Lays out the filter strip as one flat list of positions and converts between those positions,
 * FilterItem objects and FilterModel values. Position 0 is the original filter. When favorites
 * exist, positions 1..n are the favorites in stored order, n+1 is a division, and the full filter
 * list follows. The favorite ids live in one process-wide enum holder that is loaded from
 * preferences and written back by sync(). The model also tracks the selected position together
 * with a snapshot of its item, so refresh() can find that item again after the favorites change.
 */
package com.welsatra.camera.open.edit.filter;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.common.android.utils.model.BaseStateModel;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterListModel extends BaseStateModel {
	public static final int ORIGINAL = 1;

	public static final int FAVORITE = 2;

	public static final int NORMAL = 4;

	public static final int DIVISION = 3;

	/**
	 * One strip entry. favoriteArea tells whether it sits in the favorites section; favorite tells
	 * whether its filter id is currently in the favorites list.
	 */
	public static class FilterItem {
		public boolean favoriteArea;

		public FilterModel filter;

		public boolean favorite;

		public FilterItem(FilterModel filter, boolean favoriteArea) {
			this.filter = filter;
			this.favoriteArea = favoriteArea;
		}

		public FilterItem() {
		}
	}

	/**
	 * Example: 40 filters and 3 favorites give 40 + 1 + 3 = 44 rows, because the division adds one
	 * row.
	 */
	public int getListSize() {
		int size = getFavoriteIdList().size();
		return (size > 0) ? holder.filters.length + 1 + size : holder.filters.length ;
	}

	public int getViewType(int position) {
		if (position == 0) {
			return ORIGINAL;
		}

		int size = getFavoriteIdList().size();
		// With 3 favorites, positions 1–3 are FAVORITE, position 4 is DIVISION, and positions from
		// 5 on are NORMAL.
		if (size != 0 && position <= size + 1) {
			boolean isFavorite = position < size + 1;
			return isFavorite ? FAVORITE : DIVISION;
		}

		return NORMAL;
	}

	public List<Integer> getFavoriteIdList() {
		return holder.list;
	}

	private FilterItem prevFilterItem;

	/**
	 * Read once from a dimension resource when the class is loaded.
	 */
	public static int FILTER_OPACITY_HEIGHT = GraphicUtils.getDimensionPixelSize(R.dimen.filter_opacity_layout_height);

	/**
	 * A single instance shared by every FilterListModel, so a reorder made through one model is
	 * seen by all of them. At first use it maps each filter id to its ordinal and loads the saved
	 * favorite ids, dropping any id that matches no current filter.
	 */
	public enum FavoriteListHolder {
		INSTANCE;

		public List<Integer> list = new ArrayList<Integer>();

		public FilterModel[] filters = FilterModel.values();

		public HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();

		FavoriteListHolder() {
			for (FilterModel f : filters) {
				idMap.put(f.id, f.ordinal());
			}

			for (Integer id : CameraStatePreferenceAsyncImpl.instance().getFilterFavoriteList()) {
				if (idMap.containsKey(id)) {
					list.add(id);
				}
			}
		}

		/**
		 * Persists the current favorite order; callers run this after changing the list.
		 */
		public void sync() {
			CameraStatePreferenceAsyncImpl.instance().setFilterFavoriteList(list);
		}
	};

	public int findPositionByNstat(String armId) {
		FilterModel armModel = FilterModel.findByNStat(armId);
		if (armModel == null) {
			return -1;
		}

		// A normal row sits at its ordinal plus the favorites-and-division offset. Example:
		// ordinal 5 with 3 favorites gives position 9.
		int itemIdx = armModel.ordinal();
		int favoriteCount = getFavoriteIdList().size();
		// the favorite area and its division only exist when there are favorites
		if (favoriteCount > 0) {
			itemIdx += favoriteCount + 1;
		}
		return itemIdx;
	}

	public void sync() {
		holder.sync();
	}

	public FilterItem getPrevFilterItem() {
		return prevFilterItem;
	}

	public void setPrevFilterItem(FilterItem prevFilterItem) {
		this.prevFilterItem = prevFilterItem;
	}

	public FavoriteListHolder holder = FavoriteListHolder.INSTANCE;

	private FilterItem selectedItem;

	private int selectedPosition;

	private boolean opacityMode;

	/**
	 * Finds the selected item's position again after the favorite list has shifted; returns
	 * whether that position changed.
	 */
	public boolean refresh() {
		return (selectedItem == null) ? false : setSelectedPosition(filterItemToPosition(selectedItem));
	}

	public int filterItemToPosition(FilterItem item) {
		if (item == null || item.filter.isOriginal())
			return 0;

		// A favorite-area item whose id has been removed from favorites falls through to its row
		// in the normal section.
		if (item.favoriteArea) {
			int idx = holder.list.indexOf(item.filter.id);
			if (idx >= 0)
				return idx + 1;
		}

		return filterModelToPosition(item.filter);
	}

	public int filterModelToPosition(FilterModel filterModel) {
		if (filterModel == null)
			return 0;
		if (filterModel.isOriginal())
			return 0;

		int basicOffset = holder.idMap.get(filterModel.id);

		// The offset counts the favorite rows plus the division row, and is 0 when there are no
		// favorites.
		int offset = holder.list.isEmpty() ? 0 : 1 + holder.list.size();

		return offset + basicOffset;
	}

	public void toggleOpacityMode() {
		setOpacityMode(!opacityMode);
	}

	public void setOpacityMode(boolean opacityMode) {
		this.opacityMode = opacityMode;
	}

	public boolean getOpacityMode() {
		return this.opacityMode;
	}

	/**
	 * Returns a freshly built item each time, or null for the division row.
	 */
	public FilterItem positionToFilterItem(int position) {
		int viewType = getViewType(position);
		if (viewType == DIVISION) {
			return null;
		}

		FilterItem item = new FilterItem();
		item.favoriteArea = (viewType == FAVORITE);

		if (position == 0) {
			item.filter = FilterModel.ORIGINAL;
		} else if (viewType == FAVORITE) {
			int favPosition = position - 1;
			int filterId = getFavoriteIdList().get(favPosition);
			item.filter = holder.filters[holder.idMap.get(filterId)];
		} else {
			int size = getFavoriteIdList().size();
			if (size == 0) {
				item.filter = holder.filters[position];
			} else {
				int offset = size + 1;
				// Example: 3 favorites and position 9 give filters[9 - 4] = filters[5], which
				// matches filterModelToPosition.
				item.filter = holder.filters[position - offset];
			}
		}

		item.favorite = getFavoriteIdList().contains(item.filter.id);
		return item;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public FilterModel getCurrentFilter() {
		FilterItem item = positionToFilterItem(selectedPosition);
		// A selection that lands on the division falls back to the original filter.
		return (item == null) ? FilterModel.ORIGINAL : item.filter;
	}

	/**
	 * Returns false and keeps the old item snapshot when the position does not change.
	 */
	public boolean setSelectedPosition(int position) {
		if (selectedPosition == position)
			return false;

		selectedPosition = position;
		this.selectedItem = positionToFilterItem(position);
		return true;
	}
}
