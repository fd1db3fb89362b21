/*
 * Copies the ad switches sent through a tag-manager function-call tag into GTMPreference.
 */
package com.welsatra.camera.open.common.gtm;

import com.google.android.gms.tagmanager.Container;

import java.util.Map;

final class GTMHelperContainerLoadedCallbackClosure implements Container.FunctionCallTagCallback {
	@Override
	public void execute(String tagName, Map<String, Object> parameter) {
		// A value of exactly "on" stores true, any other string stores false, and a missing key
		// keeps the stored value. A non-String value throws here; the exception is only logged,
		// and any earlier write stays.
		try {
			String admobOnOffState = (String) parameter.get("onOff");
			if (admobOnOffState != null) {
				GTMPreference.instance().putAdmobOnOff(admobOnOffState.equals("on"));
			}

			String admobHouseOnOffState = (String) parameter.get("houseOnOff");
			if (admobHouseOnOffState != null) {
				GTMPreference.instance().putAdmobHouse(admobHouseOnOffState.equals("on"));
			}

		} catch (Exception e) {
			GTMHelper.LOG.warn(e);
		}
	}
}
