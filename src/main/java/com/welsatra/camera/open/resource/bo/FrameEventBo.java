/*
 * Fetches one frame event synchronously over HTTP. A builder preset with the FrameEventApi service
 * and the response type is given, on each load, an action calling get with the event id, the SNO
 * and the locale. It is then built and loaded, and the result may be null.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.api.FrameEventApi;
import com.welsatra.camera.open.resource.model.ProductEventResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

public class FrameEventBo extends BaseBo implements EventBo {

    private static final String TAG = "FrameEventBo";

    /**
     * Kept as a field so tests can substitute it. Each load sets a new action on this same builder
     * before build, so the last action set is what gets built.
     */
    @VisibleForTesting
    HttpFacade.Builder<FrameEventApi, ProductEventResultContainer> httpFacadeBuilder = HttpFacade
            .<FrameEventApi, ProductEventResultContainer> builder()
            .serviceClazz(FrameEventApi.class)
            .responseClazz(ProductEventResultContainer.class);

    @Override
    @Nullable
    public ProductEventResultContainer load(long eventId) {
        HttpFacade<FrameEventApi, ProductEventResultContainer> httpFacade = httpFacadeBuilder.action(service ->
            service.get(eventId, SNOHelper.getSNO(), getLocale()))
            .build();
        return httpFacade.load();
    }
}
