/*
 * Declares a Retrofit GET on stamp/v3/overview with locale and occ as query parameters, returning
 * a SectionOverviewResultContainer.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StampSectionOverviewApi {
    @GET("stamp/v3/overview")
    Call<SectionOverviewResultContainer> get(
            @Query("locale") String locale,
            @Query("occ") String occ
    );
}
