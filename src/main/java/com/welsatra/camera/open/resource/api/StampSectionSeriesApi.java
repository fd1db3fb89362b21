/*
 * Declares a Retrofit POST that fills sectionId into the series path and sends a
 * SectionProductRequest as the serialized body.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.SectionProductRequest;
import com.welsatra.camera.open.resource.model.stamp.StampSectionSeriesResultContainer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StampSectionSeriesApi {
    /**
     * Fetches the series section with the given sectionId.
     */
    @POST("/stamp/v3/series/{sectionId}")
    Call<StampSectionSeriesResultContainer> post(
            @Path("sectionId") long sectionId,
            @Body SectionProductRequest request
    );
}
