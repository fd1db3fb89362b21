/*
 * Thin wrapper around one SharedPreferences file, chosen by the name and mode given at
 * construction. Each call reopens the file through the Context and reads, writes, removes or
 * checks a single key. Every write goes through apply(), so memory updates at once and the disk
 * write happens in the background.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class HandyPreference{

	private final String name;
	private Context context;
	private final int mode;

	public HandyPreference(Context context, String preferenceFileName, int mode) {
		this.context = context;
		this.name = preferenceFileName;
		this.mode = mode;
	}
	/**
	 * Returns the file fresh on every call; callers can use it directly for operations this
	 * wrapper lacks, such as commit() or putFloat.
	 */
	public SharedPreferences preparePreference() {
		return this.context.getSharedPreferences(this.name, this.mode);
	}
	public void putInt(String key, int value) {
		SharedPreferences pref = preparePreference();
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		edit.apply();
	}
	public void putLong(String key, long value) {
		SharedPreferences pref = preparePreference();
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.apply();
	}
	public void remove(String key) {
		SharedPreferences pref = preparePreference();
		SharedPreferences.Editor edit = pref.edit();
		edit.remove(key);
		edit.apply();
	}

	public int getInt(String key, int def) {
		SharedPreferences pref = preparePreference();
		return pref.getInt(key, def);
	}

	/**
	 * The default is an int widened to long, so getLong(key, 5) returns 5L when the key is absent.
	 */
	public long getLong(String key, int def) {
		SharedPreferences pref = preparePreference();
		return pref.getLong(key, def);
	}
	public void putString(String key, String value) {
		SharedPreferences pref = preparePreference();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}
	public String getString(String key, String def) {
		SharedPreferences pref = preparePreference();
		return pref.getString(key, def);
	}
	public void putBoolean(String key, boolean value) {
		SharedPreferences pref = preparePreference();
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	public boolean getBoolean(String key, boolean def) {
		SharedPreferences pref = preparePreference();
		return pref.getBoolean(key, def);
	}

	/**
	 * Lets callers tell a stored value that equals the default apart from a key that was never
	 * written.
	 */
	public boolean contains(String key) {
		SharedPreferences pref = preparePreference();
		return pref.contains(key);
	}
}
