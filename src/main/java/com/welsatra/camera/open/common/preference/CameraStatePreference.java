/*
 * Declares the shooting-state settings: the live filter and its favourites, zoom and exposure for
 * each section index, the section layout, a camera id for each launch type, the timer, and the
 * live effect parameters.
 */
package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.model.TimerType;

import java.util.List;

public interface CameraStatePreference {
    /**
     * Section index value meaning no section is selected.
     */
    int SECTION_NOT_SELECTED_INDEX = -1;

    FilterModel getLiveFilterType();

    void setLiveFilterType(FilterModel filterType);

    boolean isFilterFavoriteArea();

    void setFilterFavoriteArea(boolean select);

    List<Integer> getFilterFavoriteList();

    void setFilterFavoriteList(List<Integer> favoriteList);

    void setLiveFilterTypeOnLongPressed(FilterModel filterType);

    /**
     * Zoom and exposure are stored separately for each section index given.
     */
    int getZoom(int selectedSectionIndex);

    void setZoom(int selectedSectionIndex, int zoom);

    int getExposure(int selectedSectionIndex);

    void setExposure(int selectedSectionIndex, int exposure);

    int getSectionLayoutIndex();

    void setSectionLayoutIndex(int index);

    int getCameraId(CameraLaunchType launchType);

    void setCameraId(CameraLaunchType launchType, int cameraId);

    TimerType getTimerType();

    LiveFx2Param getLiveFx2Param();

    void setTimerType(TimerType type);

}
