/*
 * Fetches event data for a stamp product by id from the server, sending the SNO from SNOHelper and
 * the current locale.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.api.StampEventApi;
import com.welsatra.camera.open.resource.model.ProductEventResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

public class StampEventBo extends BaseBo implements EventBo {
    private static final String TAG = StampEventBo.class.getSimpleName();

    /**
     * Each instance has one builder, and every load sets a new action on it before building, so
     * tests can swap in a prepared builder.
     */
    @VisibleForTesting
    HttpFacade.Builder<StampEventApi, ProductEventResultContainer> httpFacadeBuilder = HttpFacade.<StampEventApi, ProductEventResultContainer>builder()
            .serviceClazz(StampEventApi.class)
            .responseClazz(ProductEventResultContainer.class);

    @Nullable
    @Override
    public ProductEventResultContainer load(long id) {
        return httpFacadeBuilder.action(api -> api.get(id, SNOHelper.getSNO(), getLocale())).build().load();
    }

}
