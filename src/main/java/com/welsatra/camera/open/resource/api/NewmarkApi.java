/*
 * Declares a Retrofit GET on shop/newmark, resolved under the base URL, with locale, occ and
 * displayWidth as query parameters.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.model.NewmarkResultContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 뉴에보치 조회
 *
 */
public interface NewmarkApi {

    @GET("shop/newmark")
    Call<NewmarkResultContainer> get(
            @Query("locale") String locale,
            @Query("occ") String occ,
            @Query("displayWidth") int displayWidth);
}
