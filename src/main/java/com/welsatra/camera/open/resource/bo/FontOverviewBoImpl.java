package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.api.FontServerApi;
import com.welsatra.camera.open.resource.api.FontServerApiImpl;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.FontMeta;
import com.welsatra.camera.open.resource.model.font.FontOverviewContainer;
import com.welsatra.camera.open.resource.model.font.LocaledDownloadedFont;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * Font business logic implementation. Server and DB data is parsed in this class.
 * 
 * 
 */
public class FontOverviewBoImpl implements FontOverviewBo {

	/**
	 * Each instance starts with an API client, an empty container and a synchronized set of
	 * downloading ids.
	 */
	static final LogObject LOG = new LogObject("njapp");

	/**
	 * Current font container instance.
	 */
	volatile FontOverviewContainer fontContainer;

	/**
	 * set of downloading item's id
	 */
	Set<Long> downloadingIdSet;

	FontServerApi api;
	{
		api = new FontServerApiImpl();
		fontContainer = new FontOverviewContainer();
		// The set is synchronized because updateDownloadingStatus and populate may reach it from
		// different threads.
		downloadingIdSet = Collections.synchronizedSet(new HashSet<Long>());
	}

	/**
	 * The API load is started before checkExpired runs; checkExpired looks only at the current
	 * container, which is still empty on the first call.
	 */
	@Override
	public boolean load(OnLoadListener listener) {
		OnLoadListener fontListener = new FontOnLoadListener(listener);
		HandyProfiler profiler = new HandyProfiler(LOG);

		// load from API
		api.load(fontListener);

		if (AppConfig.isDebug()) {
			profiler.tockWithDebug("FontBoImpl.load");
		}

		// When expired fonts are found this starts a second API load.
		checkExpired(listener);
		return true;
	}

	/**
	 * Populate container with the newest data from server and DB. This method is called when the API data is
	 * loaded.
	 */
	private void populate() {
		HandyProfiler profiler = new HandyProfiler(LOG);
		DBContainer container = new DBContainer();
		List<DownloadedFont> downloadedList = null;
		Map<Long, FontMeta> meta = null;
		try {
			// get from DB
			downloadedList = container.downloadedFontDao.getDownloadedList();
			meta = container.fontMetaDao.getMap();
		} finally {
			container.close();
		}
		// A copy is taken because populateContainer removes items from the list it is given.
		List<Font> list = new ArrayList<Font>(api.getList());

		// populate
		populateContainer(list, downloadedList, meta);

		if (AppConfig.isDebug()) {
			profiler.tockWithDebug("FontBoImpl.populate");
		}
	}

	/**
	 * Font list and downloaded list's relation is optional/required.<br>
	 * Font list is OK(even without corresponding downloaded data).<br>
	 * Downloaded list must have corresponding font list data.
	 * 
	 * @param list
	 *            Font list. This might be updated.
	 * @param downloadedList
	 *            DownloadedFont list. This might be updated.
	 */
	void populateContainer(List<Font> list, List<DownloadedFont> downloadedList, Map<Long, FontMeta> meta) {
		removeDuplicatedFontList(list, downloadedList);

		BasicPreference preference = BasicPreferenceAsyncImpl.instance();
		LocaleType locale = preference.getLocale();
		LocaleType defaultLocale = preference.getDefaultLocale();

		// populate
		FontOverviewContainer fontContainer = new FontOverviewContainer();
		fontContainer.populate(list, downloadedList, meta, locale, defaultLocale, downloadingIdSet);
		this.fontContainer = fontContainer;
	}

	/**
	 * Remove down loaded font from the list, in order to avoid duplicate downloading.
	 * 
	 * @param list
	 *            font list
	 * @param downloadedList
	 *            downloaded font list
	 */
	private void removeDuplicatedFontList(List<Font> list, List<DownloadedFont> downloadedList) {
		// list to map
		Map<Object, Font> fontMap = new HashMap<Object, Font>();
		int sortOrder = 0;
		for (Font font : list) {
			fontMap.put(font.id, font);
			font.sortOrder = sortOrder++;
		}

		// detect consistency
		List<DownloadedFont> invalidList = new ArrayList<DownloadedFont>();
		for (DownloadedFont downloaded : downloadedList) {
			Font font = fontMap.get(downloaded.id);
			if (font != null) {
				// remove to avoid duplication
				list.remove(font);
				// apply sort order
				downloaded.setSortOrder(font.sortOrder);
			} else {
				// Collected first and removed after the loop so downloadedList is never changed
				// while it is being iterated.
				invalidList.add(downloaded);
			}
		}

		// Runs after the duplicate check, so a downloaded font still takes its sortOrder from a
		// server entry even when that entry is expired.
		removeExpiredAtServer(list);

		// inconsistency data in this device is removed
		for (DownloadedFont downloaded : invalidList) {
			LOG.warn("downloadedFont is removed since inconsistency - " + downloaded);
			downloadedList.remove(downloaded);
		}

		// sort downloadedList by sortOrder
		Collections.sort(downloadedList);
	}

	/**
	 * Drops server fonts whose downloadable period has ended, collecting them first so the list is
	 * not changed mid-iteration.
	 */
	private void removeExpiredAtServer(List<Font> list) {
		HandyProfiler profiler = new HandyProfiler(LOG);
		List<Font> removeList = new ArrayList<Font>();

		for (Font generic : list) {
			if (generic.isDownloadableExpired()) {
				removeList.add(generic);
			}
		}
		for (Font generic : removeList) {
			list.remove(generic);
		}
		if (AppConfig.isDebug()) {
			profiler.tockWithDebug("FontBoImpl.removeExpiredAtServer");
		}
	}

	@Override
	public FontOverviewContainer getContainer() {
		return fontContainer;
	}

	/**
	 * A new API instance is created so the reload does not reuse the previous client's state.
	 */
	@Override
	public void refresh(OnLoadListener listener) {
		api = new FontServerApiImpl();
		load(listener);
	}

	/**
	 * In order to update downloaded expired, cancel expired and refresh.<br>
	 * This method is called within {@link FontOverviewBoImpl#load(OnLoadListener)}.<br>
	 * Changes are stored to DB.
	 */
	@Override
	public boolean checkExpired(OnLoadListener listener) {
		if (fontContainer.isEmpty()) {
			return false;
		}

		boolean needToRefresh = false;
		LOG.debug("=== checkExpired ===");
		for (LocaledDownloadedFont downloaded : fontContainer.downloadedListWithEngLang) {
			DownloadedFontBo bo = new DownloadedFontBoImpl();
			// A font that is valid and not expired is expired only if needToExpire says so. One
			// that is expired or invalid has its download cancelled. An unchanged font skips the
			// refresh flag.
			if (!downloaded.isReallyExpired() && downloaded.isValidIfDownloaded()) {
				// Check if it is expired by local data
				if (downloaded.needToExpire()) {
					// logic to update
					bo.expireDownload(downloaded.getId());
				} else {
					continue;
				}
			} else {
				// if invalid or it is not expired but disabled now
				bo.cancelDownload(downloaded.getId());
			}
			needToRefresh = true;
		}

		if (needToRefresh) {
			LOG.info("=== checkExpired needToRefresh ===");
			// A single refresh is done after all DB updates, not one per font.
			api = new FontServerApiImpl();
			api.load(new FontOnLoadListener(listener));
		}
		return needToRefresh;
	}

	@Override
	public void updateDownloadingStatus(long id, boolean downloading) {
		// The id set is also updated so the downloading state is carried into the next container
		// that populate builds.
		fontContainer.updateDownloadingStatus(id, downloading);

		if (downloading) {
			downloadingIdSet.add(id);
		} else {
			downloadingIdSet.remove(id);
		}
	}

	@Override
	public boolean isContainerEmpty() {
		return fontContainer.isEmpty();
	}

	/**
	 * Rebuilds the container from fresh data before it notifies the wrapped listener.
	 */
	class FontOnLoadListener implements OnLoadListener {

		private OnLoadListener listener;

		public FontOnLoadListener(OnLoadListener listener) {
			this.listener = listener;
		}

		@Override
		public void onDataLoaded() {
			// put the newest data from the server until now
			populate();

			listener.onDataLoaded();
		}

		@Override
		public void onException(Exception e) {
			listener.onException(e);
		}
	}

}
