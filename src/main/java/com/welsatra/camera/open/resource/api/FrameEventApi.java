/*
 * Retrofit interface that fetches one frame event by ID, with the sno and locale values sent as
 * query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.ProductEventResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FrameEventApi {
    /**
     * The eventId is substituted into the path, so event 5 requests frame/event/5.
     */
    @GET("frame/event/{eventId}")
    public Call<ProductEventResultContainer> get(@Path("eventId") long eventId, @Query("sno") String sno, @Query("locale") String locale);
}
