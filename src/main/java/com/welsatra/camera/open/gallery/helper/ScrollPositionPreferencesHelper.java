/*
 * Remembers, per list screen, the scroll position and offset last shown for each directory path,
 * and persists them as JSON in shared preferences. Each enum constant keeps its own concurrent map
 * and stores it under the key prefix plus its type name. setTopPositionAndOffset updates the map
 * and saves it on a new thread. getTopPositionAndOffset loads from preferences when the map is
 * empty, dropping entries older than thirty days, and answers (0, 0) for unknown paths. If Gson
 * could not be created, set does nothing and get always answers (0, 0).
 */
package com.welsatra.camera.open.gallery.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 디렉토리별 스크롤 위치를 SharedPreferences에 저장한다.
 */
public enum ScrollPositionPreferencesHelper {
    LINE_GALLERY("LineGallery"),
    PHOTO_LIST("PhotoList"),
    PHOTO_LIST_FROM_CAMERA("PhotoListFromCamera");

    public static final String PREFERENCE_FILE_NAME = "galleryScrollPosition";
    public static final String PREF_SCROLL_KEY_PREFIX = "scroll_type_";
    /**
     * 1000L forces long arithmetic, because 2,592,000,000 ms exceeds the int range.
     */
    private static final long MAXIMUM_DATA_KEEP_TIME = 1000L * 60 * 60 * 24 * 30; //keep data 30 days
    /**
     * The anonymous TypeToken subclass keeps the generic arguments, so Gson rebuilds a
     * ConcurrentHashMap of DirectoryInfo values.
     */
    private static final Type GSON_TYPE = new TypeToken<ConcurrentHashMap<String, DirectoryInfo>>() {
    }.getType();
    ConcurrentHashMap<String, DirectoryInfo> directoryInfos = new ConcurrentHashMap<>();
    String type;
    Gson gson = null;

    ScrollPositionPreferencesHelper(String type) {
        try {
            gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        } catch (Throwable e) {
            //ignore
        }
        this.type = type;
    }

    public void setTopPositionAndOffset(Context context, String fullPath, int topPosition, int topOffset) {
        if (gson == null) {
            return;
        }
        DirectoryInfo info = new DirectoryInfo(topPosition, topOffset, System.currentTimeMillis());
        directoryInfos.put(fullPath, info);
        saveAsync(context);
    }

    public Pair<Integer, Integer> getTopPositionAndOffset(Context context, String fullPath) {
        if (gson == null) {
            return new Pair<>(0, 0);
        }
        // Only an empty map triggers a load. A set before any get therefore keeps stored entries
        // out of memory, and the next save overwrites them with the in-memory map alone.
        if (directoryInfos.isEmpty()) {
            loadScrollPositions(context);
        }

        if (directoryInfos.containsKey(fullPath)) {
            DirectoryInfo info = directoryInfos.get(fullPath);
            return new Pair<>(info.topPosition, info.topOffset);
        } else {
            return new Pair<>(0, 0);
        }
    }

    private void saveAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveScrollPositions(context);
            }
        }).start();
    }

    private void saveScrollPositions(final Context context) {
        try {
            String scrollInfoJson = gson.toJson(directoryInfos, GSON_TYPE);

            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
            editor.putString(PREF_SCROLL_KEY_PREFIX + type, scrollInfoJson);
            // apply updates the preferences in memory at once and writes to disk asynchronously.
            editor.apply();
        } catch (Exception e) {

        }
    }

    private void loadScrollPositions(final Context context) {

        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
            String scrollInfoJson = preferences.getString(PREF_SCROLL_KEY_PREFIX + type, null);
            // getString yields null when nothing is stored, and Gson returns null for null input.
            // The check below replaces that with an empty map.
            directoryInfos = gson.fromJson(scrollInfoJson, GSON_TYPE);

            for (String key : directoryInfos.keySet()) {
                DirectoryInfo info = directoryInfos.get(key);
            }
        } catch (Exception e) {
            directoryInfos = new ConcurrentHashMap<>();
        }

        if (directoryInfos == null) {
            directoryInfos = new ConcurrentHashMap<>();
        }
        removeOldInfos();
    }

    private void removeOldInfos() {
        try {
            ArrayList<String> allKeys = new ArrayList<String>();

            long now = System.currentTimeMillis();
            for (String key : directoryInfos.keySet()) {
                long time = directoryInfos.get(key).saveTime;

                // Example: for an entry saved 31 days ago, now - time is 2,678,400,000 ms, above
                // the limit, so the key is removed.
                if (MAXIMUM_DATA_KEEP_TIME < now - time) {
                    allKeys.add(key);
                }
            }

            for (String key : allKeys) {
                directoryInfos.remove(key);
            }
        } catch (Exception e) {
            // Any failure while pruning discards all entries.
            directoryInfos = new ConcurrentHashMap<>();
        }

    }

    private void clear(Context context) {
        directoryInfos.clear();
        saveAsync(context);
    }

    /**
     * Resets two of the three constants; PHOTO_LIST_FROM_CAMERA keeps its positions across starts.
     */
    public static void onAppStart(Context context) {
        LINE_GALLERY.clear(context);
        PHOTO_LIST.clear(context);
    }

    private static class DirectoryInfo {
        final int topPosition;
        final int topOffset;
        final long saveTime;

        private DirectoryInfo(int topPosition, int topOffset, long saveTime) {
            this.topPosition = topPosition;
            this.topOffset = topOffset;
            this.saveTime = saveTime;
        }
    }
}
