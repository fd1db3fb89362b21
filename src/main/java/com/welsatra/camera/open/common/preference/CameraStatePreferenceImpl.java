/*
 * Reads and writes camera state in a private preference file named by PREFERENCE_FILE_NAME,
 * through HandyPreference, with no caching of its own. Per-camera values use a base key plus the
 * camera id, camera ids use a key chosen by beauty mode, and fx2 parameters and the favourite list
 * are stored as Gson JSON strings. Each getter supplies a default when its key is missing, and the
 * JSON getters also fall back to a default when parsing throws. CameraStatePreferenceAsyncImpl
 * wraps this class and decides when each write happens.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.model.TimerType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class CameraStatePreferenceImpl implements CameraStatePreference {

    /**
     * Renaming the file or any key makes earlier saved values unreadable, and each getter then
     * falls back to its default.
     */
    public static final String PREFERENCE_FILE_NAME = "cameraIdHolder";
    public static final String PREF_KEY_CAMERA_ID = "cameraId";
    public static final String PREF_KEY_ZOOM = "zoom";
    public static final String PREF_KEY_EXPOSURE = "exposure";
    public static final String PREF_KEY_TIMER = "timer";
    public static final String PREF_KEY_LIVE_FILTER_TYPE = "liveFilterType";
    public static final String PREF_KEY_LIVE_FILTER_RANDOM_PARAM = "liveFilterRandomParam";
    public static final String PREF_KEY_SECTION_LAYOUT_INDEX = "sectionLayoutIdx2";
    private static final String PREF_KEY_FILTER_FAVORITE_AREA = "favoriteArea";
    public static final String PREF_KEY_FX2 ="fx2";
    public static final String PREF_KEY_FAVORITE ="favorite";
    
    protected static final LogObject LOG = new LogObject("njapp");
    final private HandyPreference pref;
    
    /**
     * Package-private; CameraStatePreferenceAsyncImpl builds it with the context given to its
     * setContext.
     */
    CameraStatePreferenceImpl(Context context) {
        pref = new HandyPreference(context, PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Gives "cameraId" for normal launches and "cameraIdBeauty" for beauty mode, matching the two
     * slots the async wrapper caches.
     */
    String getCameraIdKeyName(CameraLaunchType cameraLaunchType) {
        String keyPrefix = "" ;
        if (cameraLaunchType.isBeautyMode()) {
            keyPrefix = "Beauty" ;
        }
        return PREF_KEY_CAMERA_ID + keyPrefix ;
    }
    
    /**
     * Appends the id to the base name, so zoom for camera 1 is stored under "zoom1" and exposure
     * for camera 0 under "exposure0".
     */
    String getKeyName(String nameKey, int cameraId) {
        return nameKey + cameraId;
    }

    //------------------------------------------------------ 
    // CameraId
    //------------------------------------------------------
    @Override
    public int getCameraId(CameraLaunchType cameraLaunchType) {
        
        String keyName = getCameraIdKeyName(cameraLaunchType);
        // With no saved id, the launch type's own default camera is used, so beauty and normal
        // launches can start on different cameras.
        return pref.getInt(keyName, cameraLaunchType.getDefaultCameraId());
    }

    @Override
    public void setCameraId(CameraLaunchType cameraLaunchType, int cameraId) {
        String keyName = getCameraIdKeyName(cameraLaunchType);
        pref.putInt(keyName, cameraId);
    }
    
    //------------------------------------------------------ 
    // Zoom
    //------------------------------------------------------
    @Override
    public int getZoom(int cameraId) {
        String keyName = PREF_KEY_ZOOM;
        // A missing zoom or exposure reads as 0, the same value resetCameraIdDependentStatus sets.
        return pref.getInt(getKeyName(keyName, cameraId), 0);
    }
    
    @Override
    public void setZoom(int cameraId, int zoom) {
        String keyName = PREF_KEY_ZOOM;
        pref.putInt(getKeyName(keyName, cameraId), zoom);
    }

    //------------------------------------------------------ 
    // Exposure
    //------------------------------------------------------
    @Override
    public int getExposure(int cameraId) {
        String keyName = PREF_KEY_EXPOSURE;
        return pref.getInt(getKeyName(keyName, cameraId), 0);
    }

    @Override
    public void setExposure(int cameraId, int exposure) {
        String keyName = PREF_KEY_EXPOSURE;
        pref.putInt(getKeyName(keyName, cameraId), exposure);
    }

    //------------------------------------------------------ 
    // Timer
    //------------------------------------------------------
    @Override
    public TimerType getTimerType() {
        // The timer is stored as its second count and mapped back with getTimerTypeFromSec; a
        // missing key gives 0 seconds.
        return TimerType.getTimerTypeFromSec(pref.getInt(PREF_KEY_TIMER, 0));
    }

    @Override
    public void setTimerType(TimerType timerType) {
        pref.putInt(PREF_KEY_TIMER, timerType.second);

    }

    //------------------------------------------------------ 
    // LiveFIlter
    //------------------------------------------------------
    @Override
    public FilterModel getLiveFilterType() {
        // A filter is stored as two ints, its type id and current random parameter, and rebuilt
        // with FilterModel.build; missing keys give ORIGINAL's id with random parameter 0.
        int liveFilterType = pref.getInt(PREF_KEY_LIVE_FILTER_TYPE, FilterModel.ORIGINAL.getTypeId());
        int liveFilterRandomParam = pref.getInt(PREF_KEY_LIVE_FILTER_RANDOM_PARAM, 0);
        return FilterModel.build(liveFilterType, liveFilterRandomParam);
    }

    @Override
    public void setLiveFilterType(FilterModel filterType) {
        // Both keys are written in the same call so the saved id and random parameter stay paired.
        pref.putInt(PREF_KEY_LIVE_FILTER_TYPE, filterType.getTypeId());
        pref.putInt(PREF_KEY_LIVE_FILTER_RANDOM_PARAM, filterType.getCurRandomParam());
    }

    /**
     * Writes nothing, so a filter chosen on long press is kept only in the wrapper's cache until
     * something else stores it.
     */
    @Override
    public void setLiveFilterTypeOnLongPressed(FilterModel filterType) {
    }
    
    //------------------------------------------------------ 
    // Section Layout
    //------------------------------------------------------
    
    @Override
    public int getSectionLayoutIndex() {
        // A missing index reads as SECTION_NOT_SELECTED_INDEX, the state isOriginalSection()
        // treats as no section chosen.
        return pref.getInt(PREF_KEY_SECTION_LAYOUT_INDEX, SECTION_NOT_SELECTED_INDEX);
    }

    @Override
    public void setSectionLayoutIndex(int index) {
        pref.putInt(PREF_KEY_SECTION_LAYOUT_INDEX, index);
    }

    //------------------------------------------------------ 
    // Fx2
    //------------------------------------------------------
    @Override
    public LiveFx2Param getLiveFx2Param() {
        // No stored JSON yields a fresh default LiveFx2Param; a parse exception is logged and
        // yields the same default, so the failure does not propagate to the caller.
        String liveFilter = pref.getString(PREF_KEY_FX2, null);
        if (liveFilter == null) {
            return new LiveFx2Param();
        }
        try {
            Gson gson = new Gson();

            return gson.fromJson(liveFilter, LiveFx2Param.class);

        } catch (Exception e) {
            LOG.warn(e);
        }
        return new LiveFx2Param();
    }

    /**
     * Gson serializes the object by reflection, so every non-transient, non-static field of
     * LiveFx2Param ends up in the stored JSON.
     */
    public void setLiveFx2Param(LiveFx2Param param) {
        Gson gson = new Gson();
        String json = gson.toJson(param);
        pref.putString(PREF_KEY_FX2, json);
    }
    
    //------------------------------------------------------
    // Favorite
    //------------------------------------------------------
    @Override
    public List<Integer> getFilterFavoriteList() {
        String filterfavorite = pref.getString(PREF_KEY_FAVORITE, null);
        if (filterfavorite == null) {
            return buildDefaultFavorite();
        }
        try {
            Gson gson = new Gson();
            
            // The TypeToken subclass keeps the List<Integer> element type that erasure would drop,
            // so Gson builds Integer elements.
            Type listType = new TypeToken<List<Integer>>() {}.getType();
            return gson.fromJson(filterfavorite ,listType);
            
        } catch (Exception e) {
            LOG.warn(e);
        }
        return buildDefaultFavorite();
    }
    
    @Override
    public void setFilterFavoriteList(List<Integer> filterIdList) {
        Gson gson = new Gson();
        String json = gson.toJson(filterIdList);
        pref.putString(PREF_KEY_FAVORITE, json);
    }

    /**
     * Favourites used when nothing is stored or parsing fails: seven filter ids, in this order.
     */
    private List<Integer> buildDefaultFavorite() {
        List<Integer> defaultFavorite = new ArrayList<Integer>();
        defaultFavorite.add(FilterModel.POWDER_SHINY.id);
        defaultFavorite.add(FilterModel.STRAWBERRY.id);
        defaultFavorite.add(FilterModel.BLUE_HAWAII.id);
        defaultFavorite.add(FilterModel.FAIRY_TALE.id);
        defaultFavorite.add(FilterModel.MORNING.id);
        defaultFavorite.add(FilterModel.DELICIOUS.id);
        defaultFavorite.add(FilterModel.PURE.id);
        
        return defaultFavorite;
    }
    
    //------------------------------------------------------
    // FilterFavoriteArea
    //------------------------------------------------------
    
    /**
     * 필터 스크롤 영역 즐겨찾기 영역으로 초기 세팅
     */
    @Override
    public boolean isFilterFavoriteArea() {
        // A missing key reads as false.
        return pref.getBoolean(PREF_KEY_FILTER_FAVORITE_AREA, false);
    }

    @Override
    public void setFilterFavoriteArea(boolean isFilterFavoriteArea) {
        pref.putBoolean(PREF_KEY_FILTER_FAVORITE_AREA, isFilterFavoriteArea);
    }


    
}
