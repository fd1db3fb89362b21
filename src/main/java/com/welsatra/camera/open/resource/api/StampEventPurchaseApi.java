/*
 * Declares a Retrofit POST of a ProductEventPurchaseRequest body; the leading slash resolves
 * /stamp/event/purchase from the host root rather than under the base URL's path.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.ProductEventPurchaseRequest;
import com.welsatra.camera.open.resource.model.ProductEventPurchaseResultContainer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StampEventPurchaseApi {
    @POST("/stamp/event/purchase")
    Call<ProductEventPurchaseResultContainer> post(
            @Body ProductEventPurchaseRequest request
    );
}
