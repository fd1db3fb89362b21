/*
 * Declares a Retrofit GET on stamp/v3/recommend that returns a section detail list for the given
 * locale, occ and displayWidth query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.stamp.StampSectionDetailListResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StampRecommendDetailApi {
    /**
     * Version 3
     */
    @GET("stamp/v3/recommend")
    Call<StampSectionDetailListResultContainer> get(
            @Query("locale") String locale,
            @Query("occ") String occ,
            @Query("displayWidth") int displayWidth);
}
