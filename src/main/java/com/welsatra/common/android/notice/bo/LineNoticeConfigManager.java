/*
 * Reads a properties file from the app assets and pushes its values into the static
 * LineNoticeConfig. Loading fills the shared static prop, and every private setter reads from it,
 * so they only run after a successful load inside setConfigByPropertyFile. An empty file name or
 * an empty or unreadable file changes nothing. Otherwise app id, phase and market are copied only
 * when present, while polling interval, new-count cache and app info cache fall back to 10, 60 and
 * 60. Board settings are built for each of three fixed categories.
 */
package com.welsatra.common.android.notice.bo;

import android.content.Context;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.board.model.BoardInfo;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.model.LineNoticePhase;

import java.util.Locale;
import java.util.Properties;

public class LineNoticeConfigManager {

	/**
	 * Last loaded properties, shared by all setters below; null until setConfigByPropertyFile
	 * receives a non-empty file name.
	 */
	private static Properties prop;

	private static final LogObject log = new LogObject("LineNoticeConfigManager");

	private static final String PROPERTY_NAME_APPID = "appId";
	private static final String PROPERTY_NAME_PHASE = "phase";
	private static final String PROPERTY_NAME_MARKET = "market";

	private static final String PROPERTY_NAME_NOTIFICATION_POLLING = "notification.polling";
	private static final String PROPERTY_NAME_APPINFO_CACHE = "appinfo.cache";

	private static final String[] DEFAULT_BOARD_CATEGORIES = { "notice", "help", "terms" };
	private static final String PROPERTY_NAME_BOARD_CATEGORY = "board.category";
	/**
	 * Per-category keys are format patterns; for category notice the list size key becomes
	 * board.category.notice.listSize.
	 */
	private static final String PROPERTY_NAME_BOARD_CATEGORY_BACKGROUND = PROPERTY_NAME_BOARD_CATEGORY + ".%s.background";
	private static final String PROPERTY_NAME_BOARD_CATEGORY_INCLUDEBODY = PROPERTY_NAME_BOARD_CATEGORY + ".%s.includeBody";
	private static final String PROPERTY_NAME_BOARD_CATEGORY_LISTSIZE = PROPERTY_NAME_BOARD_CATEGORY + ".%s.listSize";
	private static final String PROPERTY_NAME_BOARD_CATEGORY_NEWMARKTERM = PROPERTY_NAME_BOARD_CATEGORY + ".%s.newMarkTerm";
	private static final String PROPERTY_NAME_BOARD_CATEGORY_TITLE = PROPERTY_NAME_BOARD_CATEGORY + ".%s.title";
	private static final String PROPERTY_NAME_BOARD_NEWCOUNT_CACHE = "board.newCount.cache";

	/**
	 * <pre>
	 * Apply the config from the property file set in LineNoticeConfig
	 * </pre>
	 */
	public static void setConfigByPropertyFile() {
		setConfigByPropertyFile(LineNoticeConfig.getPropertyFile());
	}

	/**
	 * <pre>
	 * Find file name by propertiesFileName from assets
	 * </pre>
	 * 
	 * @param propertiesFileName
	 */
	public static void setConfigByPropertyFile(String propertiesFileName) {

		// An empty name leaves all earlier config untouched.
		if (StringUtils.isEmpty(propertiesFileName)) {
			log.debug("propertiesFileName empty!!");
			return;
		}

		prop = LineNoticePropertiesLoader.loadFromAssets(propertiesFileName, LineNoticePropertiesLoader.DEFAULT_SETTING_PROPERTIES_FILE_NAME);

		// The loader swallows read errors and returns an empty Properties, so a missing asset
		// lands here and leaves config unchanged.
		if (prop.isEmpty()) {
			log.debug("properties is empty!!");
			return;
		}

		/* App & Market Info */
		setAppId();
		setPhase();
		setMarket();

		/* Polling Info */
		setNotificationConfig();

		/* Board Config */
		setBoardConfig();

		/* AppInfo Cache */
		setAppInfoConfig();
	}

	private static void setAppId() {
		String appId = prop.getProperty(PROPERTY_NAME_APPID);
		if (StringUtils.isNotEmpty(appId)) {
			LineNoticeConfig.setAppId(appId);
		}
	}

	private static void setPhase() {
		String phaseValue = prop.getProperty(PROPERTY_NAME_PHASE);
		if (StringUtils.isNotEmpty(phaseValue)) {
			// The value is upper-cased with the default locale first, so lower-case values match
			// too; the mapping itself is left to safetyValueOf.
			LineNoticeConfig.setPhase(LineNoticePhase.safetyValueOf(phaseValue.toUpperCase(Locale.getDefault())));
		}
	}

	private static void setMarket() {
		String marketCode = prop.getProperty(PROPERTY_NAME_MARKET);
		if (StringUtils.isNotEmpty(marketCode)) {
			LineNoticeConfig.setMarketCode(marketCode);
		}
	}

	private static void setNotificationConfig() {
		setPollingInterval();
	}

	private static void setPollingInterval() {
		String propValue = prop.getProperty(PROPERTY_NAME_NOTIFICATION_POLLING);
		// Absent or empty values default to 10; a non-numeric value throws NumberFormatException
		// out of setConfigByPropertyFile, so the board and app info settings after it are skipped.
		long pollingInterval = StringUtils.isNotEmpty(propValue) ? Long.parseLong(propValue) : 10;
		LineNoticeConfig.setPollingInterval(pollingInterval);
	}

	private static void setBoardConfig() {
		setNewCountCacheInterval();
		setBoardInfo();
	}

	private static void setNewCountCacheInterval() {
		String propValue = prop.getProperty(PROPERTY_NAME_BOARD_NEWCOUNT_CACHE);
		// Defaults to 60 when the key is missing; a bad number fails the same way as the polling
		// value.
		long newCountCacheInterval = StringUtils.isNotEmpty(propValue) ? Long.parseLong(propValue) : 60;
		LineNoticeConfig.setBoardNewCountCacheInterval(newCountCacheInterval);
	}

	private static void setBoardInfo() {
		Context context = LineNoticeConfig.getContext();
		// Each category gets a fresh BoardInfo handed to setBoardInfo, even when the file sets
		// none of its keys.
		for (String category : DEFAULT_BOARD_CATEGORIES) {
			LineNoticeConfig.setBoardInfo(makeBoadInfo(category, context));
		}
	}

	private static BoardInfo makeBoadInfo(String category, Context context) {
		String listSize = String.format(PROPERTY_NAME_BOARD_CATEGORY_LISTSIZE, category);
		String useBody = String.format(PROPERTY_NAME_BOARD_CATEGORY_INCLUDEBODY, category);
		String newMarkTerm = String.format(PROPERTY_NAME_BOARD_CATEGORY_NEWMARKTERM, category);
		String title = String.format(PROPERTY_NAME_BOARD_CATEGORY_TITLE, category);
		String background = String.format(PROPERTY_NAME_BOARD_CATEGORY_BACKGROUND, category);

		// Fields whose keys are absent or empty keep BoardInfo's own defaults; numbers throw on
		// bad input, while any boolean text other than true, ignoring case, gives false.
		BoardInfo boardInfo = new BoardInfo();
		boardInfo.category = category;

		if (StringUtils.isNotEmpty(prop.getProperty(listSize))) {
			boardInfo.listSize = Long.parseLong(prop.getProperty(listSize));
		}
		if (StringUtils.isNotEmpty(prop.getProperty(useBody))) {
			boardInfo.includeBody = Boolean.parseBoolean(prop.getProperty(useBody));
		}
		if (StringUtils.isNotEmpty(prop.getProperty(newMarkTerm))) {
			boardInfo.newMarkTerm = Integer.parseInt(prop.getProperty(newMarkTerm));
		}
		if (StringUtils.isNotEmpty(prop.getProperty(title))) {
			boardInfo.headerTitle = prop.getProperty(title);
		}
		if (StringUtils.isNotEmpty(prop.getProperty(background))) {
			// The background value names a drawable resource in the app package; getIdentifier
			// returns 0 when no such drawable exists.
			boardInfo.headerResId = context.getResources().getIdentifier(prop.getProperty(background), "drawable", context.getPackageName());
		}

		return boardInfo;
	}

	private static void setAppInfoConfig() {
		setAppInfoCache();
	}

	private static void setAppInfoCache() {
		String propValue = prop.getProperty(PROPERTY_NAME_APPINFO_CACHE);
		// Defaults to 60 when unset, the same as the initial value in AppInfoConfig.
		long cacheDuration = StringUtils.isNotEmpty(propValue) ? Long.parseLong(propValue) : 60;
		LineNoticeConfig.setAppInfoCacheInterval(cacheDuration);
	}

}
