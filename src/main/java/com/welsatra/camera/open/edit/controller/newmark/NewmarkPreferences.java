/*
 * Persists the newmark flags and the cleared recommend id lists in one HandyPreference file
 * through a lazily created singleton. Flags are stored per NewmarkType as booleans under "KEY_"
 * plus the enum name, and each list is stored as one comma-joined string. setContext must be
 * called before the first instance(), because the preference is built from the static context when
 * the singleton is constructed.
 */
package com.welsatra.camera.open.edit.controller.newmark;

import android.content.Context;
import android.text.TextUtils;

import com.welsatra.camera.open.common.preference.HandyPreference;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class NewmarkPreferences {
    // Singleton
    private static NewmarkPreferences instance;
    public static NewmarkPreferences instance() {
        if(instance == null) instance = new NewmarkPreferences();
        return instance;
    }

    private static final String PREFERENCE_FILE_NAME = "edit.newmark.perferences";
    private static Context context;
    private final HandyPreference pref = new HandyPreference(context, PREFERENCE_FILE_NAME, 4);

    public static void setContext(Context context) { NewmarkPreferences.context = context; }

    /**
     * Builds a map with an entry for every NewmarkType, defaulting to false when nothing is
     * stored.
     */
    public EnumMap<NewmarkType, Boolean> getNewmarkMap()
    {
        EnumMap<NewmarkType, Boolean> newmarks = new EnumMap<>(NewmarkType.class);
        for( NewmarkType type : NewmarkType.values() )
            newmarks.put( type, pref.getBoolean(makeKey(type), false) );

        return newmarks;
    }

    /**
     * Writes each type's value and expects an entry for every type, as getNewmarkMap provides.
     */
    public void updateNewmarks(EnumMap<NewmarkType, Boolean> newmarks)
    {
        for( NewmarkType type : NewmarkType.values() )
            pref.putBoolean(makeKey(type), newmarks.get(type));
    }

    /**
     * Reads the full map, sets the one flag to true and writes the map back.
     */
    public void makeNewmark(NewmarkType type) {
        EnumMap<NewmarkType, Boolean> newmarks = getNewmarkMap();
        newmarks.put(type, true);
        updateNewmarks(newmarks);
    }

    /**
     * For example, BRUSH becomes KEY_BRUSH.
     */
    private String makeKey( NewmarkType type ) { return "KEY_" + type; }

    private enum RecommendType {
        STAMP("KEY_RECOMMEND_STAMP"),
        FRAME("KEY_RECOMMEND_FRAME");

        RecommendType(String key) { KEY = key; }
        final String KEY;
    }

    public void putRecommendStampList(List<Long> recommendList) { putRecommendList(RecommendType.STAMP, recommendList); }
    public void putRecommendFrameList(List<Long> recommendList) { putRecommendList(RecommendType.FRAME, recommendList); }

    public List<Long> getRecommendStampList() { return getRecommendList(RecommendType.STAMP); }
    public List<Long> getRecommendFrameList() { return getRecommendList(RecommendType.FRAME); }

    /**
     * An empty list is stored as null, so getRecommendList's null check yields an empty list. For
     * example, [3, 7] is stored as "3,7".
     */
    private void putRecommendList(RecommendType type, List<Long> recommendList)
    {
        String value = recommendList.isEmpty() == false ? TextUtils.join(",", recommendList) : null;
        pref.putString(type.KEY, value);
    }

    /**
     * Reverses putRecommendList: null gives an empty list, and "3,7" gives [3, 7].
     */
    private List<Long> getRecommendList(RecommendType type)
    {
        List<Long> recommendList = new ArrayList<>();
        String value = pref.getString(type.KEY, null);
        if(value != null) {
            String[] strArray = value.split(",");
            for(String str : strArray)
                recommendList.add(Long.parseLong(str));
        }

        return recommendList;
    }

    public void clearNewmark(NewmarkType type) {
        EnumMap<NewmarkType, Boolean> newmarks = getNewmarkMap();
        newmarks.put(type, false);
        updateNewmarks(newmarks);
    }
}
