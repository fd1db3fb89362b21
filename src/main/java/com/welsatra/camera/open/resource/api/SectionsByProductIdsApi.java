/*
 * Declares a Retrofit POST that sends a SectionProductRequest as the serialized body and returns a
 * RestoreResultContainer.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.RestoreResultContainer;
import com.welsatra.camera.open.resource.model.SectionProductRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SectionsByProductIdsApi {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @POST("/shop/product/v2/sections")
    Call<RestoreResultContainer> post(@Body SectionProductRequest request);
}
