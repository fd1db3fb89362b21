/*
 * Loads java.util.Properties either from the app assets or from a resource stream obtained through
 * LineNoticeConfig. Both pairs of methods use the given name, or the default name when the given
 * one is null or empty, and never throw: any exception during lookup or load is swallowed and an
 * empty or partly filled Properties is returned.
 */
package com.welsatra.common.android.notice.bo;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.StringUtils;

import java.io.InputStream;
import java.util.Properties;

public final class LineNoticePropertiesLoader {
	private LineNoticePropertiesLoader() {

	}

	/** Default setting properties file name in the assets */
	public static final String DEFAULT_SETTING_PROPERTIES_FILE_NAME = "line.notice.properties";

	/** Default version properties file name */
	public static final String DEFAULT_VERSION_PROPERTIES_FILE_NAME = "line.notice.version.properties";

	/**
	 * Passes no default name, so an empty propertiesFileName leaves nothing to fall back on.
	 */
	public static Properties loadFromAssets(final String propertiesFileName) {
		return loadFromAssets(propertiesFileName, null);
	}

	public static Properties loadFromAssets(final String propertiesFileName, final String defaultPropertiesFileName) {
		String fileName;
		if (!StringUtils.isEmpty(propertiesFileName)) {
			fileName = propertiesFileName;
		} else {
			fileName = defaultPropertiesFileName;
		}

		Properties prop = new Properties();
		try {
			InputStream is = LineNoticeConfig.getContext().getAssets().open(fileName);
			prop.load(is);
		} catch (Exception ignored) {
		}
		return prop;
	}

	public static Properties loadFromResources(final String propertiesFileName) {
		return loadFromResources(propertiesFileName, null);
	}

	public static Properties loadFromResources(final String propertiesFileName, final String defaultPropertiesFileName) {
		String fileName;
		if (!StringUtils.isEmpty(propertiesFileName)) {
			fileName = propertiesFileName;
		} else {
			fileName = defaultPropertiesFileName;
		}

		Properties prop = new Properties();
		try {
			InputStream is = LineNoticeConfig.getResourceAsStream(fileName);
			prop.load(is);
			is.close();
		} catch (Exception ignored) {
		}

		return prop;
	}

}
