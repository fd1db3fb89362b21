/*
 * Keeps a history of filters the user can step through, and picks new filters at random, weighted
 * by how often each filter was used for shots. The one shared instance starts with a single
 * history entry for filter ordinal 0. It then loads saved data from the key-value store on a
 * background executor. Until that load sets isLoadCompleted, the navigation, reset and save
 * methods return null or 0, or do nothing. getNextFilter moves forward through randomHistory and
 * draws a fresh filter once it passes the end, while getPrevFilter moves back. Shots recorded by
 * addUsedFilter feed updateWeight, which rebuilds the percentage weights that the draw reads.
 */
package com.welsatra.camera.open.shooting.live.model;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.resource.dao.KeyValueDao;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.welsatra.common.android.utils.util.SafeRunnable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import jp.naver.android.commons.AppConfig;

/**
 * 필터 history 및 필터자동선택 기능 관련 모델 
 *
 */
public class FilterRandomModel {
	
	LogObject LOG = new LogObject("random");
	
	/**
	 * Limits both the trimming in addFilterHistroy and the cursor clamp in getNextFilter.
	 */
	private static final int RANDOM_HISTORY_SIZE = 100;
	private static final int MINIMUM_USE_COUNT = 10;
	/**
	 * Number of latest randomHistory entries a new random pick must differ from. When there are
	 * fewer filters, isRecentlyUsed lowers it to one less than the filter count.
	 */
	private static final int RECENT_NOT_USE_SIZE = 5;

	private static FilterRandomModel instance = null;
	
	private static final int SHOT_HISTORY_SIZE = 100;
	
	/**
	 * Creates the instance on the first call and returns it at once with its in-memory defaults.
	 * The stored data loads afterwards on the executor, so early callers see the defaults until
	 * isLoadCompleted turns true.
	 */
	public static FilterRandomModel getInstance() {
		if (instance == null) {
			instance = new FilterRandomModel();
			
			HandyExecutor.execute(new SafeRunnable() {
				@Override
				protected void runSafely() throws Exception {
					instance.loadDataAsync();
				}
			});
		}

		return instance;
	}

	private Map<FilterModel, FilterWeightModel> filterWeight;

	/**
	 * Index 0 is given filter ordinal 0 so that currentIndex 0 points at an entry before any load.
	 * Weights are built from the empty shot history, so each filter starts with its default share.
	 */
	private FilterRandomModel() {
		addHistory(0);

		updateWeight();
	}

	/**
	 * One navigation step: the filter's ordinal and its random parameter, so revisiting the step
	 * restores the same look.
	 */
	private class History {
		public int filterIndex;
		public int randomParam;
	}
	
	/**
	 * Saved as a single JSON value under KEY_DATA: the navigation history, the ordinals of the
	 * filters used for shots, and the cursor into the history.
	 */
	private class Data {
		public ArrayList<History> randomHistory =  new ArrayList<History>();
		public ArrayList<Integer> shotHistory = new ArrayList<Integer>();
		public int currentIndex = 0;
	}

	private Data historyData = new Data();

	private void addHistory(int filterIndex) {
		addHistory(filterIndex, 0);
	}
	
	private void addHistory(int filterIndex, int randomParam) {
		History history = new History();
		history.filterIndex = filterIndex;
		history.randomParam = randomParam;
		historyData.randomHistory.add(history);
	}
	
	private int getFilterIndex(int index) {
		return getHistory(index).filterIndex;
	}
	
	private History getHistory(int index) {
		return historyData.randomHistory.get(index);
	}
	
	/**
	 * Appends an entry and stores the filter's current random parameter only when isRandom() is
	 * true; other filters get 0.
	 */
	public void addFilterHistroy(FilterModel filter) {
		int filterIndex = filter.ordinal();
		
		// History 최대 크기 제한
		if (historyData.randomHistory.size() > RANDOM_HISTORY_SIZE) {
			// Trimming runs before the append and only when the size is above 100, so the list
			// settles at 101 entries.
			historyData.randomHistory.remove(1); // 기본 필터 이후부터 갯수 제한
		}

		if (filter.isRandom()) {
			addHistory(filterIndex, filter.getCurRandomParam());
		} else {
			addHistory(filterIndex);
		}
	}

	/**
	 * Records one shot with this filter and recomputes the weights. Because the oldest ordinal is
	 * dropped before the append, at most 101 ordinals are kept.
	 */
	public void addUsedFilter(FilterModel filter) {
		int filterIndex = filter.ordinal();

		// History 최대 크기 제한
		if (historyData.shotHistory.size() > SHOT_HISTORY_SIZE) {
			historyData.shotHistory.remove(0);
		}

		historyData.shotHistory.add(filterIndex);

		updateWeight();
	}
	
	public void clearHistory(boolean isStoryToLiveSwitching) {
		// The entry under the cursor is read before clear(), because the clear would discard it.
		History currentHistory = getHistory(historyData.currentIndex);
		
		historyData.randomHistory.clear();
		addHistory(0);
		
		// When switching, the entry that was showing is kept at index 1 and the cursor stays on
		// it. Otherwise the cursor returns to the base entry at index 0.
		if (isStoryToLiveSwitching) {
			historyData.randomHistory.add(currentHistory);
			historyData.currentIndex = 1;
		} else {
			historyData.currentIndex = 0;
		}
	}

	public void refresh() {
		updateWeight();
	}

	/**
	 * 각 필터 자동 선택 가중치(전체 100%)를 갱신한다.
	 */
	private void updateWeight() {
		// A fresh map is built on every call, so counts from earlier calls never pile up. EnumMap
		// iterates in ordinal order, which sets the order of the cumulative ranges used in
		// getRandomFilter.
		filterWeight = new EnumMap<FilterModel, FilterWeightModel>(FilterModel.class);
		for (FilterModel e : FilterModel.values()) {
			filterWeight.put(e, new FilterWeightModel(e));
		}

		if (!historyData.shotHistory.isEmpty()) {
			for (Integer filter : historyData.shotHistory) {
				// Stored values are enum ordinals, so they map back correctly only while
				// FilterModel keeps its declaration order.
				FilterModel filterType = FilterModel.values()[filter];
				filterWeight.get(filterType).setUsageCount(filterWeight.get(filterType).getUsageCount() + 1);
			}
		}

		float total = 0.0f;

		for (FilterWeightModel m : filterWeight.values()) {
			float weight = 0.0f;
			if (m.isEnable()) {
				// Example: a default weight of 3 with 6 recorded shots gives 3 + 6/3 = 5.
				weight = m.getFilterType().getDefaultRandomWeight() + (float) m.getUsageCount() / 3;
			}
			m.setWeight(weight);

			total += weight;
		}

		for (FilterWeightModel m : filterWeight.values()) {
			// Scales the weights to percentages that add up to 100. For example, raw weights 5 and
			// 15 become 25 and 75.
			m.setWeight(m.getWeight() / total * 100);
			if (m.getWeight() != 0 && AppConfig.isDebug()) {
				LOG.debug(String.format("filter %s, weight %f", m.getFilterType(), m.getWeight()));
			}
		}
	}

	private Random random = new Random(System.currentTimeMillis());

	/**
	 * 각 필터별 이용 회수에 기반한 자동선택 가중치를 반영하여 필터를 선택한다.
	 * 
	 * - 최근 히스토리(최대 5개)에 들어 있는 필터는 배제
	 * - 촬영 기록이 10장 이하인 경우 디폴트 weight 3 미만인 필터는 배제
	 * 
	 * @return 자동 선택 필터
	 */
	private FilterModel getRandomFilter() {
		// Stays ORIGINAL when the drawn value falls in no range.
		FilterModel result = FilterModel.ORIGINAL;

		// Draws again until the pick is neither among the latest history entries nor excluded by
		// checkUsageRule.
		do {
			float value = random.nextFloat() * 100;
			float bound = 0;
			FilterWeightModel model = null;
			for (FilterWeightModel weight : filterWeight.values()) {
				if (!weight.isEnable()) {
					continue;
				}

				// Example: with weights 25 and 75, a drawn 30 passes the first bound of 25 and
				// stops at 100, so the second filter is picked.
				bound += weight.getWeight();

				if (value < bound) {
					model = weight;
					break;
				}
			}

			if (model != null) {
				result = model.getFilterType();
			}

			LOG.info(String.format("get random value %f, selected filter %s", value, result));

		} while (isRecentlyUsed(result) || checkUsageRule(result));

		return result;
	}

	private boolean checkUsageRule(FilterModel filter) {
		// 10장 이하인 경우에만 적용
		if (historyData.shotHistory.size() > MINIMUM_USE_COUNT) {
			return false;
		}

		// 디폴트 weight 3 미만인 경우 배제
		if (filter.getDefaultRandomWeight() < 3) {
			LOG.info("checkUsageRule true");
			// A true result makes getRandomFilter discard this pick and draw again.
			return true;
		}

		return false;
	}

	private boolean isRecentlyUsed(FilterModel filter) {
		int checkSize = RECENT_NOT_USE_SIZE;

		// 필터 수가 적으면 (전체 - 1)개까지만 검사한다.
		if (filterWeight.size() - 1 < RECENT_NOT_USE_SIZE) {
			checkSize = filterWeight.size() - 1;
		}

		//최근 N회 사용하지 않은 filter를 적용한다.
		int currentIndex = historyData.randomHistory.size() - 1;
		// Counts back from the last entry in the list, not from currentIndex. With checkSize 5 and
		// 8 entries it checks entries 7 down to 3, and it stops early at index 0 when fewer
		// entries exist.
		for (int i = 0; i < checkSize; i++) {
			if (currentIndex - i < 0) {
				break;
			}

			FilterModel filterType = FilterModel.values()[getFilterIndex(currentIndex - i)];
			if (filterType == filter) {
				LOG.info("isRecentlyUsed true");
				return true;
			}
		}

		return false;
	}

	/**
	 * Puts the stored random parameter back onto the shared enum constant, so the filter returned
	 * carries the parameter it had when first shown.
	 */
	private FilterModel getFilter(int index) {
		History history = getHistory(index);
		
		FilterModel filterType = FilterModel.values()[history.filterIndex];
		if (filterType.isRandom()) {
			filterType.setCurRandomParam(history.randomParam);
		}
		
		return filterType;
	}

	public void removeAfter() {
		if (!isLoadCompleted) {
			return;
		}
		
		// Removes every entry after the cursor, going from the end so that each removal leaves the
		// indices still to be visited unchanged. The next getNextFilter then draws a new filter
		// instead of replaying the removed ones.
		for (int i = historyData.randomHistory.size() - 1; i > historyData.currentIndex; i--) {
			historyData.randomHistory.remove(i);
		}
	}

	public FilterModel getNextFilter() {
		if (!isLoadCompleted) {
			return null;
		}
		
		FilterModel filterType = null;
		
		historyData.currentIndex++;
		
		boolean isNewFilter = false;
		// Example: at cursor 100 the increment gives 101, which is clamped back to 100 and forces
		// a new draw that is appended even though entry 100 exists.
		if (historyData.currentIndex > RANDOM_HISTORY_SIZE) {
			historyData.currentIndex = RANDOM_HISTORY_SIZE;
			isNewFilter = true;
		}
		
		if (historyData.currentIndex < historyData.randomHistory.size() && !isNewFilter) {
			filterType = getFilter(historyData.currentIndex);
		} else {			
			// A fresh pick gets a new random parameter before it is recorded, so the history entry
			// holds the parameter that is shown.
			filterType = getRandomFilter();
			if (filterType.isRandom()) {
				filterType.updateRandomParam();
			}
			
			addFilterHistroy(filterType);
		}

		LOG.info(String.format("getNextFilter() - random history size: %d, current index: %d", historyData.randomHistory.size(), historyData.currentIndex));

		return filterType;
	}

	public FilterModel getPrevFilter() {
		if (!isLoadCompleted) {
			return null;
		}
		
		// 첫 번째 히스토리(0)에서는 이전으로 가지 않는다.
		if (historyData.currentIndex == 0) {
			return null;
		}

		historyData.currentIndex--;
		
		LOG.info(String.format("getPrevFilter() - random history size: %d, current index: %d", historyData.randomHistory.size(), historyData.currentIndex));
		
		return getFilter(historyData.currentIndex);
	}

	/**
	 * Takes a filter ordinal and returns its normalised percentage from the last updateWeight, or
	 * 0 before loading finishes.
	 */
	public float getFilterWeight(int filterIndex) {
		if (!isLoadCompleted) {
			return 0.0f;
		}
		FilterModel filter = FilterModel.values()[filterIndex];
		return filterWeight.get(filter).getWeight();
	}

	public void resetRandomHistory() {
		if (!isLoadCompleted) {
			return;
		}
		
		// Gives the same result as clearHistory(false), but does nothing until loading completes.
		historyData.randomHistory.clear();
		addHistory(0);
		historyData.currentIndex = 0;
	}

	public FilterModel getCurrentFilterType() {
	    return FilterModel.values()[getHistory(historyData.currentIndex).filterIndex];
    }

	public void updateCurrentFilterRandomParam(int randomParam) {
		// Changes only the stored parameter of the entry under the cursor, so returning to that
		// entry brings back the new value.
		getHistory(historyData.currentIndex).randomParam = randomParam;
	}
	
	private static final String KEY_DATA = "FilterRandomModel.Data";
	/**
	 * Returns null when nothing is stored. When parsing fails it also deletes the stored value, so
	 * the same bad data is not read again. The finally block closes the container on every path.
	 */
	private Data loadData() {
	    DBContainer container = new DBContainer();
        KeyValueDao keyValueDao = container.keyValueDao;
        try {
            String value = keyValueDao.get(KEY_DATA);
            if (null == value) {
                return null;
            }
            
            try {
                Gson gson = new Gson();
                return gson.fromJson(value, Data.class);
            } catch (JsonSyntaxException e) {
                keyValueDao.delete(KEY_DATA);
            }
            
            return null;
        } finally {
        	container.close();
        }
	}
	/**
	 * Assigned only in loadDataAsync, whether or not saved data was found.
	 */
	private boolean isLoadCompleted;
	/**
	 * Runs on the executor task started in getInstance. It replaces the in-memory history only
	 * when stored data exists, then rebuilds the weights from that data's shot history.
	 */
	private void loadDataAsync() {
		Data data = loadData();

		if (loadData() != null) {
			historyData = data;

			updateWeight();
		}

		isLoadCompleted = true;
	}
	
	public void saveFilterHistroy() {
		if (!isLoadCompleted) {
  			return;
		}
		
		// Serialises the whole Data object, cursor included. historyData is read when the task
		// runs, not when this method is called.
		HandyExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				DBContainer container = new DBContainer();
				KeyValueDao keyValueDao = container.keyValueDao;
				try {			
					Gson gson = new Gson();
					keyValueDao.put(KEY_DATA, gson.toJson(historyData));
				} finally {
					container.close();
				}
			}
		});
	}
	
	public boolean canRandom() {
		return true;
	}
}
