/*
 * Retrofit interface that fetches the detail of one frame section by ID.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.frame.FrameSectionDetailResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FrameSectionDetailApi {

    /**
     * The sectionId fills the path segment, so section 12 requests frame/v5/section/12, and the
     * other values are added as query parameters.
     */
    @GET("frame/v5/section/{sectionId}") Call<FrameSectionDetailResultContainer> get(
            @Path("sectionId") long sectionId,
            @Query("locale") String locale,
            @Query("occ") String occ,
            @Query("displayWidth") int displayWidth);
}
