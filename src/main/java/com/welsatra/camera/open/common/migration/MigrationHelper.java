/*
 * Decides from the last stored version code which migration steps are pending, and opens
 * MigrationActivity when any are. checkMigration turns version ranges into cache clearing, font
 * directory updates or flags in MigrationPreference. runMigrationIfNeeded reads only those flags,
 * so it acts on them only if checkMigration has already run.
 */
package com.welsatra.camera.open.common.migration;

import android.content.Context;

import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;
import com.welsatra.common.android.notice.commons.LogObject;

import jp.naver.android.common.container.BeanContainerImpl;

/**
 * 2.0 마이그레이션 관련 헬퍼 클래스
 * 
 */
public class MigrationHelper {

	private static LogObject LOG = new LogObject("version");

	/**
	 * Captured when the class is first loaded, so MigrationPreference.setContext must have been
	 * called by then.
	 */
	static MigrationPreference pref = MigrationPreference.instance();

	/**
	 * 이 메소드를 통해 마이그레이션을 실행한다.
	 * 
	 * @param context
	 */
	public static void runMigrationIfNeeded(Context context) {
		if (pref.isNeedToMigrate() == false) {
			return;
		}
		MigrationActivity.startActivity(context);
	}

	public static void checkMigration() {
		int latestVersionCode = BasicPreferenceAsyncImpl.instance().getLatestVersionCode();
		// Example: version 110 clears the JSON cache and, being below 113, also sets the shop
		// flag. Version 115 clears the cache and updates the font directory. Version 0 only
		// updates the font directory.
		if (latestVersionCode > 0 && latestVersionCode < 116) {
			//json cache 완전히 초기화.
			JsonWithEtagCacher bean = BeanContainerImpl.instance().getBean(JsonWithEtagCacher.class);
			bean.clear();			
		}
		if (latestVersionCode <= 0) {
			FontType.updateDir();
		} else if (latestVersionCode < 102) {
			// The skin flag is set only for version codes 1 to 101, and only when the white skin
			// and the skin-valued home background are both selected.
			if (SkinController.INSTANCE.getSkinType() == SkinType.WHITE &&
					BasicPreferenceAsyncImpl.instance().getHomeBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
				LOG.debug("need to skin migration");
				pref.putNeedToSkinChanged(true);
			}

		} else if (latestVersionCode < 113) { 
			pref.putNeedToShopMigration(true);
		} else {
			FontType.updateDir();
		}
	}

}
