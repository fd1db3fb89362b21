/*
 * Builds a section-by-product request from the given product ids and the device's locale, occ and
 * display width. It posts the request without caching and returns the restore container held
 * inside the response.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.api.SectionsByProductIdsApi;
import com.welsatra.camera.open.resource.model.RestoreContainer;
import com.welsatra.camera.open.resource.model.RestoreResultContainer;
import com.welsatra.camera.open.resource.model.SectionProductRequest;
import com.welsatra.camera.open.resource.net.HttpFacade;

import java.util.ArrayList;
import java.util.List;

public class SectionsByProductIdsBoImpl extends BaseBo implements SectionsByProductIdsBo {

    @Override
    public RestoreContainer getRestoreContainer(List<String> productIds) {
        SectionProductRequest request = new SectionProductRequest();
        request.locale = getLocale();
        request.occ = getOcc();
        request.displayWidth = getDisplayWidth();
        request.mrs = 4;
        request.mrss = 4;
        // A new list is filled element by element, so the request does not hold the caller's list,
        // and an empty input sends an empty list.
        request.productIds = new ArrayList<>();
        for (String id : productIds) {
            request.productIds.add(id);
        }

        RestoreResultContainer container = HttpFacade.<SectionsByProductIdsApi, RestoreResultContainer>builder()
                .cache(null)
                .serviceClazz(SectionsByProductIdsApi.class)
                .responseClazz(RestoreResultContainer.class)
                .action(api -> api.post(request))
                .build().load();

        // Only the inner result is returned, and the wrapper is discarded.
        return container.result;
    }

}
