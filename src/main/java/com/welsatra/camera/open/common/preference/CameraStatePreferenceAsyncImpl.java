/*
 * Keeps the live-shooting camera state in memory and lets a CameraStatePreferenceImpl do the reads
 * and writes to storage. Each value is loaded lazily: a sentinel (INVALID_VALUE for ints, null for
 * objects) marks a slot not yet read, and the first getter call fills it from impl. Setters update
 * the in-memory copy at once. Camera id, timer, section layout, favourite list and favourite area
 * are written through HandyExecutor right away, while zoom, exposure, live filter and fx2 wait for
 * sync(). Setters that change whether the shot counts as edited post events on the shared Otto
 * bus.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.controller.EditStatus;
import com.welsatra.camera.open.shooting.controller.ResetStatus;
import com.welsatra.camera.open.shooting.controller.TopSettingsPopup;
import com.welsatra.camera.open.shooting.live.controller.LiveFilterPersistency;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.live.model.FilterRandomModel;
import com.welsatra.camera.open.shooting.model.TimerType;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Singleton shared by all callers, so a value set from one place is seen through instance()
 * everywhere else.
 */
public class CameraStatePreferenceAsyncImpl implements CameraStatePreference {

    static CameraStatePreferenceAsyncImpl instance; 
    static Context context;
    private TimerType timerType;
    private FilterModel liveFilterType;
    private FilterRandomModel filterRandomModel;
    LiveFx2Param fx2Param;
    private Boolean isFilterFavoriteArea;
    /**
     * Marks a cached int that has not been read yet; Integer.MIN_VALUE is used because 0 is a real
     * zoom or exposure value that the reset path writes.
     */
    final static int INVALID_VALUE = Integer.MIN_VALUE;
    /**
     * Camera ids 0 and 1 are the only ones the per-camera arrays hold, and these bounds drive the
     * loops in resetCameraIdDependentStatus and sync.
     */
    final static int MIN_CAMERA_ID = 0;
    final static int MAX_CAMERA_ID = 1;
    /**
     * One remembered camera id per launch slot: index 0 for ordinary launches, 1 for beauty mode
     * (see getCameraIdIndex).
     */
    final static int MAX_LAUNCH_TYPE_TO_CAMERA_IDS = 2;

    CameraStatePreferenceImpl impl;

    /**
     * Shared bus from BusHolder; setters post ResetStatus, EditStatus and TopSettingsPopup events
     * on it.
     */
    Bus bus = BusHolder.gBus; 


    /**
     * Reads the static context, so setContext must be called before the first instance();
     * otherwise impl is built with a null context.
     */
    private CameraStatePreferenceAsyncImpl() {
        impl = new CameraStatePreferenceImpl(context);
    }

    /**
     * Creates the singleton on first call and primes filterRandomModel and fx2Param, because
     * resetExceptCameraIds and sync use those fields directly instead of through a getter.
     */
    public static CameraStatePreferenceAsyncImpl instance() {
        if (instance == null) {
            instance = new CameraStatePreferenceAsyncImpl();
            instance.filterRandomModel = FilterRandomModel.getInstance();
            instance.fx2Param = instance.getLiveFx2Param();
        }
        
        return instance;
    }

    public static void setContext(Context context) {
        CameraStatePreferenceAsyncImpl.context = context;
    }

    /**
     * Returns timer, live filter, section layout, fx2 and the random-filter history to defaults
     * while each launch slot keeps its camera id. The resets go through the normal setters, so the
     * same bus events fire as for a user change.
     */
    public void resetExceptCameraIds() {
        resetCameraIdDependentStatus();
        setTimerType(TimerType.SEC_OFF);
        setLiveFilterType(FilterModel.ORIGINAL);
        setSectionLayoutIndex(SECTION_NOT_SELECTED_INDEX);
        // fx2Param is dereferenced directly here, which relies on instance() having loaded it.
        this.fx2Param.reset();
        this.fx2Param.resetInitialLoaded();
        this.filterRandomModel.resetRandomHistory();
    }
    
    /**
     * Zeroes zoom and exposure on both cameras through the setters. Only the in-memory arrays
     * change; the zeroes reach storage when sync() runs.
     */
    public void resetCameraIdDependentStatus() {
        for (int cameraId = MIN_CAMERA_ID; cameraId <= MAX_CAMERA_ID; cameraId++) {
            setZoom(cameraId, 0);
            setExposure(cameraId, 0);
        }
    }

    //-----------------------------------------------------
    // Camera ID
    //-----------------------------------------------------

    /**
     * LaunchType별 CameraID 관리를 위한 정보.
     * launch 주체별 (cameraLaunchType) 별도 카메라 방향을 기억할 수 있어야 하므로,
     * ID별 각각 처리한다.
     **/

    private int[] cameraIds = new int[MAX_LAUNCH_TYPE_TO_CAMERA_IDS];

    {
        // Instance initializers run before the constructor body, so every slot starts as
        // INVALID_VALUE and the first getCameraId for a slot reads storage.
        for (int i = 0; i < cameraIds.length; i++) {
            cameraIds[i] = INVALID_VALUE;
        }
    }

    /**
     * Beauty mode maps to slot 1 and every other launch type to slot 0, so two different
     * non-beauty launch types share one remembered camera.
     */
    private int getCameraIdIndex(CameraLaunchType cameraLaunchType) {
        int cameraIdIndex = 0 ;
        if (cameraLaunchType.isBeautyMode()) {
            cameraIdIndex = 1;
        }
        return cameraIdIndex;
    }
    
    /**
     * Reads storage only while the slot still holds INVALID_VALUE; after that the cached id is
     * returned, so a later change to the stored value is not picked up by this instance.
     */
    @Override
    public int getCameraId(CameraLaunchType cameraLaunchType) {

        int cameraIdIndex = getCameraIdIndex(cameraLaunchType);

        if (cameraIds[cameraIdIndex] == INVALID_VALUE) {
            cameraIds[cameraIdIndex] = impl.getCameraId(cameraLaunchType);
        }
        return cameraIds[cameraIdIndex];
    }

    /**
     * The cache is updated synchronously so a following getCameraId already sees the new id; the
     * disk write is handed to HandyExecutor, which is why the parameters are final.
     */
    @Override
    public void setCameraId(final CameraLaunchType cameraLaunchType, final int cameraId) {
        int cameraIdIndex = getCameraIdIndex(cameraLaunchType);
        cameraIds[cameraIdIndex] = cameraId;
        
        // preferce 저장.
        HandyExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                impl.setCameraId(cameraLaunchType, cameraId);
            }
        });
    }


    //-----------------------------------------------------
    // Zoom
    //-----------------------------------------------------

    /**
     * 값을 들고 있는다. 첫 get시만 현재 저장된 값을 읽어오고, 그 이후로는
     * 현재 들고있는 값을 사용한다. set하는 즉시 값을 배열에 갱신하고 preference에는 sync() 시 async로 저장.
     **/

    private int[] zooms = new int[MAX_CAMERA_ID - MIN_CAMERA_ID + 1];

    {
        for (int i = 0; i < zooms.length; i++) {
            zooms[i] = INVALID_VALUE;
        }
    }
    
    /**
     * cameraId indexes the array directly, so only 0 and 1 are valid; any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getZoom(int cameraId) {
        if (zooms[cameraId] == INVALID_VALUE) {
            zooms[cameraId] = impl.getZoom(cameraId);
        }
        return zooms[cameraId];
    }
    
    /**
     * Posts RESET_STATUS only when the edited flag flips. Example: with zoom 0, exposure 0 and the
     * ORIGINAL filter, setZoom(0, 3) turns isEdited from false to true and posts; setZoom(0, 5)
     * keeps it true and posts nothing; setZoom(0, 0) flips it back and posts again. The value is
     * persisted only by sync().
     */
    @Override
    public void setZoom(final int cameraId, final int zoom) {
        // getZoom loads the stored value on first use, so this comparison and the wasEdited check
        // below start from the real saved state.
        if (this.getZoom(cameraId) == zoom) {
            return;
        }

        boolean wasEdited = isEdited(cameraId);
        zooms[cameraId] = zoom; // isEdited 재확인 전에 값을 갱신해야함
        if (wasEdited != isEdited(cameraId)) {
            bus.post(ResetStatus.RESET_STATUS);
        }
    }


    /**
     * A camera counts as edited when its zoom or exposure is non-zero or the live filter reports
     * isNotOriginal(); the filter part is shared by both cameras.
     */
    private boolean isEdited(int cameraId) {
        return (getZoom(cameraId) != 0 || getExposure(cameraId) != 0 || getLiveFilterType().isNotOriginal());
    }

    //-----------------------------------------------------
    // Exposure
    //-----------------------------------------------------
    
    private int[] exposures = new int[MAX_CAMERA_ID - MIN_CAMERA_ID + 1];

    {
        for (int i = 0; i < exposures.length; i++) {
            exposures[i] = INVALID_VALUE;
        }
    }
    
    @Override
    public int getExposure(int cameraId) {
        if (exposures[cameraId] == INVALID_VALUE) {
            exposures[cameraId] = impl.getExposure(cameraId);
        }
        return exposures[cameraId];
    }

    /**
     * Same pattern as setZoom: early return on an unchanged value, RESET_STATUS only when the
     * edited flag flips, and persistence left to sync().
     */
    @Override
    public void setExposure(final int cameraId, final int exposure) {
        if (this.getExposure(cameraId) == exposure) {
            return;
        }

        boolean wasEdited = isEdited(cameraId);
        exposures[cameraId] = exposure;
        if (wasEdited != isEdited(cameraId)) {
            bus.post(ResetStatus.RESET_STATUS);
        }
    }

    //-----------------------------------------------------
    // Timer
    //-----------------------------------------------------
    
    @Override
    public TimerType getTimerType() {
        if (timerType == null) {
            timerType = impl.getTimerType();
        }
        return timerType;
    }

    /**
     * Unlike zoom and exposure, the timer is written right away, and TIMER is posted on every
     * call, even when the value is unchanged.
     */
    @Override
    public void setTimerType(final TimerType timerType) {
        this.timerType = timerType;

        // preference 저장을 async 로..
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setTimerType(timerType);
            }
        });
        // update
        bus.post(TopSettingsPopup.MenuType.TIMER);
    }
    
    //-----------------------------------------------------
    // Filter
    //-----------------------------------------------------
    @Override
    public FilterModel getLiveFilterType() {
        if (liveFilterType == null) {
            liveFilterType = impl.getLiveFilterType();
        }
        return liveFilterType;
    }
    

    /**
     * Two separate events: FilterChanged whenever the new instance differs by reference from the
     * current one, and FilterEdited only when moving between original and non-original. Example:
     * switching between two non-original filters posts only FilterChanged, while ORIGINAL to any
     * other filter posts both. The choice is stored only by sync().
     */
    @Override
    public void setLiveFilterType(FilterModel filterType) {

        // Going through the getter loads the stored filter on first use, so curType is the saved
        // filter rather than the unloaded null.
        FilterModel curType = getLiveFilterType();

        this.liveFilterType = filterType;
        
        if (curType != filterType) {
            bus.post(EditStatus.FilterChanged.FILTER);
        }

        if (curType.isNotOriginal() != filterType.isNotOriginal()) {
            bus.post(EditStatus.FilterEdited.FILTER);;
        }
    }

    /**
     * Replaces the cached filter without posting any bus event; sync() still persists it because
     * it reads liveFilterType.
     */
    @Override
    public void setLiveFilterTypeOnLongPressed(FilterModel filterType) {
        this.liveFilterType = filterType;
    }
    
    /**
     * Writes the values that setters keep only in memory: fx2, live filter, and each camera's zoom
     * and exposure. Slots still at INVALID_VALUE are skipped so the sentinel is never written to
     * storage. The Runnable reads the fields when it runs, not when sync() is called, so a value
     * set in between is saved too; LiveFilterPersistency is saved last in the same task.
     */
    public void sync() {
        HandyExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                if (CameraStatePreferenceAsyncImpl.this.fx2Param != null) {
                    impl.setLiveFx2Param(fx2Param);
                }
                if(CameraStatePreferenceAsyncImpl.this.liveFilterType != null) {
                    impl.setLiveFilterType(liveFilterType);
                }
                for (int i = MIN_CAMERA_ID ; i < MAX_CAMERA_ID + 1; i++) {
                    if(CameraStatePreferenceAsyncImpl.this.exposures[i] != INVALID_VALUE) {
                        impl.setExposure(i, exposures[i]);
                    }
                    if(CameraStatePreferenceAsyncImpl.this.zooms[i] != INVALID_VALUE) {
                        impl.setZoom(i, zooms[i]);
                    }
                }
                
                LiveFilterPersistency.INSTANCE.save();
            }
        });
    }
    
    //------------------------------------------------------ 
    // Section layout
    //------------------------------------------------------ 
    private int layoutIndex = INVALID_VALUE;
    
    /**
     * 초기 상태는 -1로 저장 
     */
    @Override
    public int getSectionLayoutIndex() {
        if(layoutIndex==INVALID_VALUE) {
            layoutIndex = impl.getSectionLayoutIndex();
        }
        return layoutIndex;
    }

    /**
     * 초기 상태는 -1로 저장 
     */
    @Override
    public void setSectionLayoutIndex(final int index) {
        if (layoutIndex == index) {
          return;  
        }
        
        boolean isOriginal = isOriginalSection();
        layoutIndex = index;
        if (isOriginal != isOriginalSection()) {
            bus.post(EditStatus.SectionEdited.SECTION);
        }
        
        HandyExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                impl.setSectionLayoutIndex(index);
            }
        });
    }
    
    public boolean isOriginalSection() {
        return (getSectionLayoutIndex() == SECTION_NOT_SELECTED_INDEX);
    }
    
    public boolean isLiveFrameAvailable() {
        return isOriginalSection();
    }

    //------------------------------------------------------
    // Filter Random
    //------------------------------------------------------

    public FilterRandomModel getFilterRandomModel() {
        return this.filterRandomModel;
    }

    //------------------------------------------------------
    // Fx2
    //------------------------------------------------------
    @Override
    public LiveFx2Param getLiveFx2Param() {
        if (fx2Param == null) {
            fx2Param = impl.getLiveFx2Param();
        }
        return fx2Param;
    }

    //------------------------------------------------------
    // Favorite
    //------------------------------------------------------
    @Override
    public List<Integer> getFilterFavoriteList() {
        return impl.getFilterFavoriteList();
    }
    
    @Override
    public void setFilterFavoriteList(final List<Integer> filterIdList) {
        HandyExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                impl.setFilterFavoriteList(filterIdList);
            }
        });
    }
    
    //------------------------------------------------------
    // FilterFavoriteArea
    //------------------------------------------------------

    @Override
    public boolean isFilterFavoriteArea() {
        // Boxed Boolean so null can mark a value not yet read.
        if (isFilterFavoriteArea == null) {
            isFilterFavoriteArea = impl.isFilterFavoriteArea();
        }
        return isFilterFavoriteArea;
    }

    @Override
    public void setFilterFavoriteArea(final boolean isFilterFavoriteArea) {
        this.isFilterFavoriteArea = isFilterFavoriteArea;

        HandyExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                impl.setFilterFavoriteArea(isFilterFavoriteArea);
            }
        });
    }

}
