/*
 * Lazily creates one shared wrapper over a private preference file that holds two boolean
 * migration flags, both false until set. setContext must be called before the first instance()
 * call. Later setContext calls do not change an instance that is already built.
 */
package com.welsatra.camera.open.common.migration;

import android.content.Context;

import com.welsatra.camera.open.common.preference.HandyPreference;

public class MigrationPreference {
	
	private static MigrationPreference instance;
	private static Context context;
	
	public static MigrationPreference instance() {
		if (instance == null) {
			instance = new MigrationPreference(context);
		}
		return instance;
	}
	
	public static void setContext(Context context) {
		MigrationPreference.context = context;
    }
	private static final String PREFERENCE_FILE_NAME = "migration.pref";

	private static final String SKIN_MIGRATION = "skin.migration";
	private static final String SHOP20_MIGRATION = "shop20.migration";
	
	private final HandyPreference pref;
	
	private MigrationPreference(Context context) {
		pref = new HandyPreference(context, PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}

	public boolean isNeedToSkinChange() {
		return pref.getBoolean(SKIN_MIGRATION, false);
	}

	public void putNeedToSkinChanged(boolean value) {
		pref.putBoolean(SKIN_MIGRATION, value);

	}

	public boolean isNeedToShopMigration() {
		return pref.getBoolean(SHOP20_MIGRATION, false);
	}

	public void putNeedToShopMigration(boolean value) {
		pref.putBoolean(SHOP20_MIGRATION, value);
	}

	/**
	 * True when either step is pending; MigrationHelper uses this to decide whether to open
	 * MigrationActivity.
	 */
	public boolean isNeedToMigrate() {
		return isNeedToSkinChange() || isNeedToShopMigration();
	}
	
}
