/*
 * Declares a Retrofit GET on stamp/v3/auto, resolved under the base URL, with locale, occ and
 * displayWidth sent as query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.stamp.StampSectionDetailListResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StampSectionAutoDetailApi {
    @GET("stamp/v3/auto")
    Call<StampSectionDetailListResultContainer> get(
            @Query("locale") String locale,
            @Query("occ") String occ,
            @Query("displayWidth") int displayWidth);
}
