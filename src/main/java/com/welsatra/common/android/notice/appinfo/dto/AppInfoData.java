/*
 * Plain holder for app version and market link data plus an optional string map of extras, exposed
 * through public fields and accessors; toString renders every field for logging.
 */
package com.welsatra.common.android.notice.appinfo.dto;

import java.util.Map;

public class AppInfoData {

	public String version;
	public String versionCode;
	public String marketAppLink;
	public String marketBrowserLink;
	public String marketShortUrl;

	public Map<String, String> extras = null;

	public AppInfoData() {

	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMarketAppLink() {
		return marketAppLink;
	}

	public void setMarketAppLink(String marketAppLink) {
		this.marketAppLink = marketAppLink;
	}

	public String getMarketBrowserLink() {
		return marketBrowserLink;
	}

	public void setMarketBrowserLink(String marketBrowserLink) {
		this.marketBrowserLink = marketBrowserLink;
	}

	public String getMarketShortUrl() {
		return marketShortUrl;
	}

	public void setMarketShortUrl(String marketShortUrl) {
		this.marketShortUrl = marketShortUrl;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		// Extras render as a bracketed, comma-joined list in key-set order, e.g. a map with a=1
		// and b=2 gives [a:1,b:2]; null extras give an empty string, and an empty map gives [].
		StringBuilder extrasBuilder = new StringBuilder();

		if (extras != null) {
			extrasBuilder.append("[");
			for (String key : extras.keySet()) {
				// Before the first entry the builder holds only the opening bracket, so a comma
				// goes before every entry except the first.
				if (extrasBuilder.length() != 1) {
					extrasBuilder.append(",");
				}
				extrasBuilder.append(key + ":" + extras.get(key));
			}
			extrasBuilder.append("]");
		}

		return "AppInfoData [version=" + version + ", versionCode=" + versionCode + ", marketAppLink=" + marketAppLink
				+ ", marketBrowserLink=" + marketBrowserLink + ", marketShortUrl=" + marketShortUrl + ", extras=" + extrasBuilder + "]";
	}

}
