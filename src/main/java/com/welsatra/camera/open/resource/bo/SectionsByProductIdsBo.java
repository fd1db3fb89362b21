/*
 * Contract for fetching restore data for a list of purchased product ids.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.model.RestoreContainer;

import java.util.List;

public interface SectionsByProductIdsBo {

    RestoreContainer getRestoreContainer(List<String> productIds);

}
