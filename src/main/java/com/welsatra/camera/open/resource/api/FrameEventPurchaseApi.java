/*
 * Retrofit interface that posts a frame event purchase request as the JSON body.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.ProductEventPurchaseRequest;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseResultContainer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FrameEventPurchaseApi {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, not below the base
     * URL's path.
     */
    @POST("/frame/event/purchase")
    public Call<ProductEventPurchaseResultContainer> post(@Body ProductEventPurchaseRequest request);
}
