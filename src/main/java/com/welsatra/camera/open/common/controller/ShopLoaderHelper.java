/*
 * Starts loading shop data: stamp sections, frame sections and home new-mark data, each into its
 * shared container. loadData does nothing while a shop migration is pending. Otherwise it calls
 * refresh and then calls the billing restore with the application context.
 */
package com.welsatra.camera.open.common.controller;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.migration.MigrationPreference;
import com.welsatra.camera.open.resource.bo.FrameSectionOverallBo;
import com.welsatra.camera.open.resource.bo.HomeNewMarkBo;
import com.welsatra.camera.open.resource.bo.StampSectionOverallBo;
import com.welsatra.camera.open.resource.model.NewmarkOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;

public class ShopLoaderHelper {
    public static void refresh() {
        new StampSectionOverallBo(StampOverallContainer.instance()).loadAsync();
        new FrameSectionOverallBo(FrameOverallContainer.instance()).loadAsync();
        new HomeNewMarkBo(NewmarkOverallContainer.instance()).loadAsync();
    }

    public static void loadData() {
        // refresh itself does not check this flag, so calling it directly loads the data even
        // while a migration is pending.
        if (MigrationPreference.instance().isNeedToShopMigration()) {
            return;
        }

        refresh();

        BillingFacade.instance().restore(CameraApplication.getContext(), true);
    }
}
