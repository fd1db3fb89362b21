/*
 * Declares a Retrofit GET that puts sectionId into the path stamp/v3/section/{sectionId}, sends
 * locale, occ and displayWidth as query parameters, and returns one section detail.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.stamp.StampSectionDetailResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StampSectionDetailApi {
    /**
     * Version 3
     */
    @GET("stamp/v3/section/{sectionId}")
    Call<StampSectionDetailResultContainer> get(
            @Path("sectionId") long sectionId,
            @Query("locale") String locale,
            @Query("occ") String occ,
            @Query("displayWidth") int displayWidth);
}
