/*
 * Retrofit interface for the frame section overview, sending locale and occ as query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FrameSectionOverviewApi {

    @GET("frame/v5/overview") Call<SectionOverviewResultContainer> get(
            @Query("locale") String locale,
            @Query("occ") String occ);
}
