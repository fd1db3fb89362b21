/*
 * Finds installed apps that can receive shared images or videos through ACTION_SEND and splits
 * them into selected and deselected lists for the share UI. Image apps are kept in a map keyed by
 * package name, rebuilt on the DB I/O executor and swapped in whole. Observers are notified when
 * each rebuild ends, and the first addObserver starts the first rebuild. Video apps are queried
 * fresh on each call instead. The image selection is stored as a JSON list of package names in
 * SharedPreferences, with the fixed SNS list as default, and setContext must be called before any
 * load.
 */
package com.welsatra.camera.open.share.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.share.model.AppInfo;
import com.welsatra.camera.open.share.model.FixedShareableSNS;
import com.welsatra.camera.open.share.model.IgnoredPackageTable;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.camera.open.share.util.ShareUtils;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.ObservableEx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import jp.naver.android.commons.lang.LogObject;

public class ShareAppLoader extends ObservableEx {
	public static final LogObject LOG = new LogObject("ShareAppLoader");

	/**
	 * Result of a load; both lists start empty and are never null.
	 */
	public static class ShareApps {
		public List<AppInfo> selectedList;
		public List<AppInfo> deselectedList;
		
		public ShareApps() {
			selectedList = new ArrayList<AppInfo>();
			deselectedList = new ArrayList<AppInfo>();
		}
	}
	
	public static final String IMAGE_TYPE = "image/*";
	public static final String VIDEO_TYPE = "video/mp4";
	private static final String PREFERENCE_FILE_NAME = "prefShareSendToEdit";
	private static final String PREF_KEY_SELECTED_LIST = "selectedList";
	
	private static ShareAppLoader instance = new ShareAppLoader();
	/**
	 * Shared by every method; all but getAppIconDrawable use it without a null check.
	 */
	private static Context context;
	
	/**
	 * Set on the first refresh and never reset, so loadIfNotLoaded starts at most one load. Later
	 * reloads come only from direct refreshMapForAppIdAndInfo calls.
	 */
	private boolean loadingStarted;
	/**
	 * Replaced as a whole by the background load and read by load(), so volatile makes the new map
	 * visible to readers. Until the first load finishes it is empty, and load() then returns two
	 * empty lists.
	 */
	private volatile Map<String, AppInfo> mapForAppIdAndInfo = Collections.emptyMap();
	
	private ShareAppLoader() {
		BusHolder.gBus.register(this);
	}
	
	public static void setContext(Context context) {
		ShareAppLoader.context = context;
	}
	
	public static ShareAppLoader instance() {
		return instance;
	}
	
	public void loadIfNotLoaded() {
		if (loadingStarted) {
			return;
		}

		refreshMapForAppIdAndInfo();
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		// Adding any observer starts the first load, so that observer hears about its result.
		loadIfNotLoaded();
	}

	public void refreshMapForAppIdAndInfo() {
		loadingStarted = true;
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				loadMapForAppIdAndInfo();
				return true;
			}
			
			@Override
			public void onResult(boolean result, Exception exception) {
				// Observers are notified whatever the outcome; if loading threw, the previous map
				// stays in place.
				notifyObserversWithChanged();
			}
			
		}).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
	}
	
    public Drawable getAppIconDrawable(String packageName) {
        // Returns null when there is no context, for a null or empty name, or when the package is
        // not installed.
        if (context == null || packageName == null || packageName.equals("")) {
            return null;
        }

        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn(e);
            return null;
        }
    }

	private List<String> loadSelectedListFromPreference() {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		String jsonForSelectedList = preferences.getString(PREF_KEY_SELECTED_LIST, null);
		
		Type listType = new TypeToken<List<String>>(){}.getType();
		Gson gson = new GsonBuilder().create();
		// Gson returns null when no preference was saved, which selects the fixed SNS defaults. A
		// saved empty list stays empty, so nothing is selected.
		List<String> result = gson.fromJson(jsonForSelectedList, listType);
		if (result == null) {
			FixedShareableSNS.refresh();
			result = FixedShareableSNS.getListOfFixedShareableSNS();
		}
		return result;
	}

	public boolean sendEventIfNessary(ShareType shareType, String packageName) {
		// Returns true only when the type and package match a fixed SNS entry, after sending that
		// entry's stat event.
		FixedShareableSNS sns = FixedShareableSNS.getFixedShareableSNS(shareType, packageName);
		if (sns == null) {
			return false;
		}
		NStatHelper.sendEvent(ShareUtils.getAreaCodePrefix(shareType) + sns.nstatArea, sns.nstatItem);
		return true;
	}

	public ShareApps load(ShareType type) {
		switch (type) {
			case IMAGE: return load();
			case VIDEO: return loadForVideo();
		}
		// Any type other than IMAGE or VIDEO yields null.
		return null;
	}

	/**
	 * Queries the package manager on every call rather than using the cached image map.
	 */
	private ShareApps loadForVideo() {

		List<AppInfo> shareableList = new ArrayList<AppInfo>();

		/* Load Shareable Applications List */
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.EMPTY);
		intent.setType(VIDEO_TYPE);

		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		int size = list.size();

		for (int i = 0; i < size; i++) {
			ResolveInfo resolveInfo = list.get(i);
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (IgnoredPackageTable.isIgnored(packageName)) {
				continue;
			}
			AppInfo appInfo = new AppInfo(packageName, resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString());
			shareableList.add(appInfo);
		}

		ShareApps shareApps = new ShareApps();
        FixedShareableSNS.refresh();
		// Selected apps follow the order of effectiveVideoValues, and each fixed entry takes at
		// most the first matching app.
		for (FixedShareableSNS fixedSns : FixedShareableSNS.effectiveVideoValues) {
			for (AppInfo item : shareableList) {
				if (fixedSns.isEquals(item)) {
					shareApps.selectedList.add(item);
					break;
				}
			}
		}

		// Every app not selected goes to the deselected list in query order.
		for (AppInfo item : shareableList) {
			if (shareApps.selectedList.contains(item)) {
				continue;
			}

			shareApps.deselectedList.add(item);
		}
		return shareApps;
	}

	/**
	 * For example, with saved names a and b and a map holding b and c: selected is [b], a is
	 * dropped because it is not in the map, and deselected is [c]. Selected order follows the
	 * saved list, while deselected order follows the HashMap and is unspecified.
	 */
	public ShareApps load() {
		ShareApps shareApps = new ShareApps();
		List<String> selectedPackageNameList = loadSelectedListFromPreference();
		List<AppInfo> allAppInfoList = new ArrayList<AppInfo>(mapForAppIdAndInfo.values());
		
		for (String packageName : selectedPackageNameList) {
			if (mapForAppIdAndInfo.containsKey(packageName)) {
				AppInfo appInfo = mapForAppIdAndInfo.get(packageName);
				shareApps.selectedList.add(appInfo);
			}
		}

		for (int i = 0; i < allAppInfoList.size(); i++) {
			AppInfo appInfo = allAppInfoList.get(i);
			if (selectedPackageNameList.contains(appInfo.packageName)) {
				continue;
			}
			shareApps.deselectedList.add(appInfo);
		}
		return shareApps;
	}
	
	public void saveSelectedList(List<AppInfo> selectedList) {
		List<String> saveList = new ArrayList<String>();
		for (AppInfo appInfo : selectedList) {
			// Only package names are stored, in list order, which is the order load() restores.
			saveList.add(appInfo.packageName);
		}
		
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(saveList);
		SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		preferenceEditor.putString(PREF_KEY_SELECTED_LIST, json);
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so a
		// following load sees the new list.
		preferenceEditor.apply();
	}
	
	public void loadMapForAppIdAndInfo() {
        HandyProfiler profiler = new HandyProfiler(LOG);
        try {
            // Built in a fresh map and assigned at the end, so readers never see a half-filled
            // map, and a throw leaves the old map in place.
            Map<String, AppInfo> mapForNewResult = new HashMap<String, AppInfo>();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.EMPTY);
            intent.setType("image/*");
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            int size = list.size();

            mapForNewResult.clear();
            for (int i = 0; i < size; i++) {
                ResolveInfo resolveInfo = list.get(i);
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;

                if (IgnoredPackageTable.isIgnored(packageName)) {
                    continue;
                }

                AppInfo appInfo = new AppInfo(packageName, resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString());
                // Several activities from one package collapse into one entry, and the last one
                // wins.
                mapForNewResult.put(packageName, appInfo);
            }

            // Add LINEPLAY when its installed version is supported
            FixedShareableSNS sns = FixedShareableSNS.LINEPLAY;
            // This entry is added even if the image query did not return it, and it replaces any
            // entry the query made for the same package.
            AppInfo lineplayAppInfo = getAppInfoIfSupportVersionInstalled(pm, sns.packageName, sns);
            if (lineplayAppInfo != null) {
                mapForNewResult.put(sns.packageName, lineplayAppInfo);
            }

            mapForAppIdAndInfo = mapForNewResult;
        } finally {
            // Logs the elapsed time whether or not the load threw.
            profiler.tockWithDebug("loadMapForAppIdAndInfo-" + true);
        }
	}

	private AppInfo getAppInfoIfSupportVersionInstalled(PackageManager pm, String packageName, FixedShareableSNS sns) {
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			// Yields null when the package is missing or when the fixed entry does not support its
			// version name.
			if (!sns.isSupportVersion(packageInfo.versionName)) {
				return null;
			}

			String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
			return new AppInfo(packageName, appName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
