/*
 * Retrofit interface for the auto frame section details, with locale, occ and displayWidth as
 * query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.frame.FrameSectionDetailListResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FrameSectionAutoDetailApi {
    @GET("frame/v5/auto")
    Call<FrameSectionDetailListResultContainer> get(@Query("locale")String locale, @Query("occ")String occ, @Query("displayWidth")int displayWidth);
}
