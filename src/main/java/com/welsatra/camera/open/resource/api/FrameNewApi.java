/*
 * Retrofit interface for the new-items summary request, with locale, occ and displayWidth as query
 * parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.frame.FrameSectionSummariesResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FrameNewApi {

    @GET("stamp/v3/new")
    Call<FrameSectionSummariesResultContainer> get(@Query("locale")String locale, @Query("occ")String occ, @Query("displayWidth")int displayWidth);
}
