/*
 * Declares a Retrofit GET that puts eventId into the path stamp/event/{eventId} and sends sno and
 * locale as query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.ProductEventResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StampEventApi {
    @GET("stamp/event/{eventId}")
    Call<ProductEventResultContainer> get(
            @Path("eventId") long eventId,
            @Query("sno") String sno,
            @Query("locale") String locale
    );
}
